/*
 * Holds shop search filters in a mutable, serializable bean: ids, a merchant name, coordinates and
 * labels. It has plain getters and setters with no checks and no derived state. Only three fields
 * carry fastjson key names, which map them to snake_case JSON.
 */
package com.selrazo.eceasy.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ShopSearchConditionBean implements Serializable {
    /**
     * The selected names sit beside businessId and cateId, but nothing here links them, so a
     * caller that changes an id must also update its name.
     */
    private String selectedBusinessName;
    private String selectedCategoryName;
    @JSONField(name = "business_id")
    private String businessId;
    @JSONField(name = "cate_id")
    private String cateId;
    @JSONField(name = "merchant_name")
    private String merchantName;
    /**
     * These are primitive doubles that start at 0.0, so an unset location reads as 0,0 rather than
     * null.
     */
    private double lon;
    private double lat;
    private String consultationTypeName;
    /**
     * Unlike the coordinates, tag is a boxed Integer, so it stays null until set and getTag can
     * return null. Unboxing that null into an int would throw.
     */
    private Integer tag;

    public String getBusinessId() {
        return businessId;
    }

    public String getCateId() {
        return cateId;
    }

    public String getConsultationTypeName() {
        return consultationTypeName;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getSelectedBusinessName() {
        return selectedBusinessName;
    }

    public String getSelectedCategoryName() {
        return selectedCategoryName;
    }

    public Integer getTag() {
        return tag;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public void setConsultationTypeName(String consultationTypeName) {
        this.consultationTypeName = consultationTypeName;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setSelectedBusinessName(String selectedBusinessName) {
        this.selectedBusinessName = selectedBusinessName;
    }

    public void setSelectedCategoryName(String selectedCategoryName) {
        this.selectedCategoryName = selectedCategoryName;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }
}

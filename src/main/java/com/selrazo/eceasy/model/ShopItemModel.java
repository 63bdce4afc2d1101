/*
 * Holds one shop entry from a list response: ids, names, cover image, category names, fee value,
 * location, area name, a tag and an expose flag. It shares the keys biz_id, cate_names, fee_range,
 * merchant_cover, merchant_name and partition_name with ShopIndexDataModel but does no server-time
 * parsing. Its accessors only copy fields, and it is Serializable for Java serialization.
 */
package com.selrazo.eceasy.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class ShopItemModel implements Serializable {
    /**
     * Bound from biz_id, separate from id, which comes from its own key, and nothing here links
     * the two.
     */
    @JSONField(name = "biz_id")
    private String bizId;
    @JSONField(name = "business_name")
    private String businessName;
    @JSONField(name = "cate_names")
    private List<String> cateNames;
    /**
     * Read through isExpose, so its property name is expose, and it is false when the key is
     * absent.
     */
    private boolean expose;
    @JSONField(name = "fee_range")
    private double feeRange;
    private String id;
    /**
     * lat and lon default to 0.0 when missing, so an absent location reads as the zero coordinate.
     */
    private double lat;
    private double lon;
    @JSONField(name = "merchant_cover")
    private String merchantCover;
    @JSONField(name = "merchant_name")
    private String merchantName;
    @JSONField(name = "partition_name")
    private String partitionName;
    /**
     * A primitive int, unlike the Integer tag in SearchConditionBean, so it can never be null and
     * reads 0 when the key is absent.
     */
    private int tag;

    public String getBizId() {
        return bizId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public List<String> getCateNames() {
        return cateNames;
    }

    public double getFeeRange() {
        return feeRange;
    }

    public String getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getMerchantCover() {
        return merchantCover;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getPartitionName() {
        return partitionName;
    }

    public int getTag() {
        return tag;
    }

    public boolean isExpose() {
        return expose;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public void setCateNames(List<String> cateNames) {
        this.cateNames = cateNames;
    }

    public void setExpose(boolean expose) {
        this.expose = expose;
    }

    public void setFeeRange(double feeRange) {
        this.feeRange = feeRange;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setMerchantCover(String merchantCover) {
        this.merchantCover = merchantCover;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setPartitionName(String partitionName) {
        this.partitionName = partitionName;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}

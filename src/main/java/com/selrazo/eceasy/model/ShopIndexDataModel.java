/*
 * Holds a shop's detail data bound from JSON: name, cover, address, location, phones, category
 * names and images. Besides the raw server_time string it keeps listServerTime, a list of
 * ConsultationTimeItemModel that setServerTime parses as a side effect, so binding server_time
 * also produces the parsed list. Java serialization of this object needs ConsultationTimeItemModel
 * and every other field type to be Serializable.
 */
package com.selrazo.eceasy.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.library.base.utils.Logger;

import java.io.Serializable;
import java.util.List;

public class ShopIndexDataModel implements Serializable {
    private String address;
    @JSONField(name = "biz_id")
    private String bizId;
    @JSONField(name = "cate_names")
    private List<String> cateNames;
    private String desc;
    @JSONField(name = "fee_range")
    private double feeRange;
    private List<String> images;
    /**
     * lat and lon default to 0.0 when absent, which is a valid coordinate, so a missing location
     * cannot be told apart from one at zero.
     */
    private double lat;
    /**
     * Has no JSONField mapping and is normally filled by setServerTime. Setting it directly does
     * not update serverTime, so the two can disagree.
     */
    private List<ConsultationTimeItemModel> listServerTime;
    private double lon;
    @JSONField(name = "merchant_cover")
    private String merchantCover;
    @JSONField(name = "merchant_name")
    private String merchantName;
    @JSONField(name = "partition_name")
    private String partitionName;
    /**
     * Stays null when the key is absent, and otherwise may hold several phone strings or none.
     */
    private List<String> phone;
    @JSONField(name = "server_time")
    private String serverTime;
    @JSONField(name = "show_goods")
    private boolean showGoods;

    public String getAddress() {
        return address;
    }

    public String getBizId() {
        return bizId;
    }

    public List<String> getCateNames() {
        return cateNames;
    }

    public String getDesc() {
        return desc;
    }

    public double getFeeRange() {
        return feeRange;
    }

    public List<String> getImages() {
        return images;
    }

    public double getLat() {
        return lat;
    }

    public List<ConsultationTimeItemModel> getListServerTime() {
        return listServerTime;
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

    public List<String> getPhone() {
        return phone;
    }

    public String getServerTime() {
        return serverTime;
    }

    public boolean isShowGoods() {
        return showGoods;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setCateNames(List<String> cateNames) {
        this.cateNames = cateNames;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFeeRange(double feeRange) {
        this.feeRange = feeRange;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setListServerTime(List<ConsultationTimeItemModel> listServerTime) {
        this.listServerTime = listServerTime;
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

    public void setPhone(List<String> phone) {
        this.phone = phone;
    }

    /**
     * Stores the raw string first, then parses it as a JSON array of ConsultationTimeItemModel
     * into listServerTime. Example: text holding a JSON array of two objects yields a two-item
     * list.
     */
    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
        // If parsing throws, the exception is logged and not rethrown, so a malformed string does
        // not fail the bind. listServerTime keeps its previous value because the assignment never
        // runs, while serverTime already holds the new text.
        try {
            this.listServerTime = JSON.parseArray(serverTime, ConsultationTimeItemModel.class);
        }catch (Exception e){
            Logger.printException(e);
        }
    }

    public void setShowGoods(boolean showGoods) {
        this.showGoods = showGoods;
    }
}

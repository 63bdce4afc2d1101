package com.selrazo.eceasy.model;

/**
 * A picked or suggested address; stored as a JSON list by AddressHistoryCache. Coordinates stay null for a place suggestion until its details are fetched.
 */
public class AddressHistoryBean {
    private String simpleAddress;
    private String detailAddress;
    private Double latitude;
    private Double longitude;
    private String placeId;

    public String getSimpleAddress() {
        return simpleAddress;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setSimpleAddress(String simpleAddress) {
        this.simpleAddress = simpleAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }
}

/*
 * Holds membership details bound from JSON: a type code, an int expiry value, and title and
 * description strings.
 */
package com.selrazo.eceasy.model;

public class MemberInfoModel {
    /**
     * An int, so it holds values only up to Integer.MAX_VALUE, and its unit is not defined here.
     */
    private int expire_time;
    private int type;
    private String vip_desc;
    private String vip_title;

    public int getExpire_time() {
        return expire_time;
    }

    public int getType() {
        return type;
    }

    public String getVip_desc() {
        return vip_desc;
    }

    public String getVip_title() {
        return vip_title;
    }

    public void setExpire_time(int expire_time) {
        this.expire_time = expire_time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVip_desc(String vip_desc) {
        this.vip_desc = vip_desc;
    }

    public void setVip_title(String vip_title) {
        this.vip_title = vip_title;
    }
}

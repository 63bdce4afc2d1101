/*
 * Describes one home-screen entry, the element type HomeBannerModel uses for ads, banners and
 * icons alike, with JSON keys matching the snake_case field names. The accessors only copy fields,
 * so jump_type and jump_content pass through as given and callers decide what their values mean.
 */
package com.selrazo.eceasy.model;

import java.io.Serializable;

public class HomeBannerItemModel implements Serializable {
    private String ad_id;
    /**
     * Exposed as the boolean property expose through isExpose and setExpose, and false when the
     * key is absent.
     */
    private boolean expose;
    private String id;
    private String image_url;
    private String jump_content;
    private int jump_type;
    private String param_name;
    /**
     * Defaults to 0 when the key is missing, so a zero cannot be told apart from an absent value.
     */
    private int position;
    private String title;

    public String getAd_id() {
        return ad_id;
    }

    public String getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getJump_content() {
        return jump_content;
    }

    public int getJump_type() {
        return jump_type;
    }

    public String getParam_name() {
        return param_name;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isExpose() {
        return expose;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public void setExpose(boolean expose) {
        this.expose = expose;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setJump_content(String jump_content) {
        this.jump_content = jump_content;
    }

    public void setJump_type(int jump_type) {
        this.jump_type = jump_type;
    }

    public void setParam_name(String param_name) {
        this.param_name = param_name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

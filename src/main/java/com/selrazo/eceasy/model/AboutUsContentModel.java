package com.selrazo.eceasy.model;

/**
 * One entry of the about-us list (GET contents) or a single content page (GET content): title and web url.
 */
public class AboutUsContentModel {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

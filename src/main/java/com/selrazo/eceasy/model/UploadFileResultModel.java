package com.selrazo.eceasy.model;

/**
 * Answer of POST image/upload: the stored image url.
 */
public class UploadFileResultModel {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

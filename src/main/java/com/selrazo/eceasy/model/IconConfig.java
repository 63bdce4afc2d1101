package com.selrazo.eceasy.model;

import java.io.Serializable;

/**
 * icon_setting of a banner answer: the icon block title and the first-level channel the "all" link opens.
 */
public class IconConfig implements Serializable {
    private String title;
    private int first;

    public String getTitle() {
        return title;
    }

    public int getFirst() {
        return first;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFirst(int first) {
        this.first = first;
    }
}

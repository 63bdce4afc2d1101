/*
 * A building choice with a key, a display name, and a selected flag that defaults to false.
 */
package com.selrazo.eceasy.model;

public class BuildingItemModel {
    private String d_key;
    private String d_name;
    private boolean selected;

    public String getD_key() {
        return d_key;
    }

    public String getD_name() {
        return d_name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setD_key(String d_key) {
        this.d_key = d_key;
    }

    public void setD_name(String d_name) {
        this.d_name = d_name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

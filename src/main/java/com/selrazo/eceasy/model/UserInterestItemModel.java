package com.selrazo.eceasy.model;

/**
 * An interest of GET user/like (and the likes of user/personal-info); selected is local state.
 */
public class UserInterestItemModel {
    private int id;
    private String name;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

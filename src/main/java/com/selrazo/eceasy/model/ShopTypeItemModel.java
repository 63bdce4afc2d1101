/*
 * Plain bean for one shop category, with a getter and a setter per field. Values are stored as
 * given, and an unset field keeps its Java default.
 */
package com.selrazo.eceasy.model;

/**
 * A shop category (merchant_cate, merchant-cate list); selected is local state.
 */
public class ShopTypeItemModel {
    private String id;
    private String name;
    private String image;
    private int type;
    /**
     * Not among the values this class is described as coming from, so it starts false on every new
     * instance.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

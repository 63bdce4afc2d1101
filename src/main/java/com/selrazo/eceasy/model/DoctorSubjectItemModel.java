/*
 * Holds one specialty as plain fields with one getter and one setter each. Nothing is checked or
 * derived, so a setter stores whatever it is given. A field that is never set keeps the Java
 * default: null for the strings, 0 for type and itemTag, and false for selected.
 */
package com.selrazo.eceasy.model;

/**
 * A specialty (search/params specialties, ad-specialty list). type buckets it (1 single, 2 all, 3 medical, 4 health); selected and itemTag are local state.
 */
public class DoctorSubjectItemModel {
    private String id;
    private String name;
    private String icon;
    /**
     * The default 0 is none of the four buckets, so an item whose type was never set matches no
     * bucket.
     */
    private int type;
    private boolean selected;
    private int itemTag;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getItemTag() {
        return itemTag;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setItemTag(int itemTag) {
        this.itemTag = itemTag;
    }
}

/*
 * Plain holder for one booking type: id, name and a selected flag, with getters and setters only.
 */
package com.selrazo.eceasy.model;

/**
 * A booking-type choice of BookTypeDialog; selected is local state.
 */
public class BookTypeModel {
    private int id;
    private String name;
    /**
     * selected starts as false, so a new choice is unselected until setSelected is called.
     */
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

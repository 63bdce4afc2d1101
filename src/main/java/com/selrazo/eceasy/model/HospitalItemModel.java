package com.selrazo.eceasy.model;

/**
 * A private hospital or medical centre of search/params; its id is the clinic id sent as clinic_ids.
 */
public class HospitalItemModel {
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

    public int getClinicId() {
        return id;
    }

}

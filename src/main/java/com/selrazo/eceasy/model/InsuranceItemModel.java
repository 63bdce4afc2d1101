/*
 * Plain bean for one insurer, with a getter and a setter per field and no checks. An unset field
 * keeps its default: null for id and name, 0 for type and false for selected.
 */
package com.selrazo.eceasy.model;

/**
 * An insurer of search/params or clinic/insurances; type 0 personal, 1 company. selected is local state.
 */
public class InsuranceItemModel {
    private String id;
    private String name;
    /**
     * The default 0 reads as personal, so an insurer whose type was never set counts as a personal
     * one.
     */
    private int type;
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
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

    public void setType(int type) {
        this.type = type;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

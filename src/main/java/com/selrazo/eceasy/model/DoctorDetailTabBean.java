/*
 * Holds a tab's name and whether it is selected; the three constructors let callers set the name
 * alone, both values, or neither.
 */
package com.selrazo.eceasy.model;

public class DoctorDetailTabBean {
    private String name;
    private boolean select;

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * select keeps its default of false here.
     */
    public DoctorDetailTabBean(String name) {
        this.name = name;
    }

    public DoctorDetailTabBean(boolean select, String name) {
        this.select = select;
        this.name = name;
    }

    public DoctorDetailTabBean() {
    }
}

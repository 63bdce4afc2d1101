package com.selrazo.eceasy.model;

/**
 * A clinic tab on the doctor page; the name may end with " (count)".
 */
public class DoctorClinicTabBean {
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
}

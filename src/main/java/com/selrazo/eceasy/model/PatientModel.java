package com.selrazo.eceasy.model;

/**
 * The patient of a booking (BookItemModel.patient).
 */
public class PatientModel {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

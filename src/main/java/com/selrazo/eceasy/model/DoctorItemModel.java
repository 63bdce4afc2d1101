/*
 * Serializable holder for one doctor list entry: id, name, avatar, code, an int tag, an expose
 * flag, and lists of specialty and clinic names, each read and written only through plain
 * accessors.
 */
package com.selrazo.eceasy.model;

import java.io.Serializable;
import java.util.List;

public class DoctorItemModel implements Serializable {

    private int doctor_id;
    private String doctor_name;
    private String doctor_avatar;
    private String doctor_code;
    private int tag;
    /**
     * Defaults to false until setExpose runs.
     */
    private boolean expose;
    /**
     * Declared as List, so serializing this object succeeds only when the list instance stored
     * here is itself Serializable, such as an ArrayList.
     */
    private List<String> specialty_names;
    private List<String> clinic_names;

    /**
     * Returns the stored list itself, not a copy, so caller changes alter this model.
     */
    public List<String> getClinic_names() {
        return clinic_names;
    }

    public String getDoctor_avatar() {
        return doctor_avatar;
    }

    public String getDoctor_code() {
        return doctor_code;
    }

    public int getDoctor_id() {
        return doctor_id;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public List<String> getSpecialty_names() {
        return specialty_names;
    }

    public int getTag() {
        return tag;
    }

    public boolean isExpose() {
        return expose;
    }

    public void setClinic_names(List<String> clinic_names) {
        this.clinic_names = clinic_names;
    }

    public void setDoctor_avatar(String doctor_avatar) {
        this.doctor_avatar = doctor_avatar;
    }

    public void setDoctor_code(String doctor_code) {
        this.doctor_code = doctor_code;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public void setExpose(boolean expose) {
        this.expose = expose;
    }

    public void setSpecialty_names(List<String> specialty_names) {
        this.specialty_names = specialty_names;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}

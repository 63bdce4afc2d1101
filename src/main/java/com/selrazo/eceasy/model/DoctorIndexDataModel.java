/*
 * Holds one doctor's profile: id, name, avatar, specialty names, experience, qualification,
 * contact details, a tip-checkbox flag, a fee range and the doctor's clinics. fastjson fills it,
 * with @JSONField binding snake_case keys to camelCase fields; other keys match the field names as
 * written. The fee bounds are stored as received and converted only when read.
 */
package com.selrazo.eceasy.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * 问诊医生端列表
 */

public class DoctorIndexDataModel implements Serializable {

    private int doctor_id;
    @JSONField(name = "doctor_name")
    private String doctorName;
    @JSONField(name = "doctor_avatar")
    private String doctorAvatar;
    /**
     * Filled from the JSON key specialty_names; the field and its accessors carry a different
     * name.
     */
    @JSONField(name = "specialty_names")
    private List<String> specifiedCategoryName;
    private String experience;
    private String qualification;
    private String doctor_email;
    @JSONField(name = "doctor_phone")
    private String doctorPhone;
    private boolean show_tip_checkbox;
    /**
     * Both fee bounds hold the raw integer amount; only the getters divide by 100.
     */
    private long fee_min;
    private long fee_max;
    /**
     * When fastjson fills each clinic through its setters, setConsultation_time also parses that
     * clinic's time list.
     */
    private List<DoctorClinicInfoItemModel> clinics;

    public List<DoctorClinicInfoItemModel> getClinics() {
        return clinics;
    }

    public String getDoctorAvatar() {
        return doctorAvatar;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getDoctorPhone() {
        return doctorPhone;
    }

    public String getDoctor_email() {
        return doctor_email;
    }

    public int getDoctor_id() {
        return doctor_id;
    }

    public String getExperience() {
        return experience;
    }

    /**
     * 分转元
     */
    public double getFee_max() {
        // Dividing by 100.0 keeps the fraction: a fee_max of 12345 returns 123.45, where
        // whole-number division would give 123.
        return fee_max/100.0;
    }

    /**
     * 分转元
     */
    public double getFee_min() {
        // Same conversion as getFee_max: a fee_min of 50 returns 0.5.
        return fee_min/100.0;
    }

    public String getQualification() {
        return qualification;
    }

    public List<String> getSpecifiedCategoryName() {
        return specifiedCategoryName;
    }

    public boolean isShow_tip_checkbox() {
        return show_tip_checkbox;
    }

    public void setClinics(List<DoctorClinicInfoItemModel> clinics) {
        this.clinics = clinics;
    }

    public void setDoctorAvatar(String doctorAvatar) {
        this.doctorAvatar = doctorAvatar;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setDoctorPhone(String doctorPhone) {
        this.doctorPhone = doctorPhone;
    }

    public void setDoctor_email(String doctor_email) {
        this.doctor_email = doctor_email;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    /**
     * Takes the raw amount, so a value from getFee_max must be multiplied by 100 before it is
     * stored again.
     */
    public void setFee_max(long fee_max) {
        this.fee_max = fee_max;
    }

    public void setFee_min(long fee_min) {
        this.fee_min = fee_min;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public void setShow_tip_checkbox(boolean show_tip_checkbox) {
        this.show_tip_checkbox = show_tip_checkbox;
    }

    public void setSpecifiedCategoryName(List<String> specifiedCategoryName) {
        this.specifiedCategoryName = specifiedCategoryName;
    }
}

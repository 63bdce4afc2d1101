/*
 * Holds a clinic info item and a boolean tip-checkbox flag, each with plain accessors. Its
 * snake_case names have no annotations, unlike the models that use JSONField.
 */
package com.selrazo.eceasy.model;

public class SubmitOrderDataModel {
    // 医院信息
    private DoctorClinicInfoItemModel clinics_info;
    private boolean show_tip_checkbox;

    public DoctorClinicInfoItemModel getClinics_info() {
        return clinics_info;
    }

    public boolean isShow_tip_checkbox() {
        return show_tip_checkbox;
    }

    public void setClinics_info(DoctorClinicInfoItemModel clinics_info) {
        this.clinics_info = clinics_info;
    }

    public void setShow_tip_checkbox(boolean show_tip_checkbox) {
        this.show_tip_checkbox = show_tip_checkbox;
    }
}

/*
 * Collects search filters: free-text names, data-code lists for insurance, hospital or medical
 * center, building and area, a fee range, and optional voucher and tag values. Each code filter
 * sits beside a selected display name. The setters store both independently, so keeping a name in
 * step with its codes is up to the caller. The class implements Serializable, and the code lists
 * are declared as ArrayList, which is itself Serializable.
 */
package com.selrazo.eceasy.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchConditionBean implements Serializable {
    private String doctorName;
    private String consultationTypeName;
    private String specifiedCategoryDataCode;
    /**
     * The four code lists start null. Setters keep the caller's list and getters return that same
     * list, so changes made through either reference show up in this bean.
     */
    private ArrayList<String> medicalInsuranceDataCodeList;
    private ArrayList<String> privateHospitalOrMedicalCenterDataCodeList;
    private ArrayList<String> buildingDataCodeList;
    private ArrayList<String> belongAreaDataCodeList;
    /**
     * Both fee bounds default to 0, and nothing checks that the minimum is at most the maximum, so
     * callers must validate the range.
     */
    private int consultationFeeMin;
    private int consultationFeeMax;
    /**
     * Boxed Integer so null can be stored. tag has no default and stays null until set, so readers
     * must handle null.
     */
    private Integer medicalVoucher;
    private Integer tag;
    /**
     * Display names for the chosen area, building, subject and hospital or medical center. They
     * are not derived from the code lists.
     */
    private String selectedAreaName;
    private String selectedBuildingName;
    private String selectedSubjectName;
    private String selectedPrivateHospitalOrMedicalCenterName;

    /**
     * Sets medicalVoucher to 0 so a new bean starts with a non-null voucher value.
     */
    public SearchConditionBean() {
        this.medicalVoucher = 0;
    }

    public ArrayList<String> getBelongAreaDataCodeList() {
        return belongAreaDataCodeList;
    }

    public ArrayList<String> getBuildingDataCodeList() {
        return buildingDataCodeList;
    }

    public int getConsultationFeeMax() {
        return consultationFeeMax;
    }

    public int getConsultationFeeMin() {
        return consultationFeeMin;
    }

    public String getConsultationTypeName() {
        return consultationTypeName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public ArrayList<String> getMedicalInsuranceDataCodeList() {
        return medicalInsuranceDataCodeList;
    }

    public Integer getMedicalVoucher() {
        return medicalVoucher;
    }

    public ArrayList<String> getPrivateHospitalOrMedicalCenterDataCodeList() {
        return privateHospitalOrMedicalCenterDataCodeList;
    }

    public String getSelectedAreaName() {
        return selectedAreaName;
    }

    public String getSelectedBuildingName() {
        return selectedBuildingName;
    }

    public String getSelectedPrivateHospitalOrMedicalCenterName() {
        return selectedPrivateHospitalOrMedicalCenterName;
    }

    public String getSelectedSubjectName() {
        return selectedSubjectName;
    }

    public String getSpecifiedCategoryDataCode() {
        return specifiedCategoryDataCode;
    }

    public Integer getTag() {
        return tag;
    }

    public void setBelongAreaDataCodeList(ArrayList<String> belongAreaDataCodeList) {
        this.belongAreaDataCodeList = belongAreaDataCodeList;
    }

    public void setBuildingDataCodeList(ArrayList<String> buildingDataCodeList) {
        this.buildingDataCodeList = buildingDataCodeList;
    }

    public void setConsultationFeeMax(int consultationFeeMax) {
        this.consultationFeeMax = consultationFeeMax;
    }

    public void setConsultationFeeMin(int consultationFeeMin) {
        this.consultationFeeMin = consultationFeeMin;
    }

    public void setConsultationTypeName(String consultationTypeName) {
        this.consultationTypeName = consultationTypeName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setMedicalInsuranceDataCodeList(ArrayList<String> medicalInsuranceDataCodeList) {
        this.medicalInsuranceDataCodeList = medicalInsuranceDataCodeList;
    }

    /**
     * Accepts null, which replaces the constructor's default of 0.
     */
    public void setMedicalVoucher(Integer medicalVoucher) {
        this.medicalVoucher = medicalVoucher;
    }

    public void setPrivateHospitalOrMedicalCenterDataCodeList(ArrayList<String> privateHospitalOrMedicalCenterDataCodeList) {
        this.privateHospitalOrMedicalCenterDataCodeList = privateHospitalOrMedicalCenterDataCodeList;
    }

    public void setSelectedAreaName(String selectedAreaName) {
        this.selectedAreaName = selectedAreaName;
    }

    public void setSelectedBuildingName(String selectedBuildingName) {
        this.selectedBuildingName = selectedBuildingName;
    }

    public void setSelectedPrivateHospitalOrMedicalCenterName(String selectedPrivateHospitalOrMedicalCenterName) {
        this.selectedPrivateHospitalOrMedicalCenterName = selectedPrivateHospitalOrMedicalCenterName;
    }

    public void setSelectedSubjectName(String selectedSubjectName) {
        this.selectedSubjectName = selectedSubjectName;
    }

    public void setSpecifiedCategoryDataCode(String specifiedCategoryDataCode) {
        this.specifiedCategoryDataCode = specifiedCategoryDataCode;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }
}

/*
 * Holds the option lists offered to search filters, one per category: areas, buildings,
 * insurances, medical centers, merchant categories, private hospitals and specialties. Fields with
 * snake_case JSON keys are mapped by JSONField and the rest bind by their own names. Every list
 * stays null when its key is absent.
 */
package com.selrazo.eceasy.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class SearchOptionListModel {
    private List<AreaItemModel> areas;
    private List<BuildingItemModel> buildings;
    private List<InsuranceItemModel> insurances;
    /**
     * Medical centers and private hospitals share HospitalItemModel but come from separate keys,
     * medical_center and private_hospital, so they stay in separate lists.
     */
    @JSONField(name = "medical_center")
    private List<HospitalItemModel> medicalCenter;
    @JSONField(name = "merchant_cate")
    private List<ShopTypeItemModel> merchantCate;
    @JSONField(name = "private_hospital")
    private List<HospitalItemModel> privateHospital;
    /**
     * Not split by type here, unlike ListSpecialtyModel, whose sortData groups its own
     * specialtyList.
     */
    private List<DoctorSubjectItemModel> specialties;

    public List<AreaItemModel> getAreas() {
        return areas;
    }

    public List<BuildingItemModel> getBuildings() {
        return buildings;
    }

    public List<InsuranceItemModel> getInsurances() {
        return insurances;
    }

    public List<HospitalItemModel> getMedicalCenter() {
        return medicalCenter;
    }

    public List<ShopTypeItemModel> getMerchantCate() {
        return merchantCate;
    }

    public List<HospitalItemModel> getPrivateHospital() {
        return privateHospital;
    }

    public List<DoctorSubjectItemModel> getSpecialties() {
        return specialties;
    }

    public void setAreas(List<AreaItemModel> areas) {
        this.areas = areas;
    }

    public void setBuildings(List<BuildingItemModel> buildings) {
        this.buildings = buildings;
    }

    public void setInsurances(List<InsuranceItemModel> insurances) {
        this.insurances = insurances;
    }

    public void setMedicalCenter(List<HospitalItemModel> medicalCenter) {
        this.medicalCenter = medicalCenter;
    }

    public void setMerchantCate(List<ShopTypeItemModel> merchantCate) {
        this.merchantCate = merchantCate;
    }

    public void setPrivateHospital(List<HospitalItemModel> privateHospital) {
        this.privateHospital = privateHospital;
    }

    public void setSpecialties(List<DoctorSubjectItemModel> specialties) {
        this.specialties = specialties;
    }
}

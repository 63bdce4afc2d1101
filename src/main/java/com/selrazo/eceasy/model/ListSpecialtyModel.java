/*
 * Holds DoctorSubjectItemModel entries bound from specialty_list plus a title. sortData splits
 * that list into four public buckets by each item's type. Only sortData fills the buckets, so call
 * it after the list is set or replaced.
 */
package com.selrazo.eceasy.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class ListSpecialtyModel {
    @JSONField(name = "specialty_list")
    private List<DoctorSubjectItemModel> specialtyList;
    private String title;
    /**
     * The buckets start as empty lists, so readers can iterate them before sortData runs without a
     * null check.
     */
    public List<DoctorSubjectItemModel> allList = new ArrayList<>();
    public List<DoctorSubjectItemModel> singleList = new ArrayList<>();
    public List<DoctorSubjectItemModel> medicalList = new ArrayList<>();
    public List<DoctorSubjectItemModel> healthList = new ArrayList<>();

    public List<DoctorSubjectItemModel> getSpecialtyList() {
        return specialtyList;
    }

    public String getTitle() {
        return title;
    }

    public void setSpecialtyList(List<DoctorSubjectItemModel> specialtyList) {
        this.specialtyList = specialtyList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Clears the buckets and refills them in list order: type 1 goes to singleList, 2 to allList,
     * 3 to medicalList and 4 to healthList, and other types are dropped. Clearing first stops
     * repeated calls from duplicating items. If specialtyList is null or empty, nothing is cleared
     * and earlier buckets remain. Example: types [2, 1, 5, 2] give allList two items, singleList
     * one, and the type-5 item goes nowhere.
     */
    public void sortData(){
        if(specialtyList!=null && specialtyList.size()>0){
            allList.clear();
            singleList.clear();
            medicalList.clear();
            healthList.clear();
            for(int i = 0;i<specialtyList.size();i++){
                DoctorSubjectItemModel itemModel = specialtyList.get(i);
                if(itemModel.getType() == 1){
                    singleList.add(itemModel);
                } else if(itemModel.getType() == 2){
                    allList.add(itemModel);
                } else if(itemModel.getType() == 3){
                    medicalList.add(itemModel);
                } else if(itemModel.getType() == 4){
                    healthList.add(itemModel);
                }
            }
        }
    }
}

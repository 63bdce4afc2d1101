/*
 * Holds a user's profile: age group and gender as int codes, a list of UserInterestItemModel
 * likes, and two AreaItemModel values for business and partition.
 */
package com.selrazo.eceasy.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class PersonalInfoModel {
    /**
     * Binds the JSON key age_group to ageGroup, which defaults to 0 when the key is missing.
     */
    @JSONField(name = "age_group")
    private int ageGroup;
    /**
     * business and partition share the AreaItemModel type but are bound from separate keys and are
     * independent of each other.
     */
    private AreaItemModel business;
    private int gender;
    private List<UserInterestItemModel> likes;
    private AreaItemModel partition;

    public int getAgeGroup() {
        return ageGroup;
    }

    public AreaItemModel getBusiness() {
        return business;
    }

    public int getGender() {
        return gender;
    }

    public List<UserInterestItemModel> getLikes() {
        return likes;
    }

    public AreaItemModel getPartition() {
        return partition;
    }

    public void setAgeGroup(int ageGroup) {
        this.ageGroup = ageGroup;
    }

    public void setBusiness(AreaItemModel business) {
        this.business = business;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setLikes(List<UserInterestItemModel> likes) {
        this.likes = likes;
    }

    public void setPartition(AreaItemModel partition) {
        this.partition = partition;
    }
}

/*
 * Pairs a sign-in day count with a list of date strings from "date_list". The dates are not
 * parsed, and nothing checks the count against the list size.
 */
package com.selrazo.eceasy.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class SignInListModel {
    @JSONField(name = "sign_in_days")
    private int signInDays;
    @JSONField(name = "date_list")
    private List<String> dateList;

    public List<String> getDateList() {
        return dateList;
    }

    public int getSignInDays() {
        return signInDays;
    }

    public void setDateList(List<String> dateList) {
        this.dateList = dateList;
    }

    public void setSignInDays(int signInDays) {
        this.signInDays = signInDays;
    }
}

/*
 * Reports sign-in state as a day count and a flag, read from "sign_in_days" and "is_sign". Both
 * are primitives, so unset values stay 0 and false.
 */
package com.selrazo.eceasy.model;

import com.alibaba.fastjson.annotation.JSONField;

public class SignInInfoModel {
    @JSONField(name = "sign_in_days")
    private int signInDays;
    @JSONField(name = "is_sign")
    private boolean isSign;

    public int getSignInDays() {
        return signInDays;
    }

    public boolean isSign() {
        return isSign;
    }

    public void setSign(boolean has) {
        isSign = has;
    }

    public void setSignInDays(int signInDays) {
        this.signInDays = signInDays;
    }
}

/*
 * Wraps a user model with its own terms_status int, kept apart from the UserInfoBean field of that
 * name. Nothing here copies the value between them.
 */
package com.selrazo.eceasy.model;

public class UserWrapModel {

    private int terms_status;
    private UserModel user;

    public int getTerms_status() {
        return terms_status;
    }

    public UserModel getUser() {
        return user;
    }

    public void setTerms_status(int terms_status) {
        this.terms_status = terms_status;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }
}

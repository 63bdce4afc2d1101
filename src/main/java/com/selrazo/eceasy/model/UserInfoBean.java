/*
 * Holds a user's three token strings and profile fields in a mutable bean with plain getters and
 * setters and no validation. Unlike the shop models, it has no JSON annotations and is not
 * Serializable. It mixes camelCase fields with two snake_case ones. toString is the only method
 * with any logic.
 */
package com.selrazo.eceasy.model;

public class UserInfoBean {

    /**
     * Three separate token strings are kept and none is derived from another, so a caller that
     * refreshes one must set any others it needs itself.
     */
    private String token;
    private String refreshToken;
    private String accessToken;
    private String accountId;
    private String userAvatar;
    private String userEmail;
    private String userName;
    private String userPhone;
    /**
     * The sex value is an int code whose values are not defined here, and it defaults to 0.
     */
    private int userSex;
    private String nickName;
    private String phoneAreaCode;
    private int id;

    /**
     * These two snake_case ints default to 0 when never set, and their accessors keep the
     * underscore names.
     */
    private int terms_status;
    private int promote_auth;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public int getUserSex() {
        return userSex;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoneAreaCode() {
        return phoneAreaCode;
    }

    public void setPhoneAreaCode(String phoneAreaCode) {
        this.phoneAreaCode = phoneAreaCode;
    }

    public int getTerms_status() {
        return terms_status;
    }

    public void setTerms_status(int terms_status) {
        this.terms_status = terms_status;
    }

    public int getPromote_auth() {
        return promote_auth;
    }

    public void setPromote_auth(int promote_auth) {
        this.promote_auth = promote_auth;
    }

    /**
     * toString covers only the fields from token through userSex, so nickName, phoneAreaCode, id,
     * terms_status and promote_auth never appear. It prints all three tokens in full, shows null
     * strings as 'null', and wraps the numeric userSex in quotes like the strings.
     */
    @Override
    public String toString() {
        return "UserInfoBean{" +
                "token='" + token + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", accountId='" + accountId + '\'' +
                ", userAvatar='" + userAvatar + '\'' +
                ", userEmail='" + userEmail + '\'' +
                ", userName='" + userName + '\'' +
                ", userPhone='" + userPhone + '\'' +
                ", userSex='" + userSex + '\'' +
                '}';
    }
}

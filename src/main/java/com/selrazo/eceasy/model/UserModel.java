/*
 * Plain bean for the signed-in user, with one getter and one setter per field. Nothing is
 * validated or derived: the phone and its code are kept as two separate strings, and the names are
 * stored as given. A field left unset keeps the Java default, which is null for strings and 0 for
 * the int fields.
 */
package com.selrazo.eceasy.model;

/**
 * The user of user/info and user/sync; promote_auth 1 allowed, 2 not.
 */
public class UserModel {
    /**
     * An int id, so 0 is what an unset user carries.
     */
    private int id;
    private String hk01_user_id;
    private String avatar;
    private String phone;
    /**
     * Held apart from phone, so a full number is built by joining the two where it is shown.
     */
    private String phone_code;
    private int sex;
    private String email;
    private String nick_name;
    private String user_name;
    /**
     * The default 0 is neither 1 nor 2, so an unset value is neither allowed nor refused under
     * that reading.
     */
    private int promote_auth;

    public int getId() {
        return id;
    }

    public String getHk01_user_id() {
        return hk01_user_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhone_code() {
        return phone_code;
    }

    public int getSex() {
        return sex;
    }

    public String getEmail() {
        return email;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getPromote_auth() {
        return promote_auth;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setHk01_user_id(String hk01_user_id) {
        this.hk01_user_id = hk01_user_id;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhone_code(String phone_code) {
        this.phone_code = phone_code;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setPromote_auth(int promote_auth) {
        this.promote_auth = promote_auth;
    }
}

/*
 * A serializable form model that gathers the fields for one booking submission. It holds the
 * patient's contact details, the chosen date and slot, the clinic and doctor shown to the user,
 * fee and payment flags, and several option codes. It has only accessors; nothing here validates
 * or derives any value.
 */
package com.selrazo.eceasy.model;

import java.io.Serializable;

public class BookSubmitModel implements Serializable {

    /**
     * consultation_type is the only field with a non-default starting value; it is 1 until set.
     */
    private int consultation_type = 1;
    private String email;
    private String name;//姓名
    private String phone;//电话
    private String remark;
    private String representation;

    /**
     * lat and lon default to 0.0, the same value as an unset location.
     */
    private double lat;//纬度
    private double lon;//经度
    /**
     * The date and the slot are Strings stored as given; the class neither parses nor validates
     * them.
     */
    private String prepareDate;//选择的预约日期
    private String prepareSlot;//预约时间段
    /**
     * protocol_option, appellation, choice, is_other, is_open_pay and repeat are raw int codes
     * whose meanings are not defined in this class.
     */
    private int protocol_option;
    //展示地址
    private String clinicAddress;
    private int clinicId;
    private String clinicName;
    private String doctorAvatar;
    private int doctorId;
    //展示专家姓名
    private String doctorName;

    private int appellation;
    private int choice;
    /**
     * hour is stored separately from prepareSlot; setting one does not update the other.
     */
    private int hour;//选择的预约时间
    /**
     * Personal identifiers such as the id card and phone code are plain Strings held in this
     * Serializable object, so they go wherever the object is serialized.
     */
    private String id_card;// 身份证
    private int is_open_pay;

    private int is_other;

    private String phone_code;
    /**
     * reserve_fee is a long, matching the price type in BookItemModel.
     */
    private long reserve_fee;//费用
    private int repeat;

    private String specialtyName;
    /**
     * show_tip_checkbox defaults to false; its getter uses the is prefix, unlike the int flag
     * fields.
     */
    private boolean show_tip_checkbox;

    public int getAppellation() {
        return appellation;
    }

    public boolean isShow_tip_checkbox() {
        return show_tip_checkbox;
    }

    public int getChoice() {
        return choice;
    }

    public String getClinicAddress() {
        return clinicAddress;
    }

    public int getClinicId() {
        return clinicId;
    }

    public String getClinicName() {
        return clinicName;
    }

    public int getConsultation_type() {
        return consultation_type;
    }

    public String getDoctorAvatar() {
        return doctorAvatar;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getEmail() {
        return email;
    }

    public int getHour() {
        return hour;
    }

    public String getId_card() {
        return id_card;
    }

    public int getIs_open_pay() {
        return is_open_pay;
    }

    public int getIs_other() {
        return is_other;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhone_code() {
        return phone_code;
    }

    public String getPrepareDate() {
        return prepareDate;
    }

    public String getPrepareSlot() {
        return prepareSlot;
    }

    public int getProtocol_option() {
        return protocol_option;
    }

    public String getRemark() {
        return remark;
    }

    public int getRepeat() {
        return repeat;
    }

    public String getRepresentation() {
        return representation;
    }

    public long getReserve_fee() {
        return reserve_fee;
    }

    public String getSpecialtyName() {
        return specialtyName;
    }

    public void setAppellation(int appellation) {
        this.appellation = appellation;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public void setClinicAddress(String clinicAddress) {
        this.clinicAddress = clinicAddress;
    }

    public void setClinicId(int clinicId) {
        this.clinicId = clinicId;
    }

    public void setClinicName(String clinicName) {
        this.clinicName = clinicName;
    }

    public void setConsultation_type(int consultation_type) {
        this.consultation_type = consultation_type;
    }

    public void setDoctorAvatar(String doctorAvatar) {
        this.doctorAvatar = doctorAvatar;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public void setIs_open_pay(int is_open_pay) {
        this.is_open_pay = is_open_pay;
    }

    public void setIs_other(int is_other) {
        this.is_other = is_other;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhone_code(String phone_code) {
        this.phone_code = phone_code;
    }

    public void setPrepareDate(String prepareDate) {
        this.prepareDate = prepareDate;
    }

    public void setPrepareSlot(String prepareSlot) {
        this.prepareSlot = prepareSlot;
    }

    public void setProtocol_option(int protocol_option) {
        this.protocol_option = protocol_option;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setRepresentation(String representation) {
        this.representation = representation;
    }

    public void setReserve_fee(long reserve_fee) {
        this.reserve_fee = reserve_fee;
    }

    public void setShow_tip_checkbox(boolean show_tip_checkbox) {
        this.show_tip_checkbox = show_tip_checkbox;
    }

    public void setSpecialtyName(String specialtyName) {
        this.specialtyName = specialtyName;
    }
}

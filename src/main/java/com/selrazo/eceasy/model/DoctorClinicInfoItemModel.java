/*
 * Holds one clinic entry of a doctor: ids, names, address parts, coordinates, phone, fee and
 * status numbers, and consultation times kept both as a raw JSON string and as a parsed list of
 * ConsultationTimeItemModel. setConsultation_time is the one place that turns the string into the
 * list; the other setters only store values. writeToParcel and the protected Parcel constructor
 * move all twenty fields in one matching sequence, and CREATOR links that constructor to the
 * framework. The class is also Serializable, which works because its list elements are
 * Serializable too.
 */
package com.selrazo.eceasy.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.library.base.utils.Logger;

import java.io.Serializable;
import java.util.List;

public class DoctorClinicInfoItemModel implements Parcelable, Serializable {

    private String clinic_id;
    private String clinic_image;
    private String clinic_name;
    private String address;
    private double lon;
    private double lat;
    private int medical_voucher;
    private int has_insurance;
    private String consultation_time;
    /**
     * Filled from consultation_time by its setter; setListConsultationTime replaces it without
     * touching the string, so the two can then disagree.
     */
    private List<ConsultationTimeItemModel> listConsultationTime;
    private int doctor_status;
    private int is_open_pay;
    private long reserve_fee;
    private int article_id;
    private int offset;
    private String clinic_phone;
    private int phone_prepare;
    private String partition_name;
    private String business_name;
    private String building_name;

    public DoctorClinicInfoItemModel() {
    }

    public String getAddress() {
        return address;
    }

    public int getArticle_id() {
        return article_id;
    }

    public String getBuilding_name() {
        return building_name;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public String getClinic_id() {
        return clinic_id;
    }

    public String getClinic_image() {
        return clinic_image;
    }

    public String getClinic_name() {
        return clinic_name;
    }

    public String getClinic_phone() {
        return clinic_phone;
    }

    public String getConsultation_time() {
        return consultation_time;
    }

    public int getDoctor_status() {
        return doctor_status;
    }

    public int getHas_insurance() {
        return has_insurance;
    }

    public int getIs_open_pay() {
        return is_open_pay;
    }

    public double getLat() {
        return lat;
    }

    public List<ConsultationTimeItemModel> getListConsultationTime() {
        return listConsultationTime;
    }

    public double getLon() {
        return lon;
    }

    public int getMedical_voucher() {
        return medical_voucher;
    }

    public int getOffset() {
        return offset;
    }

    public String getPartition_name() {
        return partition_name;
    }

    public int getPhone_prepare() {
        return phone_prepare;
    }

    public long getReserve_fee() {
        return reserve_fee;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setArticle_id(int article_id) {
        this.article_id = article_id;
    }

    public void setBuilding_name(String building_name) {
        this.building_name = building_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public void setClinic_id(String clinic_id) {
        this.clinic_id = clinic_id;
    }

    public void setClinic_image(String clinic_image) {
        this.clinic_image = clinic_image;
    }

    public void setClinic_name(String clinic_name) {
        this.clinic_name = clinic_name;
    }

    public void setClinic_phone(String clinic_phone) {
        this.clinic_phone = clinic_phone;
    }

    public void setConsultation_time(String consultation_time) {
        this.consultation_time = consultation_time;
        // The raw string is stored before parsing, so it is kept even when parsing fails. Example:
        // [{"w":1,"t":[{"b":"x","e":"y"}]}] gives a list of one item whose w is 1 and whose t
        // holds one bean with b "x" and e "y".
        try {
            listConsultationTime = JSON.parseArray(consultation_time, ConsultationTimeItemModel.class);
        }
        catch (Exception e){
            Logger.printException(e);
        }
    }

    public void setDoctor_status(int doctor_status) {
        this.doctor_status = doctor_status;
    }

    public void setHas_insurance(int has_insurance) {
        this.has_insurance = has_insurance;
    }

    public void setIs_open_pay(int is_open_pay) {
        this.is_open_pay = is_open_pay;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setListConsultationTime(List<ConsultationTimeItemModel> listConsultationTime) {
        this.listConsultationTime = listConsultationTime;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setMedical_voucher(int medical_voucher) {
        this.medical_voucher = medical_voucher;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPartition_name(String partition_name) {
        this.partition_name = partition_name;
    }

    public void setPhone_prepare(int phone_prepare) {
        this.phone_prepare = phone_prepare;
    }

    public void setReserve_fee(long reserve_fee) {
        this.reserve_fee = reserve_fee;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The Parcel constructor reads these in exactly this order and type: eight strings, two
        // doubles, two ints, the raw time string, the typed list, then three ints, a long and two
        // ints. Reordering one side alone misreads everything after it.
        parcel.writeString(this.clinic_id);
        parcel.writeString(this.clinic_image);
        parcel.writeString(this.clinic_name);
        parcel.writeString(this.clinic_phone);
        parcel.writeString(this.address);
        parcel.writeString(this.partition_name);
        parcel.writeString(this.business_name);
        parcel.writeString(this.building_name);
        parcel.writeDouble(this.lon);
        parcel.writeDouble(this.lat);
        parcel.writeInt(this.medical_voucher);
        parcel.writeInt(this.has_insurance);
        // Both the raw string and the parsed list are sent, so the reader gets the list without
        // parsing JSON again.
        parcel.writeString(this.consultation_time);
        // writeTypedList writes elements without class names, so reading needs
        // ConsultationTimeItemModel.CREATOR; a null list is written as length -1 and
        // createTypedArrayList turns that back into null.
        parcel.writeTypedList(this.listConsultationTime);
        parcel.writeInt(this.doctor_status);
        parcel.writeInt(this.phone_prepare);
        parcel.writeInt(this.is_open_pay);
        parcel.writeLong(this.reserve_fee);
        parcel.writeInt(this.article_id);
        parcel.writeInt(this.offset);
    }
    protected DoctorClinicInfoItemModel(Parcel in) {
        this.clinic_id = in.readString();
        this.clinic_image = in.readString();
        this.clinic_name = in.readString();
        this.clinic_phone = in.readString();
        this.address = in.readString();
        this.partition_name = in.readString();
        this.business_name = in.readString();
        this.building_name = in.readString();
        this.lon = in.readDouble();
        this.lat = in.readDouble();
        this.medical_voucher = in.readInt();
        this.has_insurance = in.readInt();
        // Assigned directly rather than through setConsultation_time, so no JSON parsing happens
        // here; the list comes from the parcel instead.
        this.consultation_time = in.readString();
        this.listConsultationTime = in.createTypedArrayList(ConsultationTimeItemModel.CREATOR);
        this.doctor_status = in.readInt();
        this.phone_prepare = in.readInt();
        this.is_open_pay = in.readInt();
        this.reserve_fee = in.readLong();
        this.article_id = in.readInt();
        this.offset = in.readInt();
    }

    /**
     * Android looks up this static field by name; createFromParcel defers to the Parcel
     * constructor and newArray returns an array of nulls.
     */
    public static final Creator<DoctorClinicInfoItemModel> CREATOR = new Creator<DoctorClinicInfoItemModel>() {
        @Override
        public DoctorClinicInfoItemModel createFromParcel(Parcel source) {
            return new DoctorClinicInfoItemModel(source);
        }

        @Override
        public DoctorClinicInfoItemModel[] newArray(int size) {
            return new DoctorClinicInfoItemModel[size];
        }
    };
}

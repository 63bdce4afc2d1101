/*
 * Holds one clinic's name, address, coordinates, phone, image URL, voucher value, insurance codes
 * and consultation time slots so the record can be put into an Android Parcel and rebuilt. Setters
 * fill the fields, writeToParcel flattens them, and CREATOR passes a Parcel to the protected
 * constructor, which reads them back in the same sequence. No value is checked, so strings that
 * were never set travel as null and numbers as zero.
 */
package com.selrazo.eceasy.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable holder for one clinic. The parcel order is clinicName, medicalVoucher, clinicAddress,
 * clinicPhone, the time list, longitude, latitude, then the insurance codes. This differs from the
 * field order, and the writer and the Parcel constructor must use the same sequence. The image
 * URL is written last, after the insurance codes.
 */
public class BusinessDistrictClinicItemModel implements Parcelable {
    //诊所(接诊)地址
    private String clinicAddress;
    //地址纬度
    private double clinicAddressLatitude;
    //地址经度
    private double clinicAddressLongitude;
    //诊所图片
    private String clinicImageUrl;
    //诊所名字
    private String clinicName;
    //诊所手机号
    private String clinicPhone;

    /**
     * 加入的医保
     */
    private List<String> medicalInsuranceDataCodes;
    //代金券
    private int medicalVoucher;
    //下班问诊时间段
    private List<ConsultationTimeItemModel> consultationTimeDTOList;

    /**
     * Leaves both lists null and the numbers at zero; callers fill the object through the setters
     * before parceling it.
     */
    public BusinessDistrictClinicItemModel() {
    }

    public String getClinicAddress() {
        return clinicAddress;
    }

    public double getClinicAddressLatitude() {
        return clinicAddressLatitude;
    }

    public double getClinicAddressLongitude() {
        return clinicAddressLongitude;
    }

    public String getClinicImageUrl() {
        return clinicImageUrl;
    }

    public String getClinicName() {
        return clinicName;
    }

    public String getClinicPhone() {
        return clinicPhone;
    }

    /**
     * Returns the stored list itself, so changes made by the caller also change this model and
     * what a later writeToParcel sends.
     */
    public List<ConsultationTimeItemModel> getConsultationTimeDTOList() {
        return consultationTimeDTOList;
    }

    public List<String> getMedicalInsuranceDataCodes() {
        return medicalInsuranceDataCodes;
    }

    public int getMedicalVoucher() {
        return medicalVoucher;
    }

    public void setClinicAddress(String clinicAddress) {
        this.clinicAddress = clinicAddress;
    }

    public void setClinicAddressLatitude(double clinicAddressLatitude) {
        this.clinicAddressLatitude = clinicAddressLatitude;
    }

    public void setClinicAddressLongitude(double clinicAddressLongitude) {
        this.clinicAddressLongitude = clinicAddressLongitude;
    }

    public void setClinicImageUrl(String clinicImageUrl) {
        this.clinicImageUrl = clinicImageUrl;
    }

    public void setClinicName(String clinicName) {
        this.clinicName = clinicName;
    }

    public void setClinicPhone(String clinicPhone) {
        this.clinicPhone = clinicPhone;
    }

    /**
     * Keeps the caller's list reference rather than copying it, so later edits to that list show
     * up here.
     */
    public void setConsultationTimeDTOList(List<ConsultationTimeItemModel> consultationTimeDTOList) {
        this.consultationTimeDTOList = consultationTimeDTOList;
    }

    public void setMedicalInsuranceDataCodes(List<String> medicalInsuranceDataCodes) {
        this.medicalInsuranceDataCodes = medicalInsuranceDataCodes;
    }

    public void setMedicalVoucher(int medicalVoucher) {
        this.medicalVoucher = medicalVoucher;
    }

    @Override
    public int describeContents() {
        // Zero marks that the flattened data carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.clinicName);
        parcel.writeInt(this.medicalVoucher);
        parcel.writeString(this.clinicAddress);
        parcel.writeString(this.clinicPhone);
        // writeList tags each element with its type, so every ConsultationTimeItemModel goes
        // through its own writeToParcel; a null list is written as a length of -1.
        parcel.writeList(this.consultationTimeDTOList);
        parcel.writeDouble(this.clinicAddressLongitude);
        parcel.writeDouble(this.clinicAddressLatitude);
        parcel.writeList(this.medicalInsuranceDataCodes);
        parcel.writeString(this.clinicImageUrl);
    }
    protected BusinessDistrictClinicItemModel(Parcel in) {
        this.clinicName = in.readString();
        this.medicalVoucher = in.readInt();
        this.clinicAddress = in.readString();
        this.clinicPhone = in.readString();
        // readList only appends into an existing list, so a fresh one is made first; a list
        // written as null therefore comes back empty, not null.
        this.consultationTimeDTOList = new ArrayList<ConsultationTimeItemModel>();
        // The class loader lets the Parcel find ConsultationTimeItemModel's CREATOR when it reads
        // the tagged elements.
        in.readList(this.consultationTimeDTOList, ConsultationTimeItemModel.class.getClassLoader());
        this.clinicAddressLongitude = in.readDouble();
        this.clinicAddressLatitude = in.readDouble();
        this.medicalInsuranceDataCodes = new ArrayList<String>();
        in.readList(this.medicalInsuranceDataCodes, Long.class.getClassLoader());
        // Read after the insurance codes because the writer puts it there; reading it earlier
        // would shift every value after it.
        this.clinicImageUrl = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances, and createFromParcel defers
     * to the Parcel constructor.
     */
    public static final Creator<BusinessDistrictClinicItemModel> CREATOR = new Creator<BusinessDistrictClinicItemModel>() {
        @Override
        public BusinessDistrictClinicItemModel createFromParcel(Parcel source) {
            return new BusinessDistrictClinicItemModel(source);
        }

        @Override
        public BusinessDistrictClinicItemModel[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new BusinessDistrictClinicItemModel[size];
        }
    };

}

/*
 * One bookable time slot that can be passed between Android components as a Parcelable. Setting
 * the slot text also fills in the begin hour and the first colon-separated segment, using
 * CalendarDateUtils. Availability is kept as the int is_full, and the active and inactive views
 * are derived from it.
 */
package com.selrazo.eceasy.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrazo.eceasy.widget.calendar.CalendarDateUtils;

public class BookPeriodModel implements Parcelable {
    private int is_full; //1不可预约
    private String prepare_slot; //预约时间段
    private boolean isSelect;
    private int beginHour;
    private String beginFirstTime;

    public BookPeriodModel() {
    }

    public String getBeginFirstTime() {
        return beginFirstTime;
    }

    public int getBeginHour() {
        return beginHour;
    }

    public int getIs_full() {
        return is_full;
    }

    public String getPrepare_slot() {
        return prepare_slot;
    }

    /**
     * Any value other than 1 counts as active, so for example 0 or 2 both return true.
     */
    public boolean isActive() {
        return is_full != 1;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setActive(boolean active) {
        // Maps true to 0 and false to 1. After this call isActive returns the same boolean that
        // was passed in.
        is_full = active ? 0 : 1;
    }

    public void setBeginFirstTime(String beginFirstTime) {
        this.beginFirstTime = beginFirstTime;
    }

    public void setBeginHour(int beginHour) {
        this.beginHour = beginHour;
    }

    public void setIs_full(int is_full) {
        this.is_full = is_full;
    }

    public void setPrepare_slot(String prepare_slot) {
        this.prepare_slot = prepare_slot;
        // beginHour and beginFirstTime are refreshed only through this setter. For example, if
        // parseLeadingInt cannot read a number, the fallback of 0 is used.
        beginHour = CalendarDateUtils.parseLeadingInt(prepare_slot, 0);
        beginFirstTime = CalendarDateUtils.firstColonSegment(prepare_slot);
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in BookPeriodModel(Parcel), one field at a
        // time. Reordering either side shifts every later field.
        dest.writeInt(this.is_full);
        dest.writeString(this.prepare_slot);
        // The boolean is written as 1 or 0; the reader treats only 1 as true.
        dest.writeInt(this.isSelect ? 1 : 0);
        dest.writeInt(this.beginHour);
        dest.writeString(this.beginFirstTime);
    }

    /**
     * Reads the fields back without calling setPrepare_slot, so the derived fields keep the values
     * that were written.
     */
    protected BookPeriodModel(Parcel in) {
        this.is_full = in.readInt();
        this.prepare_slot = in.readString();
        this.isSelect = in.readInt() == 1;
        this.beginHour = in.readInt();
        this.beginFirstTime = in.readString();
    }

    public static final Creator<BookPeriodModel> CREATOR = new Creator<BookPeriodModel>() {
        @Override
        public BookPeriodModel createFromParcel(Parcel source) {
            return new BookPeriodModel(source);
        }

        @Override
        public BookPeriodModel[] newArray(int size) {
            return new BookPeriodModel[size];
        }
    };
}

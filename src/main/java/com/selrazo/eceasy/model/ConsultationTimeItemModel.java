/*
 * Holds an int w and a list t of BeginEndTimeBean, each bean holding two strings b and e. Both
 * classes can travel either as an Android Parcel or through Java serialization. In each class
 * writeToParcel and the protected Parcel constructor use the same field order, and CREATOR links
 * that constructor to the framework.
 */
package com.selrazo.eceasy.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConsultationTimeItemModel implements Parcelable, Serializable {
    private List<BeginEndTimeBean> t;
    private int w;

    public ConsultationTimeItemModel() {
    }

    public List<BeginEndTimeBean> getT() {
        return t;
    }

    public int getW() {
        return w;
    }

    public void setT(List<BeginEndTimeBean> t) {
        this.t = t;
    }

    public void setW(int w) {
        this.w = w;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // w goes first and t second; the Parcel constructor reads them in the same order, so
        // changing one side alone misreads the data.
        parcel.writeInt(this.w);
        // writeList tags each element with its type, so every BeginEndTimeBean goes through its
        // own writeToParcel.
        parcel.writeList(this.t);
    }
    protected ConsultationTimeItemModel(Parcel in) {
        this.w = in.readInt();
        // readList only appends, so a fresh list is made first; a list written as null comes back
        // empty rather than null.
        this.t = new ArrayList<BeginEndTimeBean>();
        // The class loader lets the Parcel find BeginEndTimeBean's CREATOR for the tagged
        // elements.
        in.readList(this.t, BeginEndTimeBean.class.getClassLoader());
    }

    public static final Creator<ConsultationTimeItemModel> CREATOR = new Creator<ConsultationTimeItemModel>() {
        @Override
        public ConsultationTimeItemModel createFromParcel(Parcel source) {
            return new ConsultationTimeItemModel(source);
        }

        @Override
        public ConsultationTimeItemModel[] newArray(int size) {
            return new ConsultationTimeItemModel[size];
        }
    };

    /**
     * Also Serializable because the outer class is, and Java serialization of its list needs every
     * element to be serializable too.
     */
    public static class BeginEndTimeBean implements Parcelable, Serializable {
        private String b;
        private String e;

        public BeginEndTimeBean() {
        }

        public String getB() {
            return b;
        }

        public String getE() {
            return e;
        }

        public void setB(String b) {
            this.b = b;
        }

        public void setE(String e) {
            this.e = e;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // b then e; the Parcel constructor below reads them in this order.
            parcel.writeString(this.b);
            parcel.writeString(this.e);
        }
        protected BeginEndTimeBean(Parcel in) {
            this.b = in.readString();
            this.e = in.readString();
        }

        public static final Creator<BeginEndTimeBean> CREATOR = new Creator<BeginEndTimeBean>() {
            @Override
            public BeginEndTimeBean createFromParcel(Parcel source) {
                return new BeginEndTimeBean(source);
            }

            @Override
            public BeginEndTimeBean[] newArray(int size) {
                return new BeginEndTimeBean[size];
            }
        };
    }
}

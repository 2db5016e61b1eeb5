/*
 * Holds one row of five strings, a serial number, a user id, and a vendor's id, name and status,
 * and parcels them in the fixed order sno, userid, vendorid, vendorNm, vendorStatus. The Parcel
 * constructor reads them back in that order, and CREATOR routes unparcelling to it.
 */
package com.garterex.mycity.webservices.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class StatusVendorInnerResponse implements Parcelable {
    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getVendorid() {
        return vendorid;
    }

    public void setVendorid(String vendorid) {
        this.vendorid = vendorid;
    }

    public String getVendorNm() {
        return vendorNm;
    }

    public void setVendorNm(String vendorNm) {
        this.vendorNm = vendorNm;
    }

    public String getVendorStatus() {
        return vendorStatus;
    }

    public void setVendorStatus(String vendorStatus) {
        this.vendorStatus = vendorStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sno);
        dest.writeString(userid);
        dest.writeString(vendorid);
        dest.writeString(vendorNm);
        dest.writeString(vendorStatus);
    }
    private String sno,userid,vendorid,vendorNm,vendorStatus;

    /**
     * This is the only declared constructor and it takes a Parcel. Each readString matches the
     * writeString at the same position in writeToParcel, so reordering either side swaps values
     * between fields.
     */
    public  StatusVendorInnerResponse(Parcel source){
        sno=source.readString();
        userid=source.readString();
        vendorid=source.readString();
        vendorNm=source.readString();
        vendorStatus=source.readString();
    }

    /**
     * The platform looks up this field by name to rebuild rows through the constructor above.
     */
    public static final Parcelable.Creator<StatusVendorInnerResponse> CREATOR = new Parcelable.Creator<StatusVendorInnerResponse>() {

        @Override
        public StatusVendorInnerResponse createFromParcel(Parcel source) {
            return new StatusVendorInnerResponse(source);
        }

        @Override
        public StatusVendorInnerResponse[] newArray(int size) {
            return new StatusVendorInnerResponse[size];
        }
    };


}

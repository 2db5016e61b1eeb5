/*
 * Holds two id strings and three vendor strings, each with a getter and setter, and is Parcelable.
 * Only vendorid, vendorname and vendoricon go through the Parcel, written and read in that order.
 * CatID and ServiceTypeID are therefore null in any copy rebuilt by CREATOR. The no-argument
 * constructor lets callers build an instance field by field.
 */
package com.garterex.mycity.webservices.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageComposeVendorListResponse implements Parcelable {

    /**
     * Set only through setCatID, and not part of the parcel form.
     */
    private String CatID;
    private String ServiceTypeID;
    private String vendorid;
    private String vendorname;
    private String vendoricon;

    public MessageComposeVendorListResponse() {
    }

    /**
     * Must read in the exact order writeToParcel writes: vendorid, vendorname, vendoricon.
     */
    public MessageComposeVendorListResponse(Parcel in) {
        vendorid = in.readString();
        vendorname = in.readString();
        vendoricon = in.readString();
    }

    public static final Creator<MessageComposeVendorListResponse> CREATOR = new Creator<MessageComposeVendorListResponse>() {
        @Override
        public MessageComposeVendorListResponse createFromParcel(Parcel in) {
            return new MessageComposeVendorListResponse(in);
        }

        @Override
        public MessageComposeVendorListResponse[] newArray(int size) {
            return new MessageComposeVendorListResponse[size];
        }
    };

    public String getCatID() {
        return CatID;
    }

    public void setCatID(String CatID) {
        this.CatID = CatID;
    }

    public String getServiceTypeID() {
        return ServiceTypeID;
    }

    public void setServiceTypeID(String ServiceTypeID) {
        this.ServiceTypeID = ServiceTypeID;
    }

    public String getVendorid() {
        return vendorid;
    }

    public void setVendorid(String vendorid) {
        this.vendorid = vendorid;
    }

    public String getVendorname() {
        return vendorname;
    }

    public void setVendorname(String vendorname) {
        this.vendorname = vendorname;
    }

    public String getVendoricon() {
        return vendoricon;
    }

    public void setVendoricon(String vendoricon) {
        this.vendoricon = vendoricon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags argument i is not used. Exactly three strings are written and nothing else.
        parcel.writeString(vendorid);
        parcel.writeString(vendorname);
        parcel.writeString(vendoricon);
    }
}

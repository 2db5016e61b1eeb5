/*
 * Holds three strings and is Parcelable. The only declared constructor reads them from a Parcel,
 * so in this code instances come from CREATOR and can then be changed with the setters. Both the
 * write side and the read side use the order vendorid, userid, username.
 */
package com.garterex.mycity.webservices.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgRecipientsListResponse implements Parcelable {

    private String vendorid;
    private String userid;
    private String username;

    public MsgRecipientsListResponse(Parcel in) {
        vendorid = in.readString();
        userid = in.readString();
        username = in.readString();
    }

    /**
     * createFromParcel delegates to the Parcel constructor. newArray gives a null-filled array of
     * the requested size.
     */
    public static final Creator<MsgRecipientsListResponse> CREATOR = new Creator<MsgRecipientsListResponse>() {
        @Override
        public MsgRecipientsListResponse createFromParcel(Parcel in) {
            return new MsgRecipientsListResponse(in);
        }

        @Override
        public MsgRecipientsListResponse[] newArray(int size) {
            return new MsgRecipientsListResponse[size];
        }
    };

    public String getVendorid() {
        return vendorid;
    }

    public void setVendorid(String vendorid) {
        this.vendorid = vendorid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Written in the order the Parcel constructor reads. A mismatch would shift every later
        // value into the wrong field.
        parcel.writeString(vendorid);
        parcel.writeString(userid);
        parcel.writeString(username);
    }
}

/*
 * Holds three strings for one list entry and implements Parcelable so entries can travel in an
 * Intent or Bundle. writeToParcel and the Parcel constructor move providerid, name and requesthead
 * in that same order, and CREATOR rebuilds single objects and arrays from that form. The
 * no-argument constructor leaves all three fields null for the setters to fill.
 * RechargeProviderHomeResponse groups these objects into four lists.
 */
package com.garterex.mycity.webservices.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class RechargeProviderHomeListResponse implements Parcelable {

    private String providerid;
    private String name;
    private String requesthead;

    public RechargeProviderHomeListResponse() {

    }

    /**
     * Reads by position, so this order must stay in step with writeToParcel.
     */
    public RechargeProviderHomeListResponse(Parcel in) {
        providerid = in.readString();
        name = in.readString();
        requesthead = in.readString();
    }

    public static final Creator<RechargeProviderHomeListResponse> CREATOR = new Creator<RechargeProviderHomeListResponse>() {
        @Override
        public RechargeProviderHomeListResponse createFromParcel(Parcel in) {
            return new RechargeProviderHomeListResponse(in);
        }

        @Override
        public RechargeProviderHomeListResponse[] newArray(int size) {
            return new RechargeProviderHomeListResponse[size];
        }
    };

    public String getProviderid() {
        return providerid;
    }

    public void setProviderid(String providerid) {
        this.providerid = providerid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRequesthead() {
        return requesthead;
    }

    public void setRequesthead(String requesthead) {
        this.requesthead = requesthead;
    }

    @Override
    public int describeContents() {
        // Zero tells Android the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(providerid);
        parcel.writeString(name);
        parcel.writeString(requesthead);
    }
}

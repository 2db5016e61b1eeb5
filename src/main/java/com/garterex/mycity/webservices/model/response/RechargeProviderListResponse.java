/*
 * Parcelable pair of strings, providerid and name, that makes up the list in
 * RechargeProviderRootResponse. writeToParcel puts providerid first and name second, and the
 * Parcel constructor reads them back in that order. CREATOR connects that constructor to Android's
 * unparceling. The empty constructor leaves both fields null until the setters fill them.
 */
package com.garterex.mycity.webservices.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class RechargeProviderListResponse implements Parcelable {

    private String providerid;
    private String name;

    public RechargeProviderListResponse() {
    }

    /**
     * The order must mirror writeToParcel exactly. Reading name first would swap the two values.
     */
    public RechargeProviderListResponse(Parcel in) {
        providerid = in.readString();
        name = in.readString();
    }

    public static final Creator<RechargeProviderListResponse> CREATOR = new Creator<RechargeProviderListResponse>() {
        @Override
        public RechargeProviderListResponse createFromParcel(Parcel in) {
            return new RechargeProviderListResponse(in);
        }

        @Override
        public RechargeProviderListResponse[] newArray(int size) {
            return new RechargeProviderListResponse[size];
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

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(providerid);
        parcel.writeString(name);
    }
}

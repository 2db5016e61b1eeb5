/*
 * Holds a subcategory's id, name and url, and is Parcelable. This lets ClassifiedClassMaster write
 * a list of them with writeTypedList and read them back with this type's CREATOR. The strings go
 * into the Parcel as subcatid, subcatname and url, and the Parcel constructor reads them in that
 * same order.
 */
package com.garterex.mycity.webservices.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassifiedSubCategoryResponse implements Parcelable {
    private String subcatid;
    private String subcatname;
    private String url;

    /**
     * Leaves all three fields null; used when an instance is filled through setters rather than
     * from a Parcel.
     */
    public ClassifiedSubCategoryResponse() {
    }

    /**
     * Order must mirror writeToParcel; since a Parcel is read by position, a mismatch shifts every
     * later field, for example so that url receives the name.
     */
    public ClassifiedSubCategoryResponse(Parcel in) {
        subcatid = in.readString();
        subcatname = in.readString();
        url = in.readString();
    }

    /**
     * @return the subcatid
     */
    public String getSubcatid() {
        return subcatid;
    }

    /**
     * @return the subcatname
     */
    public String getSubcatname() {
        return subcatname;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param subcatid the subcatid to set
     */
    public void setSubcatid(String subcatid) {
        this.subcatid = subcatid;
    }

    /**
     * @param subcatname the subcatname to set
     */
    public void setSubcatname(String subcatname) {
        this.subcatname = subcatname;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subcatid);
        dest.writeString(subcatname);
        dest.writeString(url);
    }

    /**
     * ClassifiedClassMaster's readTypedList uses this CREATOR to rebuild each subcategory.
     */
    public static final Parcelable.Creator<ClassifiedSubCategoryResponse> CREATOR = new Parcelable.Creator<ClassifiedSubCategoryResponse>() {
        @Override
        public ClassifiedSubCategoryResponse createFromParcel(Parcel in) {
            return new ClassifiedSubCategoryResponse(in);
        }

        @Override
        public ClassifiedSubCategoryResponse[] newArray(int size) {
            return new ClassifiedSubCategoryResponse[size];
        }
    };

}

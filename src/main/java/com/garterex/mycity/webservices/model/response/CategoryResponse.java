/*
 * Holds a category id and name, and is Parcelable so it can be passed between Android components.
 * writeToParcel writes catid and then catname, and the Parcel constructor reads them back in that
 * same order. CREATOR calls that constructor, and toString yields only the name.
 */
package com.garterex.mycity.webservices.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryResponse implements Parcelable {
    private String catid;
    private String catname;

    /**
     * Leaves both fields null until the setters fill them.
     */
    public CategoryResponse() {
    }

    public CategoryResponse(Parcel in) {
        super();
        catid = in.readString();
        catname = in.readString();
    }

    /**
     * @return the catid
     */
    public String getCatid() {
        return catid;
    }

    /**
     * @return the catname
     */
    public String getCatname() {
        return catname;
    }

    /**
     * @param catid the catid to set
     */
    public void setCatid(String catid) {
        this.catid = catid;
    }

    /**
     * @param catname the catname to set
     */
    public void setCatname(String catname) {
        this.catname = catname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Any string conversion of this object shows only the category name, and it returns null
        // while catname is unset.
        return catname;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(catid);
        dest.writeString(catname);
    }


    public static final Parcelable.Creator<CategoryResponse> CREATOR = new Parcelable.Creator<CategoryResponse>() {
        @Override
        public CategoryResponse createFromParcel(Parcel in) {
            return new CategoryResponse(in);
        }

        @Override
        public CategoryResponse[] newArray(int size) {
            return new CategoryResponse[size];
        }
    };
}

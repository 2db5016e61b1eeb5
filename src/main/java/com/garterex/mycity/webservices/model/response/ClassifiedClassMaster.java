/*
 * Describes a classified category by id and name, with its list of ClassifiedSubCategoryResponse
 * entries, and is Parcelable so the whole tree fits in one Parcel. writeToParcel writes catid,
 * then name, then the subcategory list through writeTypedList. The Parcel constructor reads them
 * in that order and rebuilds each subcategory through that type's CREATOR.
 */
package com.garterex.mycity.webservices.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ClassifiedClassMaster implements Parcelable {

    public static final Parcelable.Creator<ClassifiedClassMaster> CREATOR = new Parcelable.Creator<ClassifiedClassMaster>() {
        @Override
        public ClassifiedClassMaster createFromParcel(Parcel in) {
            return new ClassifiedClassMaster(in);
        }

        @Override
        public ClassifiedClassMaster[] newArray(int size) {
            return new ClassifiedClassMaster[size];
        }
    };
    private String catid;
    private String name;
    private ArrayList<ClassifiedSubCategoryResponse> subcat;


    /**
     * Leaves subcat null, unlike the Parcel constructor, which always creates a list, so callers
     * of getSubcat may see either null or a list.
     */
    public ClassifiedClassMaster() {
        super();
    }

    public ClassifiedClassMaster(Parcel in) {
        catid = in.readString();
        name = in.readString();
        // readTypedList fills an existing list
        subcat = new ArrayList<>();
        in.readTypedList(subcat, ClassifiedSubCategoryResponse.CREATOR);
    }


    /**
     * @return the catid
     */
    public String getCatid() {
        return catid;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the subcat
     */
    public ArrayList<ClassifiedSubCategoryResponse> getSubcat() {
        // Returns the live list, so changes a caller makes to it also change this object and what
        // writeToParcel later writes.
        return subcat;
    }

    /**
     * @param catid the catid to set
     */
    public void setCatid(String catid) {
        this.catid = catid;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param subcat the subcat to set
     */
    public void setSubcat(ArrayList<ClassifiedSubCategoryResponse> subcat) {
        this.subcat = subcat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(catid);
        dest.writeString(name);
        // Must come after the two strings, matching the read order in the Parcel constructor.
        dest.writeTypedList(subcat);
    }
}

/*
 * Holds one menu entry's six text fields and an int drawable resource id, and makes the entry
 * Parcelable so Android can pass it between components. writeToParcel and the Parcel constructor
 * are a matched pair. They write and read the same seven fields in the same order, with the int
 * last, so a field added to one must be added to the other at the same position. CREATOR is the
 * hook Android uses to rebuild single instances and arrays from that form.
 */
package com.garterex.mycity.webservices.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class Menu implements Parcelable {

    private String heading;
    private String tagline;
    private String icon;
    private String menuid;
    private String vendorid;
    private String isurl;
    /**
     * Zero until set, because an int field defaults to 0. It is parceled with writeInt, unlike the
     * String fields.
     */
    private int drawableId;

    public Menu() {
    }

    /**
     * Reads fields by position, since a Parcel carries no field names. Swapping two readString
     * calls would silently swap the two values.
     */
    public Menu(Parcel in) {
        heading = in.readString();
        tagline = in.readString();
        icon = in.readString();
        menuid = in.readString();
        vendorid = in.readString();
        isurl = in.readString();
        drawableId = in.readInt();
    }

    /**
     * Android finds this public static field by the name CREATOR when unparceling. newArray
     * returns an array whose slots are all null.
     */
    public static final Creator<Menu> CREATOR = new Creator<Menu>() {
        @Override
        public Menu createFromParcel(Parcel in) {
            return new Menu(in);
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMenuid() {
        return menuid;
    }

    public void setMenuid(String menuid) {
        this.menuid = menuid;
    }

    public String getVendorid() {
        return vendorid;
    }

    public void setVendorid(String vendorid) {
        this.vendorid = vendorid;
    }

    public String getIsurl() {
        return isurl;
    }

    public void setIsurl(String isurl) {
        this.isurl = isurl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(heading);
        parcel.writeString(tagline);
        parcel.writeString(icon);
        parcel.writeString(menuid);
        parcel.writeString(vendorid);
        parcel.writeString(isurl);
        parcel.writeInt(drawableId);
    }
}

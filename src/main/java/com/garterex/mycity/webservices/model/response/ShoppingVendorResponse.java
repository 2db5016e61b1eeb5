/*
 * Describes one vendor listing, with flags such as home delivery, points, featured and
 * subscription kept as strings, and parcels it. writeToParcel writes fifteen strings from vendorid
 * to contactno, the Parcel constructor reads them in that order, and CREATOR exposes that
 * constructor to the platform. ismenu, iswebsite and menuid have getters and setters but are not
 * written, so they come back null after parcelling.
 */
package com.garterex.mycity.webservices.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ShoppingVendorResponse implements Parcelable {
    private String vendorid;

    public String getVendorname() {
        return vendorname;
    }

    public void setVendorname(String vendorname) {
        this.vendorname = vendorname;
    }

    private String vendorname;

    public String getVendoricon() {
        return vendoricon;
    }

    public void setVendoricon(String vendoricon) {
        this.vendoricon = vendoricon;
    }

    public String getIsmenu() {
        return ismenu;
    }

    public void setIsmenu(String ismenu) {
        this.ismenu = ismenu;
    }

    public String getIswebsite() {
        return iswebsite;
    }

    public void setIswebsite(String iswebsite) {
        this.iswebsite = iswebsite;
    }

    public String getMenuid() {
        return menuid;
    }

    public void setMenuid(String menuid) {
        this.menuid = menuid;
    }

    /**
     * The flags and rating are strings rather than booleans or numbers, so callers compare or
     * parse them themselves. The last three names here are outside the parcelled set.
     */
    private String vendoricon,vendorstatus,location,vendormobno,ishomedelivery,isacceptpoints,shopoffer,specialoffer,rating,isfeatured,issubscribe,address,contactno,ismenu,iswebsite,menuid;

    public String getVendorstatus() {
        return vendorstatus;
    }

    public void setVendorstatus(String vendorstatus) {
        this.vendorstatus = vendorstatus;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getVendormobno() {
        return vendormobno;
    }

    public void setVendormobno(String vendormobno) {
        this.vendormobno = vendormobno;
    }

    public String getIshomedelivery() {
        return ishomedelivery;
    }

    public void setIshomedelivery(String ishomedelivery) {
        this.ishomedelivery = ishomedelivery;
    }

    public String getIsacceptpoints() {
        return isacceptpoints;
    }

    public void setIsacceptpoints(String isacceptpoints) {
        this.isacceptpoints = isacceptpoints;
    }

    public String getShopoffer() {
        return shopoffer;
    }

    public void setShopoffer(String shopoffer) {
        this.shopoffer = shopoffer;
    }

    public String getSpecialoffer() {
        return specialoffer;
    }

    public void setSpecialoffer(String specialoffer) {
        this.specialoffer = specialoffer;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getIsfeatured() {
        return isfeatured;
    }

    public void setIsfeatured(String isfeatured) {
        this.isfeatured = isfeatured;
    }

    public String getIssubscribe() {
        return issubscribe;
    }

    public void setIssubscribe(String issubscribe) {
        this.issubscribe = issubscribe;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContactno() {
        return contactno;
    }

    public void setContactno(String contactno) {
        this.contactno = contactno;
    }

    /**
     * For code that fills the object through setters; every field starts null.
     */
    public ShoppingVendorResponse(){

    }
    /**
     * A Parcel has no field names, so reads follow writeToParcel position by position, with
     * vendorid first and contactno fifteenth. Adding a read for ismenu here without a matching
     * write would shift every later field.
     */
    public ShoppingVendorResponse(Parcel source){
        vendorid=source.readString();
        vendorname=source.readString();
        vendoricon=source.readString();
        vendorstatus=source.readString();
        location=source.readString();
        vendormobno=source.readString();
        ishomedelivery=source.readString();
        isacceptpoints=source.readString();
        shopoffer=source.readString();
        specialoffer=source.readString();
        rating=source.readString();
        isfeatured=source.readString();
        issubscribe=source.readString();
        address=source.readString();
        contactno=source.readString();
    }
    public String getVendorid() {
        return vendorid;
    }

    public void setVendorid(String vendorid) {
        this.vendorid = vendorid;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this sequence identical to the Parcel constructor; a new field needs a write and a
        // read at the same position.
        dest.writeString(vendorid);
        dest.writeString(vendorname);
        dest.writeString(vendoricon);
        dest.writeString(vendorstatus);
        dest.writeString(location);
        dest.writeString(vendormobno);
        dest.writeString(ishomedelivery);
        dest.writeString(isacceptpoints);
        dest.writeString(shopoffer);
        dest.writeString(specialoffer);
        dest.writeString(rating);
        dest.writeString(isfeatured);
        dest.writeString(issubscribe);
        dest.writeString(address);
        dest.writeString(contactno);
    }

    /**
     * A required static field that the platform looks up by name; newArray returns a null-filled
     * array of the requested size.
     */
    public static final Parcelable.Creator<ShoppingVendorResponse> CREATOR = new Parcelable.Creator<ShoppingVendorResponse>() {

        @Override
        public ShoppingVendorResponse createFromParcel(Parcel source) {
            return new ShoppingVendorResponse(source);
        }

        @Override
        public ShoppingVendorResponse[] newArray(int size) {
            return new ShoppingVendorResponse[size];
        }
    };
}

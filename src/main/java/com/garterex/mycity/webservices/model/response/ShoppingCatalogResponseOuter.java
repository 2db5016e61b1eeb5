/*
 * Bundles a list of catalog entries with the details of one vendor and its location on top of the
 * shared Response base, and parcels them. writeToParcel puts the typed product list first and then
 * eleven strings, and the Parcel constructor reads the list and the strings back in the same
 * sequence. CREATOR wires that constructor into the platform. aboutus and vendoricon have setters
 * but are not parcelled, and the only declared constructor needs a Parcel.
 */
package com.garterex.mycity.webservices.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ShoppingCatalogResponseOuter extends Response implements Parcelable {
    private ArrayList<ShoppingCatalogInnerResponse> productlist;
    private String aboutus;

    public String getAboutus() {
        return aboutus;
    }

    public void setAboutus(String aboutus) {
        this.aboutus = aboutus;
    }

    public String getVendorname() {
        return vendorname;
    }

    public void setVendorname(String vendorname) {
        this.vendorname = vendorname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistrictname() {
        return districtname;
    }

    public void setDistrictname(String districtname) {
        this.districtname = districtname;
    }

    public String getStatename() {
        return statename;
    }

    public void setStatename(String statename) {
        this.statename = statename;
    }

    public String getCountryname() {
        return countryname;
    }

    public void setCountryname(String countryname) {
        this.countryname = countryname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getVendoricon() {
        return vendoricon;
    }

    public void setVendoricon(String vendoricon) {
        this.vendoricon = vendoricon;
    }

    public String getContactperson() {
        return contactperson;
    }

    public void setContactperson(String contactperson) {
        this.contactperson = contactperson;
    }

    public String getContactno() {
        return contactno;
    }

    public void setContactno(String contactno) {
        this.contactno = contactno;
    }

    public String getWebsiteurl() {
        return websiteurl;
    }

    public void setWebsiteurl(String websiteurl) {
        this.websiteurl = websiteurl;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    /**
     * These are plain strings; cod is a string here, unlike the boolean isCod on each entry.
     */
    private String vendorname,address,districtname,statename,countryname,email,vendoricon,
            contactperson,contactno,websiteurl,categoryid,cod;

    public String getCod() {
        return cod;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }



    /**
     * Creates an empty list before readTypedList, because that call fills a list it is given with
     * entries built by ShoppingCatalogInnerResponse.CREATOR rather than returning a new one. Reads
     * must follow writeToParcel exactly: the list first, then vendorname through cod. aboutus and
     * vendoricon stay null in the copy.
     */
    public ShoppingCatalogResponseOuter(Parcel in){
        productlist=new ArrayList<>();
        in.readTypedList(productlist,ShoppingCatalogInnerResponse.CREATOR);
        vendorname=in.readString();
        address=in.readString();
        districtname=in.readString();
        statename=in.readString();
        countryname=in.readString();
        email=in.readString();
        contactperson=in.readString();
        contactno=in.readString();
        websiteurl=in.readString();
        categoryid=in.readString();
        cod=in.readString();
    }

    public ArrayList<ShoppingCatalogInnerResponse> getProductlist() {
        return productlist;
    }

    public void setProductlist(ArrayList<ShoppingCatalogInnerResponse> productlist) {
        this.productlist = productlist;
    }




    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the fields declared in this class are written; nothing from the Response base goes
        // into the parcel. The list goes first, so the Parcel constructor must read it first.
        dest.writeTypedList(productlist);
        dest.writeString(vendorname);
        dest.writeString(address);
        dest.writeString(districtname);
        dest.writeString(statename);
        dest.writeString(countryname);
        dest.writeString(email);
        dest.writeString(contactperson);
        dest.writeString(contactno);
        dest.writeString(websiteurl);
        dest.writeString(categoryid);
        dest.writeString(cod);
    }

    /**
     * Lets the platform rebuild instances through the Parcel constructor, including when this
     * object is nested inside another parcel.
     */
    public static final Parcelable.Creator<ShoppingCatalogResponseOuter> CREATOR=new Parcelable.Creator<ShoppingCatalogResponseOuter>(){

        @Override
        public ShoppingCatalogResponseOuter createFromParcel(Parcel source) {
            return new ShoppingCatalogResponseOuter(source);
        }

        @Override
        public ShoppingCatalogResponseOuter[] newArray(int size) {
            return new ShoppingCatalogResponseOuter[size];
        }
    };
}

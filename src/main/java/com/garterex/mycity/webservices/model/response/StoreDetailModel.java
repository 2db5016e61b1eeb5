/*
 * Holds one store's name, id, logo, tagline, about text and terms, together with a list of
 * GetStoresInnerModel entries, and parcels them. writeToParcel writes the six strings and then the
 * list. The Parcel constructor reads them back in that order and uses GetStoresInnerModel.CREATOR
 * to rebuild each list element.
 */
package com.garterex.mycity.webservices.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class StoreDetailModel implements Parcelable {

    private String store;

    private String storeid;

    private String storelogo;
    private ArrayList<GetStoresInnerModel> cashback;

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public String getAboutus() {
        return aboutus;
    }

    public void setAboutus(String aboutus) {
        this.aboutus = aboutus;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    private String tagline;
    private String aboutus;
    private String terms;

    /**
     * The list is read last because it is written last. A fresh ArrayList is needed because
     * readTypedList fills the list it is given.
     */
    public StoreDetailModel(Parcel source){
        this.store=source.readString();
        this.storeid=source.readString();
        this.storelogo=source.readString();
        this.tagline=source.readString();
        this.aboutus=source.readString();
        this.terms=source.readString();
        this.cashback=new ArrayList<>();
        source.readTypedList(cashback,GetStoresInnerModel.CREATOR);
    }

    public String getStore() {
        return this.store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getStoreid() {
        return this.storeid;
    }

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }

    public String getStorelogo() {
        return this.storelogo;
    }

    public void setStorelogo(String storelogo) {
        this.storelogo = storelogo;
    }

    public ArrayList<GetStoresInnerModel> getCashback() {
        return this.cashback;
    }

    public void setCashback(ArrayList<GetStoresInnerModel> cashback) {
        this.cashback = cashback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(store);
        dest.writeString(storeid);
        dest.writeString(storelogo);
        dest.writeString(tagline);
        dest.writeString(aboutus);
        dest.writeString(terms);
        // The list is written after the strings; moving it would break the read order in the
        // Parcel constructor.
        dest.writeTypedList(cashback);
    }
    /**
     * A static hook the platform uses to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<StoreDetailModel> CREATOR = new Parcelable.Creator<StoreDetailModel>() {

        @Override
        public StoreDetailModel createFromParcel(Parcel source) {
            return new StoreDetailModel(source);
        }

        @Override
        public StoreDetailModel[] newArray(int size) {
            return new StoreDetailModel[size];
        }
    };
}

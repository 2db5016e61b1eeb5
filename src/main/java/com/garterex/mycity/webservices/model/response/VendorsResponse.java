/*
 * Holds a vendor's id, name and substatus as three strings and passes them between Android
 * components as a Parcel, with CREATOR rebuilding instances through the Parcel constructor.
 */
package com.garterex.mycity.webservices.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class VendorsResponse implements Parcelable{
	private String vendorid;
	private String vendorname;
	public String getSubstatus() {
		return substatus;
	}
	public void setSubstatus(String substatus) {
		this.substatus = substatus;
	}
	private String substatus;
	
	public static final Parcelable.Creator<VendorsResponse> CREATOR
    = new Parcelable.Creator<VendorsResponse>() {
		public VendorsResponse createFromParcel(Parcel in) {
		  return new VendorsResponse(in);
		}
		
		public VendorsResponse[] newArray(int size) {
		  return new VendorsResponse[size];
		}
	};
	/**
	 * Reads vendorid, vendorname and substatus in the order writeToParcel writes them, so a new
	 * field must take the same position in both methods. This is the only constructor, so
	 * instances can only be built from a Parcel.
	 */
	public VendorsResponse(Parcel in) {
		this.vendorid = in.readString();
		this.vendorname = in.readString();
		this.substatus = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.vendorid);
		dest.writeString(this.vendorname);
		dest.writeString(this.substatus);
		
	}
	public String getVendorid() {
		return vendorid;
	}
	public void setVendorid(String vendorid) {
		this.vendorid = vendorid;
	}
	public String getVendorname() {
		return vendorname;
	}
	public void setVendorname(String vendorname) {
		this.vendorname = vendorname;
	}
	

}

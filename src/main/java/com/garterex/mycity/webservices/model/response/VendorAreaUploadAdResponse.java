/*
 * Holds one ad record's string fields, status, adType, file path and a long uniqueId, and moves it
 * between Android components as a Parcel. writeToParcel writes all nine fields in a fixed order.
 * The Parcel constructor, reached through CREATOR, reads them back in that same order, so any
 * field change has to be made in both places at the same position.
 */
package com.garterex.mycity.webservices.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class VendorAreaUploadAdResponse implements Parcelable{
	private String adid;
	private String adname;
	private String epoint; 
	private String filetype;
	private String url;
	/**
	 * status starts at 0 and adType at 1 only for objects made by the no-argument constructor; the
	 * Parcel constructor replaces both with the values read.
	 */
	private int status= 0;
	private String filePath;
	private int adType = 1;
	
	private long uniqueId;
	
	public static final Parcelable.Creator<VendorAreaUploadAdResponse> CREATOR
    = new Parcelable.Creator<VendorAreaUploadAdResponse>() {
		public VendorAreaUploadAdResponse createFromParcel(Parcel in) {
		  return new VendorAreaUploadAdResponse(in);
		}
		
		public VendorAreaUploadAdResponse[] newArray(int size) {
		  return new VendorAreaUploadAdResponse[size];
		}
	};
	public VendorAreaUploadAdResponse() {
		
	}
	
	/**
	 * Reads five strings, an int, a string, an int, then a long, exactly as writeToParcel writes
	 * them; reading in any other order would shift every later value into the wrong field.
	 */
	public VendorAreaUploadAdResponse(Parcel in) {
		this.adid = in.readString();
		this.adname = in.readString();
		this.epoint = in.readString();
		this.filetype = in.readString();
		this.url = in.readString();
		this.status = in.readInt();
		this.filePath = in.readString();
		this.adType = in.readInt();
		this.uniqueId = in.readLong();

	}
	@Override
	public int describeContents() {
		// 0 flags no special contents, such as file descriptors, in this object's parcel.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.adid);
		dest.writeString(this.adname);
		dest.writeString(this.epoint);
		dest.writeString(this.filetype);
		dest.writeString(this.url);
		dest.writeInt(this.status);
		dest.writeString(this.filePath);
		dest.writeInt(this.adType);
		dest.writeLong(this.uniqueId);
	}
	
	
	public String getAdid() {
		return adid;
	}
	public void setAdid(String adid) {
		this.adid = adid;
	}
	public String getAdname() {
		return adname;
	}
	public void setAdname(String adname) {
		this.adname = adname;
	}
	public String getEpoint() {
		return epoint;
	}
	public void setEpoint(String epoint) {
		this.epoint = epoint;
	}
	public String getFiletype() {
		return filetype;
	}
	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public int getAdType() {
		return adType;
	}
	public void setAdType(int adType) {
		this.adType = adType;
	}
	public long getUniqueId() {
		return uniqueId;
	}
	public void setUniqueId(long uniqueId) {
		this.uniqueId = uniqueId;
	}
	
}

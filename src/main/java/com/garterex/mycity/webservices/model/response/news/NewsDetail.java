/*
 * Holds one news item, made of a name, a PDF path, a list of image paths and an earnpoint string,
 * and passes it between Android components as a Parcel. The Parcel constructor, reached through
 * CREATOR, must read the four values in the order writeToParcel writes them.
 */
package com.garterex.mycity.webservices.model.response.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NewsDetail implements Parcelable{
	private String name;
	private String pdfPath;
	private ArrayList<String> imagePaths;
	private String earnpoint;
	
	public static final Parcelable.Creator<NewsDetail> CREATOR
    = new Parcelable.Creator<NewsDetail>() {
		public NewsDetail createFromParcel(Parcel in) {
		  return new NewsDetail(in);
		}
		
		public NewsDetail[] newArray(int size) {
		  return new NewsDetail[size];
		}
	};
	
	public NewsDetail(Parcel in) {
		name = in.readString();
		pdfPath = in.readString();
		// Reads back the length-prefixed list that writeStringList wrote; a list written as null
		// comes back as null, not as an empty list.
		imagePaths = in.createStringArrayList();
		earnpoint = in.readString();
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(name);
		dest.writeString(pdfPath);
		// the list is written with its size so the reading side knows how many paths follow
		dest.writeStringList(imagePaths);
		dest.writeString(earnpoint);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPdfPath() {
		return pdfPath;
	}

	public void setPdfPath(String pdfPath) {
		this.pdfPath = pdfPath;
	}

	public ArrayList<String> getImagePaths() {
		// Returns the stored list itself, so changes the caller makes show up in this object.
		return imagePaths;
	}

	public void setImagePaths(ArrayList<String> imagePaths) {
		this.imagePaths = imagePaths;
	}

	public String getEarnpoint() {
		return earnpoint;
	}

	public void setEarnpoint(String earnpoint) {
		this.earnpoint = earnpoint;
	}

}

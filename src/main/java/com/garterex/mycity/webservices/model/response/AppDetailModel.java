/*
 * Holds one app entry as seven strings and makes it Parcelable, so it can be passed inside an
 * Android Parcel, for example as an element of AppModel's typed list. The Parcel constructor and
 * writeToParcel must handle the fields in the same sequence: app, applogo, offerid, rating,
 * aboutus, terms, cashback. That sequence differs from the declaration order, so a new field has
 * to be added at the same position in both methods. CREATOR rebuilds each instance by calling the
 * Parcel constructor.
 */
package com.garterex.mycity.webservices.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class AppDetailModel implements Parcelable
{
	private String app;
	private String offerid;
	private String applogo;
	private String aboutus;
	private String terms;
	private String cashback;
	private String rating;
	
	
	/**
	 * Reads strings by position, because a Parcel stores no field names; swapping two reads would
	 * put, for example, the logo value into offerid without any error.
	 */
	public AppDetailModel(Parcel in)
	{
		app = in.readString();
		applogo = in.readString();
		offerid = in.readString();
		rating = in.readString();
		aboutus = in.readString();
		terms = in.readString();
		cashback = in.readString();
	}
	/** * @return the app */
	public String getApp()
	{
		return app;
	}
	/** * @return the offerid */
	public String getOfferid()
	{
		return offerid;
	}
	/** * @return the applogo */
	public String getApplogo()
	{
		return applogo;
	}
	/** * @return the aboutus */
	public String getAboutus()
	{
		return aboutus;
	}
	/** * @return the terms */
	public String getTerms()
	{
		return terms;
	}
	/** * @return the cashback */
	public String getCashback()
	{
		return cashback;
	}
	/** * @return the rating */
	public String getRating()
	{
		return rating;
	}
	public void setApp(String app)
	{
		this.app = app;
	}
    public void setOfferid(String offerid)
	{
		this.offerid = offerid;
	}
    public void setApplogo(String applogo)
	{
		this.applogo = applogo;
	}
    public void setAboutus(String aboutus)
	{
		this.aboutus = aboutus;
	}
    public void setTerms(String terms)
	{
		this.terms = terms;
	}
    public void setCashback(String cashback)
	{
		this.cashback = cashback;
	}
    public void setRating(String rating)
	{
		this.rating = rating;
	}
	@Override
	public int describeContents()
	{
		return 0;
	}
	/**
	 * Parcelable lookups need this public static field; readTypedList calls createFromParcel for
	 * each element, and newArray allocates arrays of the right type.
	 */
	public static final Creator<AppDetailModel> CREATOR = new Creator<AppDetailModel>(){
		public AppDetailModel createFromParcel(Parcel in)
		{
			return new AppDetailModel(in);
		}
		public AppDetailModel[] newArray(int size)
		{
			return new AppDetailModel[size];
		}
	};
	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Same order as read in the Parcel constructor
		dest.writeString(app);
		dest.writeString(applogo);
		dest.writeString(offerid);
		dest.writeString(rating);
		dest.writeString(aboutus);
		dest.writeString(terms);
		dest.writeString(cashback);
	}
}

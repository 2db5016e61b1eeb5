package com.garterex.mycity.webservices.model.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable offer entry. There is no no-argument constructor, so it is built only from a Parcel.
 */
public class GetStoresInnerModel implements Parcelable {
	private String offer;
	private String category;
	private String offertxt;
	/**
	 * validity and discount stay Strings, and nothing here parses a date or a number.
	 */
	private String validity;
	private String discount;

	/**
	 * The order offer, category, offertxt, validity, discount must stay identical to
	 * writeToParcel. The getters and setters follow a different order, which has no effect.
	 */
	public GetStoresInnerModel(Parcel in) {
		offer = in.readString();
		category = in.readString();
		offertxt = in.readString();
		validity = in.readString();
		discount = in.readString();		
	}

	public static final Creator<GetStoresInnerModel> CREATOR = new Creator<GetStoresInnerModel>(){
		public GetStoresInnerModel createFromParcel(Parcel in)
		{
			return new GetStoresInnerModel(in);
		}
		public GetStoresInnerModel[] newArray(int size)
		{
			return new GetStoresInnerModel[size];
		}
	};

	/** * @return the offer */
	public String getOffer()
	{
		return offer;
	}

	/** * @return the category */
	public String getCategory()
	{
		return category;
	}

	/** * @return the validity */
	public String getValidity()
	{
		return validity;
	}

	/** * @return the discount */
	public String getDiscount()
	{
		return discount;
	}

	/** * @param offer the offer to set */
	public void setOffer(String offer) {
		this.offer = offer;
	}

	/** * @param category the category to set */
	public void setCategory(String category) {
		this.category = category;
	}

	/** * @param validity the validity to set */
	public void setValidity(String validity) {
		this.validity = validity;
	}

	/** * @param discount the discount to set */
	public void setDiscount(String discount) {
		this.discount = discount;
	}


	/** * @return the offertxt */
	public String getOffertxt()
	{
		return offertxt;
	}

	/** * @param offertxt the offertxt to set */
	public void setOffertxt(String offertxt) {
		this.offertxt = offertxt;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(offer);
		dest.writeString(category);
		dest.writeString(offertxt);
		dest.writeString(validity);
		dest.writeString(discount);
	}
}

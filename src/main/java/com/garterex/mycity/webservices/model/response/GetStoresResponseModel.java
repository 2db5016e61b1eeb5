package com.garterex.mycity.webservices.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GetStoresResponseModel extends Response {

	private ArrayList<StoreModel> stores;
	/**
	 * Both overrides only delegate to Response, so behaviour matches the inherited methods.
	 */
	@Override
	public String getResponse() {
		return super.getResponse();
	}

	/** * @return the stores */
	public ArrayList<StoreModel> getStores()
	{
		return stores;
	}

	@Override
	public void setResponse(String response) {
		super.setResponse(response);
	}

	/** * @param stores the stores to set */
	public void setStores(ArrayList<StoreModel> stores) {
		this.stores = stores;
	}

	/**
	 * Static nested class, so a StoreModel holds no reference to an enclosing
	 * GetStoresResponseModel.
	 */
	public static class StoreModel implements Parcelable{
		
		private String tagname;
		private ArrayList<StoreDetailModel> data;
		
		/**
		 * Reads tagname, then the StoreDetailModel list through its CREATOR, in the order
		 * writeToParcel writes them.
		 */
		public StoreModel(Parcel in) {
			super();
			tagname = in.readString();
			// readTypedList fills an existing list
			data = new ArrayList<>();
			in.readTypedList(data, StoreDetailModel.CREATOR);
		}
		
		/** * @return the tagname */
		public String getTagname() 
		{
			return tagname;
		}
		
		/** * @return the data */
		public ArrayList<StoreDetailModel> getData() 
		{
			return data;
		}
		
		/** * @param tagname the tagname to set */
		public void setTagname(String tagname) {
			this.tagname = tagname;
		}
		
		/** * @param data the data to set */
		public void setData(ArrayList<StoreDetailModel> data) {
			this.data = data;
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
			dest.writeString(tagname);
			dest.writeTypedList(data);
		}

		public static final Parcelable.Creator<StoreModel> CREATOR = new Parcelable.Creator<StoreModel>(){
			public StoreModel createFromParcel(Parcel in)
			{
				return new StoreModel(in);
			}
			public StoreModel[] newArray(int size)
			{
				return new StoreModel[size];
			}
		};

	}
}

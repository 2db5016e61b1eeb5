package com.garterex.mycity.webservices.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GetAppsResponseModel extends Response {
	private ArrayList<AppModel> apps;
	/** * @return the apps */
	public ArrayList<AppModel> getApps()
	{
		return apps;
	}

	/** * @param apps the apps to set */
	public void setApps(ArrayList<AppModel> apps) {
		this.apps = apps;
	}

	/**
	 * Static nested class, so its Parcelable CREATOR can be static and an
	 * AppModel needs no enclosing GetAppsResponseModel.
	 */
	public static class AppModel implements Parcelable{

		private String tagname;
		private ArrayList<AppDetailModel> data;

		/**
		 * Reads tagname, then the AppDetailModel list, in the order writeToParcel writes them.
		 */
		public AppModel(Parcel in) {
			tagname = in.readString();
			// readTypedList fills an existing list
			data = new ArrayList<>();
			in.readTypedList(data, AppDetailModel.CREATOR);
		}

		/** * @return the tagname */
		public String getTagname()
		{
			return tagname;
		}

		/** * @return the data */
		public ArrayList<AppDetailModel> getData()
		{
			return data;
		}

		/** * @param tagname the tagname to set */
		public void setTagname(String tagname) {
			this.tagname = tagname;
		}

		/** * @param data the data to set */
		public void setData(ArrayList<AppDetailModel> data) {
			this.data = data;
		}

		/* (non-Javadoc)
		 * @see android.os.Parcelable#describeContents()
		 */
		@Override
		public int describeContents() {
			return 0;
		}

		// For the AppModel
		public static final Parcelable.Creator<AppModel> CREATOR = new Parcelable.Creator<AppModel>(){
			public AppModel createFromParcel(Parcel in)
			{
				return new AppModel(in);
			}
			public AppModel[] newArray(int size)
			{
				return new AppModel[size];
			}
		};

		/* (non-Javadoc)
		 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeString(tagname);
			dest.writeTypedList(data);
		}
	}
}

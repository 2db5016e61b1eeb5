/*
 * Shows shopping vendors in a list: a round icon, the name, a colour-coded status and the distance
 * from the user. The constructor reads the user's location once from MyCityApplication through a
 * DashboardActivity cast. The context must therefore be that activity, and later location changes
 * are not picked up. setVendors supplies the data. getView reuses row views through a tagged
 * holder and fills each field from the vendor at that position. The distance line is hidden when
 * no usable location exists.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.transform.CircleTransform;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.util.GeoUtils;
import com.garterex.mycity.util.StringUtils;
import com.garterex.mycity.webservices.model.response.ShoppingVendorResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VendorAdapter extends BaseAdapter {

	static class VendorViewHolder {
		RelativeLayout rootLayout;
		TextView nameText;
		ImageView iconImage;
		TextView locationText;
		TextView statusText;
	}

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<ShoppingVendorResponse> vendors;
	/**
	 * Pixels per dp, used to size icons; at 2.0 the 60 dp icon becomes 120 × 120 px.
	 */
	private final float density;
	private LatLng userLocation;
	
	public VendorAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		userLocation = ((MyCityApplication)((DashboardActivity)context).getApplication()).getCurrentLocation();
		density = this.context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Case-insensitive match of four known statuses; anything else maps to black. It returns a
	 * colour resource id, which the caller resolves with getColor.
	 */
	private int getStatusColor(String status) {
		int color = R.color.black;
		if (status.equalsIgnoreCase("Available")) {
			color = R.color.txt_green;
		} else if (status.equalsIgnoreCase("Busy")) {
			color = R.color.txt_red;
		} else if (status.equalsIgnoreCase("Appointment")) {
			color = R.color.gray;
		} else if (status.equalsIgnoreCase("Emergency Only")) {
			color = R.color.txt_blue;
		}
		return color;
	}

	public void setVendors(ArrayList<ShoppingVendorResponse> vendors) {
		this.vendors = vendors;
	}

	@Override
	public int getCount() {
		return vendors == null ? 0 : vendors.size();
	}

	@Override
	public Object getItem(int position) {
		return vendors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VendorViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_shopping_vendor, null);
			viewHolder = new VendorViewHolder();
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.txvVendorName);
			viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.imgVendorIcon);
			viewHolder.locationText = (TextView) convertView.findViewById(R.id.txvLocation);
			viewHolder.statusText = (TextView) convertView.findViewById(R.id.txvStatus);
			viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rltRootVendor);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (VendorViewHolder) convertView.getTag();
		}

		String url=vendors.get(position).getVendoricon();
		// With no icon URL the default drawable is set directly. Otherwise Picasso loads a 60 dp
		// square, center-cropped and made circular, with the default drawable as placeholder.
		if(StringUtils.isEmpty(url)){
			viewHolder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_image));
		}else{
			Picasso.with(context).load(url)
					.resize((int) (60 * density), (int) (60 * density))
					.centerCrop().placeholder(R.drawable.default_image)
					.transform(new CircleTransform()).into(viewHolder.iconImage);
		}
		
		viewHolder.nameText.setText(vendors.get(position).getVendorname());
		viewHolder.statusText.setText(vendors.get(position).getVendorstatus());
		viewHolder.statusText.setTextColor(context.getResources().getColor(getStatusColor(vendors.get(position).getVendorstatus())));
		// The distance shows only when the vendor has a non-empty location and the user's latitude
		// is not exactly 0.
		if (vendors.get(position).getLocation() != null && !vendors.get(position).getLocation().equals("") && userLocation.latitude != 0) {
			// The location is expected as "lat,lng", e.g. "12.97,77.59"; the float distance is
			// printed as-is followed by " Km".
			String locArr[] =vendors.get(position).getLocation().split(",");
			viewHolder.locationText.setVisibility(View.VISIBLE);
			float distanceInKm = GeoUtils.distanceInKm((float)userLocation.latitude, (float)userLocation.longitude, Float.parseFloat(locArr[0]), Float.parseFloat(locArr[1]));
			viewHolder.locationText.setText(distanceInKm+" Km");
		}else{
			viewHolder.locationText.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
}

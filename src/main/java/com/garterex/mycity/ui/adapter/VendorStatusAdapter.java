/*
 * Lists vendor names with their status text, coloured by getStatusColor. That method maps
 * Available, Busy, Appointment and Emergency Only, ignoring case, to green, red, gray and blue
 * resources, and any other status to black. setStatuses supplies the data; a null list gives a
 * count of zero. getView inflates each row once, keeps its two TextViews in a holder stored as the
 * view tag, and reuses it for recycled rows.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.webservices.model.response.StatusVendorInnerResponse;

import java.util.ArrayList;

public class VendorStatusAdapter extends BaseAdapter {

	static class StatusViewHolder {
		TextView nameText;
		TextView statusText;
	}

	private ArrayList<StatusVendorInnerResponse> statuses;
	private LayoutInflater inflater;
	
	public VendorStatusAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private int getStatusColor(String status) {
		// Returns a resource id, not a colour value; getView resolves it through the row's
		// context.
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

	public void setStatuses(ArrayList<StatusVendorInnerResponse> statuses) {
		this.statuses = statuses;
	}

	@Override
	public int getCount() {
		return statuses == null ? 0 : statuses.size();
	}

	@Override
	public Object getItem(int position) {
		return statuses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		StatusViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_status, null);
			viewHolder = new StatusViewHolder();
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.txvUserName);
			viewHolder.statusText = (TextView) convertView.findViewById(R.id.txvUserStatus);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (StatusViewHolder) convertView.getTag();
		}

		viewHolder.nameText.setText(statuses.get(position).getVendorNm());
		viewHolder.statusText.setText(statuses.get(position).getVendorStatus());
		// The colour is resolved from the row view's own context, because this adapter keeps no
		// Context field.
		viewHolder.statusText.setTextColor(convertView.getContext().getResources().getColor(getStatusColor(statuses.get(position).getVendorStatus())));

		return convertView;
	}
}

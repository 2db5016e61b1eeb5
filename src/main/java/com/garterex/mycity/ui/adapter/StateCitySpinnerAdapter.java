/*
 * Supplies plain strings to a spinner. setItems replaces the list, and a null list counts as zero
 * entries. getItem returns null instead of throwing on a bad position or missing list. getView
 * inflates a row once and keeps its TextView in a holder stored as the view tag. Later calls reuse
 * that holder, and errors while setting text are logged. The drop-down rows come from getView as
 * well, since BaseAdapter's default getDropDownView delegates to it.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.garterex.mycity.R;

import java.util.ArrayList;

public class StateCitySpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

	class SpinnerViewHolder {
		TextView valueText;
	}

	private final String TAG = "StateCitySpinnerAdapter";
	private ArrayList<String> items;
	private LayoutInflater inflater;

	public StateCitySpinnerAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItems(ArrayList<String> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		try {
			// Any exception, such as an out-of-range index, is swallowed and null returned.
			object = items.get(position);
		} catch (Exception e) {
		}

		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpinnerViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_result_spinner_row, null);
			viewHolder = new SpinnerViewHolder();
			viewHolder.valueText = (TextView) convertView.findViewById(R.id.itemValueTxt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SpinnerViewHolder) convertView.getTag();
		}

		try {
			// A failure here is logged with the position, and the row keeps its previous text.
			viewHolder.valueText.setText(items.get(position));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getView(" + position + ")", e);
		}

		return convertView;
	}
}

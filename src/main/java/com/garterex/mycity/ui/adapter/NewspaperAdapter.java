/*
 * Lists newspapers as numbered names, each with a label that opens that paper's images in the
 * DashboardActivity image viewer. The list comes from setNewsList and is empty until then. The
 * context must be a DashboardActivity for the label click to work.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.webservices.model.response.news.NewsDetail;

import java.util.ArrayList;

public class NewspaperAdapter extends BaseAdapter {

	private Context context;
	ArrayList<NewsDetail> newsList;
	private LayoutInflater inflater;

	public NewspaperAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Stores the list reference only and does not notify the list view.
	 */
	public void setNewsList(ArrayList<NewsDetail> newsList) {
		this.newsList = newsList;
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the list view asks for no rows before setNewsList is
		// called.
		return newsList == null ? 0 : newsList.size();
	}

	@Override
	public Object getItem(int position) {

		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Row ids are plain positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		/* Set holder pattern for listView here */
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.list_item_newspapers, null);

			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.txvNewsName);

			viewHolder.imageLabel = (TextView) convertView
					.findViewById(R.id.txvImage);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Log.e("Adapter", "NewsPaperName " + position + ". "
				+ newsList.get(position).getName());

		// Numbering is one-based: position 0 with name N shows "1. N".
		viewHolder.nameView.setText((position + 1) + ". "
				+ newsList.get(position).getName());

		// A new listener is set on every bind, so a recycled row opens the images of the item now
		// at this position.
		viewHolder.imageLabel
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((DashboardActivity) context).openImageViewer(
								newsList.get(position).getImagePaths(), -1);
					}
				});

		return convertView;
	}

	/**
	 * Caches the row's two text views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {

		TextView nameView;
		TextView imageLabel;
	}
}

/*
 * Shows a fixed list of shopping categories, pairing each drawable ID in icons with the title at
 * the same index. getView reuses recycled rows through a tag-held view holder.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garterex.mycity.R;

public class ShoppingDirectoryAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private int[] icons;
	private String[] titles;

	public ShoppingDirectoryAdapter(Context context, int[] iconIds, String[] titles) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.icons = iconIds;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		// The row count comes from icons alone, so titles must be at least as long or getView
		// throws for the extra rows.
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's drawable resource ID as a boxed Integer, not the title.
		return icons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShoppingDirectoryViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_shopping_directory, null);
			holder = new ShoppingDirectoryViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.imageViewShoppingCategory);
			holder.title = (TextView) convertView.findViewById(R.id.txvshoppingCategory);
			// Storing the holder on the tag lets recycled rows skip the findViewById calls.
			convertView.setTag(holder);
		} else {
			holder = (ShoppingDirectoryViewHolder) convertView.getTag();
		}
		holder.icon.setImageDrawable(context.getResources().getDrawable(icons[position]));
		holder.title.setText(titles[position]);
		return convertView;
	}

	class ShoppingDirectoryViewHolder {
		ImageView icon;
		TextView title;
	}
}

/*
 * Shows a RecyclerView row for each string in items, passing the string to
 * MediaFileUtils.loadCapturedImage and displaying the returned bitmap. It reuses the productimage
 * layout and its view IDs from the single-image adapter. setItems only stores the list, so the
 * view updates after the adapter is notified. A null list counts as empty.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garterex.mycity.R;
import com.garterex.mycity.util.MediaFileUtils;

import java.util.ArrayList;

public class StringListAdapter extends RecyclerView.Adapter {

	private Context context;
	private Fragment fragment;
	private ArrayList<String> items;
	private String[] labels = {"One", "Two", "Three", "Four", "Five", "Six", "Seven"};

	public StringListAdapter(Context context, Fragment fragment) {
		this.context = context;
		this.fragment = fragment;
	}

	public void setItems(ArrayList<String> items) {
		this.items = items;
	}

	@Override
	public int getItemCount() {
		// A null list yields zero rows, so bindItem is then never called.
		return items == null ? 0 : items.size();
	}

	public ItemViewHolder inflateHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.productimage, parent, false);
		return new ItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((ItemViewHolder) holder, position);
	}

	public void bindItem(ItemViewHolder holder, int position) {
		// The row container is made visible only when a list is held. Rows exist only in that
		// case, so every bound row is shown.
		if (items != null) holder.parentLayout.setVisibility(View.VISIBLE);
		// Loads the bitmap on each bind, so scrolling a row back into view reloads its image.
		holder.productImage.setImageBitmap(MediaFileUtils.loadCapturedImage(items.get(position)));
		holder.removeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateHolder(parent, viewType);
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Fields match the productimage layout's IDs, the same ones ProductImageAdapter uses.
		 */
		ImageView productImage, removeButton;
		FrameLayout parentLayout;

		public ItemViewHolder(View view) {
			super(view);
			productImage = (ImageView) view.findViewById(R.id.imgProduct);
			removeButton = (ImageView) view.findViewById(R.id.imgRemove);
			parentLayout = (FrameLayout) view.findViewById(R.id.lyrParent);
		}
	}
}

/*
 * Shows at most one chosen post image in a RecyclerView, with a remove button that clears it.
 * setImage only stores the reference, so the list redraws only after the adapter is notified. Once
 * an image is held, getItemCount reports one row, onCreateViewHolder inflates the productimage
 * layout and onBindViewHolder shows the image's bitmap. Tapping remove drops the held image and
 * passes null back to the fragment, which must be a ClassifiedPostFragment for that cast to
 * succeed.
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
import com.garterex.mycity.ui.fragment.ClassifiedPostFragment;
import com.garterex.mycity.webservices.model.response.PostImage;

public class ProductImageAdapter extends RecyclerView.Adapter {
	
	private Context context;
	private Fragment fragment;
	/**
	 * The single image on show; null means the list is empty.
	 */
	private PostImage image;
	
	public ProductImageAdapter(Context context, Fragment fragment) {
		this.context = context;
		this.fragment = fragment;
	}
	
	@Override
	public int getItemCount() {
		// Zero rows with no image, otherwise exactly one, so position never selects data.
		return image == null ? 0 : 1;
	}
	
	public ImageViewHolder inflateHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.productimage, parent, false);
		return new ImageViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindImage((ImageViewHolder)holder, position);
	}
	
	public void bindImage(ImageViewHolder holder, int position) {
		// The layout may start hidden, so it is made visible whenever an image is held.
		if (image != null) holder.parentLayout.setVisibility(View.VISIBLE);
		holder.productImage.setImageBitmap(image.getBitmap());
		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the adapter's own reference first, so getItemCount drops to zero on the
				// next refresh, then reports null to the fragment passed to the constructor.
				image = null;
				((ClassifiedPostFragment)fragment).setPostImage(image);
			}
		});
	}
	
	public void setImage(PostImage image) {
		this.image = image;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateHolder(parent, viewType);
	}
	
	public static class ImageViewHolder extends RecyclerView.ViewHolder {
		ImageView productImage, removeButton;
		FrameLayout parentLayout;
		
		public ImageViewHolder(View view) {
			super(view);
			productImage = (ImageView)view.findViewById(R.id.imgProduct);
			removeButton = (ImageView)view.findViewById(R.id.imgRemove);
			parentLayout = (FrameLayout)view.findViewById(R.id.lyrParent);
		}
	}
}

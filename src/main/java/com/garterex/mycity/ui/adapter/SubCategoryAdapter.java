/*
 * Shows classified sub-categories as rows, each with a title and an image loaded from the entry's
 * URL. The image loader is not fetched in the constructor. It is fetched when a row is first
 * inflated, before the bind that uses it. The sub-category list is kept by reference from the
 * setter, and a null list gives an empty adapter.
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
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.imageloader.ImageLoader;
import com.garterex.mycity.webservices.model.response.ClassifiedSubCategoryResponse;

import java.util.ArrayList;

public class SubCategoryAdapter extends BaseAdapter{

	private ArrayList<ClassifiedSubCategoryResponse> subCategories;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	
	/**
	 * constructor
	 * @param context
	 */
	public SubCategoryAdapter(Context context) {
		this.context=context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}
	
	
	public void setSubCategories(ArrayList<ClassifiedSubCategoryResponse> subCategories){
		this.subCategories=subCategories;
	}
	
	@Override
	public int getCount() {
		if(subCategories==null){
			return 0;
		}
		return subCategories.size();
	}

	@Override
	public Object getItem(int position) {
		return subCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SubCategoryViewHolder holder;
		if(convertView==null){
			holder=new SubCategoryViewHolder();
			// Inflating with the parent but without attaching it lets the row's XML layout
			// parameters apply inside the list.
			convertView = inflater.inflate(R.layout.classsified_sub_cat_layout,parent,false);
			holder.title=(TextView)convertView.findViewById(R.id.sub_cat_title);
			holder.image=(ImageView)convertView.findViewById(R.id.sub_cat_img);
			// Fetched again each time a new row is inflated; recycled rows use the loader already
			// stored.
			imageLoader=MyCityApplication.getImageLoader(context);
			convertView.setTag(holder);
		}else{
			holder=(SubCategoryViewHolder)convertView.getTag();
		}
		
		// Null or empty URLs are not loaded. A recycled row then has its previous image cleared.
		if(subCategories.get(position).getUrl()!=null && !subCategories.get(position).getUrl().equals("")){
			// Spaces in the URL are encoded before loading, so "cat 1.png" is requested as
			// "cat%201.png".
			imageLoader.displayImage(subCategories.get(position).getUrl().replace(" ", "%20"),holder.image);
		}else{
			holder.image.setImageDrawable(null);
		}
		holder.title.setText(subCategories.get(position).getSubcatname());
		
		return convertView;
	}

	
	class SubCategoryViewHolder{
		TextView title;
		ImageView image;
	}
	
}

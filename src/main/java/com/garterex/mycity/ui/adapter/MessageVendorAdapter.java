/*
 * Turns a list of vendors for message composition into rows that show each vendor's name and icon,
 * for use in a list or a spinner. Icons are fetched from the vendor's URL through the
 * application's image loader. A bundled default image shows while the icon loads and is used
 * directly when the URL is empty.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.imageloader.ImageLoader;
import com.garterex.mycity.webservices.model.response.MessageComposeVendorListResponse;

import java.util.ArrayList;

public class MessageVendorAdapter extends BaseAdapter implements SpinnerAdapter{

	private Context context;
	private LayoutInflater inflater;	
	private ArrayList<MessageComposeVendorListResponse> vendors;
	private ImageLoader imageLoader;
	
	private String[] actionOptions = {"Edit","Delete"};
	
	public MessageVendorAdapter(Context context){
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = MyCityApplication.getImageLoader(context);
	}
	
	
	/**
	 * Kept by reference, so the caller must notify the adapter after replacing or changing the
	 * list.
	 */
	public void setVendors(ArrayList<MessageComposeVendorListResponse> vendors){
		this.vendors = vendors;
	}
	
	@Override
	public int getCount() {
		if(vendors == null){
			return 0;
		}
		return vendors.size();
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
	public View getView(final int position,  View convertView, ViewGroup parent) {
		
		MessageVendorViewHolder  holder;
		
		// Views are found once per inflated row and cached in its tag, so recycled rows skip the
		// lookups.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_item_msg_vendor, null);
			holder   = new MessageVendorViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.txvVendorName);
			holder.icon = (ImageView)convertView.findViewById(R.id.imgVendorIcon);
			holder.root = (RelativeLayout)convertView.findViewById(R.id.lyrRoot);
			convertView.setTag(holder);
		}else{
			holder = (MessageVendorViewHolder) convertView.getTag();
		}
		
		
		String imgUrl=vendors.get(position).getVendoricon();
		// An empty URL skips the loader and sets the default image directly. The URL must be
		// non-null, since equals is called on it.
		if(imgUrl.equals("")){
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.default_image));
		}else{
			// The default is set on the loader before each request, so this icon shows it until
			// the image arrives.
			imageLoader.setDefaultImage(R.drawable.default_image);
			imageLoader.displayImage(imgUrl, holder.icon);
		}
		holder.name.setText(vendors.get(position).getVendorname());
		
		return convertView; 
	}
	
	
	
	
	class MessageVendorViewHolder{
		TextView name;
		ImageView icon;
		RelativeLayout root;
	}
	
}

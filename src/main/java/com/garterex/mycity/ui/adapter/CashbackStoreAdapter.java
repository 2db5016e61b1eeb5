/*
 * Feeds a list with rows from one layout in one of two modes chosen at construction. Label mode
 * shows only a text from the labels list and hides the bottom section; any other mode shows offer
 * text, validity and discount from the offers list. Both lists come in through the setters and are
 * kept by reference. The row count follows the offers list whenever it is set, so offers should
 * stay null when labels are meant to drive the rows.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.imageloader.ImageLoader;
import com.garterex.mycity.webservices.model.response.GetStoresInnerModel;

import java.util.ArrayList;

public class CashbackStoreAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<String> labels;
	private ImageLoader imageLoader;
	private ArrayList<GetStoresInnerModel> offers;
	private int mode;
	/**
	 * Mode values compared against the constructor's mode. Only modeLabel is tested, so any value
	 * other than 1 binds offers.
	 */
	int modeOffer=0,modeLabel=1;
	
	public CashbackStoreAdapter(Context context,int mode){
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MyCityApplication application = (MyCityApplication) context.getApplicationContext();
		imageLoader = MyCityApplication.getImageLoader(context);
		this.mode = mode;
	}
	
	
	public void setOffers(ArrayList<GetStoresInnerModel> offers){
		this.offers = offers;
	}

	public void setLabels(ArrayList<String> labels){
		this.labels = labels;
	}
	
	/**
	 * Offers win over labels whatever the mode. With 3 offers and 5 labels set, the count is 3;
	 * with neither set, it is 0.
	 */
	@Override
	public int getCount() {
		int size = 0;
		if(offers != null){
			if(offers != null){
				size = offers.size();
			}
		}else{
			if(labels != null){
				size = labels.size();
			}
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return offers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position,  View convertView, ViewGroup parent) {
		
		CashbackViewHolder  holder;
		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_item_cashback_shopnearn, null);
			holder   = new CashbackViewHolder();
			holder.bottomLayout = (LinearLayout)convertView.findViewById(R.id.layout_bottom);
			holder.discountText = (TextView)convertView.findViewById(R.id.txvprcnt);
			holder.detailText = (TextView)convertView.findViewById(R.id.txvdetail_cashback);
			holder.validityText = (TextView)convertView.findViewById(R.id.txvValidity);
			convertView.setTag(holder);
		}else{
			holder = (CashbackViewHolder) convertView.getTag();
		}
		
		// Any failure while binding, such as no list for the current mode, is logged, and the row
		// is returned with whatever text it last held.
		try{
			if(mode == modeLabel){
				holder.bottomLayout.setVisibility(View.GONE);
				holder.detailText.setText(labels.get(position));
			}else{
				holder.bottomLayout.setVisibility(View.VISIBLE);
				holder.detailText.setText(offers.get(position).getOffertxt());
				holder.validityText.setText(offers.get(position).getValidity());
				holder.discountText.setText(offers.get(position).getDiscount());
			}
		}catch(Exception e){
			Log.e("CashbackStoreAdapter", "Failed to bind row " + position, e);
		}
		
		return convertView; 
	}

	class CashbackViewHolder{
		TextView detailText,validityText,discountText;
		LinearLayout bottomLayout;
	}
}

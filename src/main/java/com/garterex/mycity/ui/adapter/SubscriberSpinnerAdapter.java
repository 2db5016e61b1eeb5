/*
 * Fills a spinner with message recipients, each row showing a user name and user ID. Only getView
 * is overridden, so BaseAdapter's getDropDownView reuses the same row for the open dropdown list.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.webservices.model.response.MsgRecipientsListResponse;

import java.util.ArrayList;

public class SubscriberSpinnerAdapter extends BaseAdapter implements
		SpinnerAdapter {

	private LayoutInflater inflater;

	private ArrayList<MsgRecipientsListResponse> recipients;

	public SubscriberSpinnerAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Stores the list reference only and does not notify the spinner.
	 */
	public void setRecipients(ArrayList<MsgRecipientsListResponse> recipients) {
		this.recipients = recipients;
	}

	@Override
	public int getCount() {
		// A null list counts as empty until setRecipients is called.
		return recipients == null ? 0 : recipients.size();
	}

	@Override
	public Object getItem(int position) {
		return recipients.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a selection is identified by index.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		/* Set holder pattern for listView here */
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spinner_row_subscribers,
					null);

			viewHolder = new ViewHolder();
			viewHolder.subscriberName = (TextView) convertView
					.findViewById(R.id.txvSubscriberName);
			viewHolder.subscriberNumber = (TextView) convertView
					.findViewById(R.id.txvSubscriberNumber);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.subscriberName.setText(recipients.get(position).getUsername());
		// A user ID of "-1" shows an empty number field. The field is cleared explicitly because
		// the row may be recycled from one that showed a number.
		if(! recipients.get(position).getUserid().equals("-1")){
			viewHolder.subscriberNumber.setText(recipients.get(position).getUserid());
		}else{
			viewHolder.subscriberNumber.setText("");
		}
		

		return convertView;
	}

	/**
	 * Caches the name and number views of a spinner row.
	 */
	class ViewHolder {
		TextView subscriberName;
		TextView subscriberNumber;

	}

}

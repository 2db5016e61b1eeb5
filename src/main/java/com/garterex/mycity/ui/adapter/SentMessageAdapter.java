/*
 * Lists locally stored sent messages in a ListView, one row per SentMessageModel. Callers hand
 * over the list through setMessages, and getCount treats a null list as empty. getView reuses
 * recycled rows through a tag-held view holder. It fills each row from the model's MsgSendRequest:
 * a decoded description, a type label and icon, the recipient, a formatted creation time and a
 * delivery status derived from the model's sent flag.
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
import com.garterex.mycity.image.ImageLoader;
import com.garterex.mycity.system.db.model.SentMessageModel;
import com.garterex.mycity.webservices.model.request.MsgSendRequest;

import java.net.URLDecoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SentMessageAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	private ArrayList<SentMessageModel> messages;

	public SentMessageAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = MyCityApplication.getImageLoader(context);
	}

	/**
	 * Maps the one-letter type to a label, so "P" gives "Pdf". Only "T" is compared
	 * case-insensitively, and any unknown code falls back to "Text".
	 */
	private String messageTypeName(String msgType) {
		String typeName = "Text";
		if (msgType.equalsIgnoreCase("T"))
			typeName = "Text";
		else if (msgType.equals("P"))
			typeName = "Pdf";
		else if (msgType.equals("V"))
			typeName = "Video";
		else if (msgType.equals("I"))
			typeName = "Image";
		return typeName;
	}

	/**
	 * Text messages and unknown codes get no icon, and the view is set to GONE so it takes no
	 * space. The other three types show their small drawable.
	 */
	private void showTypeIcon(ImageView typeIconView, String msgType) {
		int iconId = 0;
		if (msgType.equals("T"))
			iconId = 0;
		else if (msgType.equals("P"))
			iconId = R.drawable.pdf_small;
		else if (msgType.equals("V"))
			iconId = R.drawable.video_small;
		else if (msgType.equals("I"))
			iconId = R.drawable.image_small;
		
		if (iconId == 0) typeIconView.setVisibility(View.GONE);
		else {
			typeIconView.setVisibility(View.VISIBLE);
			typeIconView.setImageDrawable(context.getResources().getDrawable(iconId));
		}
	}

	/**
	 * Formats epoch milliseconds as weekday, day, month name, year and 12-hour time with AM/PM,
	 * always in English. A new formatter is built per call.
	 */
	private String formatTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy hh:mm:ss a", Locale.ENGLISH);
		Date date = new Date(time);
		return sdf.format(date);
	}

	public void setMessages(ArrayList<SentMessageModel> messages) {
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SentMessageViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_sent_msg, null);
			holder = new SentMessageViewHolder();
			holder.typeIcon = (ImageView) convertView.findViewById(R.id.imgMsgType);
			holder.typeLabel = (TextView) convertView.findViewById(R.id.txvMsgType);
			holder.description = (TextView) convertView.findViewById(R.id.txvMsgDescription);
			holder.sendTo = (TextView) convertView.findViewById(R.id.txvSendTo);
			holder.status = (TextView) convertView.findViewById(R.id.txvStatus);
			holder.time = (TextView) convertView.findViewById(R.id.txvTime);
			
			// The holder rides on the row's tag, so a recycled convertView skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (SentMessageViewHolder) convertView.getTag();
		}
		MsgSendRequest msgSendRequest = messages.get(position).getMsgSendRequest();
		String msg = msgSendRequest.getMsgdesc();
		// Decodes the description as URL-encoded UTF-8, turning "+" into spaces and %XX escapes
		// into characters. If decoding throws, the raw text assigned just above is shown.
		try {
			msg = URLDecoder.decode(msgSendRequest.getMsgdesc(), "UTF-8");
		} catch (Exception e) {e.printStackTrace();}
		holder.description.setText(msg);
		holder.typeLabel.setText(messageTypeName(msgSendRequest.getMsgtype()));
		holder.sendTo.setText("Send to : " + msgSendRequest.getRecipientName());
		holder.time.setText(formatTime(messages.get(position).getCreateTime()));

		// 0 shows "pending" and 2 shows "Failed"; any other value, including 1, shows "Sent".
		int flagId = messages.get(position).getIsFileSent();
		String strFlag = "Sent";
		if (flagId == 0) strFlag = "pending";
		else if (flagId == 2) strFlag = "Failed";
		holder.status.setText(strFlag);
		showTypeIcon(holder.typeIcon, msgSendRequest.getMsgtype());
		return convertView;
	}

	class SentMessageViewHolder {
		ImageView typeIcon;
		TextView typeLabel, description, sendTo, status, time;
	}
}

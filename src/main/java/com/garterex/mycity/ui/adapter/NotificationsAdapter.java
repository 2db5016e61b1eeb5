package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.system.db.model.NotificationsModel;
import com.garterex.mycity.transform.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists notification senders with their icon, name, heading and unread count. The list comes from
 * setNotifications; a null list shows no rows.
 */
public class NotificationsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	private ArrayList<NotificationsModel> notifications;
	private final float density;

	/**
	 * Screen density is read once so getView can turn the 60 dp icon size into pixels.
	 */
	public NotificationsAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.density=this.context.getResources().getDisplayMetrics().density;
	}

	public void setNotifications(ArrayList<NotificationsModel> notifications) {
		this.notifications = notifications;
	}

	@Override
	public int getCount() {
		return notifications == null ? 0 : notifications.size();
	}

	@Override
	public Object getItem(int position) {
		return notifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotificationViewHolder holder;
		// Rows are recycled: a new view is inflated only when none is offered, and its child views
		// are cached in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_notification_senders, null);
			holder = new NotificationViewHolder();
			holder.senderIcon = (ImageView) convertView.findViewById(R.id.imgSenderIcon);
			holder.senderName = (TextView) convertView.findViewById(R.id.txvSenderName);
			holder.heading = (TextView) convertView.findViewById(R.id.txvHeading);
			holder.notifyCount = (TextView) convertView.findViewById(R.id.txvNotifyCount);
			convertView.setTag(holder);
		} else {
			holder = (NotificationViewHolder) convertView.getTag();
		}
		// getSenderIcon must not return null; an empty string falls back to the default image.
		String iconUrl = notifications.get(position).getSenderIcon();
		if (iconUrl.equals("")) {
			holder.senderIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.default_image));
		} else {
			// 60 dp becomes pixels by multiplying by density, e.g. 60 × 2.0 = 120 px at density
			// 2.0.
			Picasso.with(context).load(iconUrl).resize((int)(density*60), (int)(density*60)).centerCrop().placeholder(R.drawable.default_image).transform(new CircleTransform()).into(holder.senderIcon);
		}
		int notificationCount = notifications.get(position).getNotificationCount();
		// Both branches set visibility, so a recycled row never keeps the badge state of an
		// earlier item.
		if (notificationCount == 0) {
			holder.notifyCount.setVisibility(View.GONE);
		} else {
			holder.notifyCount.setVisibility(View.VISIBLE);
			// The count is turned into a String first, because setText(int) would treat the number
			// as a resource id.
			holder.notifyCount.setText(notificationCount + "");
		}
		holder.senderName.setText(notifications.get(position).getSenderName());
		holder.heading.setText(notifications.get(position).getHeading());
		return convertView;
	}

	class NotificationViewHolder {
		ImageView senderIcon;
		TextView senderName, heading, notifyCount;
	}
}

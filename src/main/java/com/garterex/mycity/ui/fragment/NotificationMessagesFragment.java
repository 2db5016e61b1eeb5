/*
 * Shows every stored message from one sender, whose id arrives in the fragment arguments, and lets
 * the user call the sender, delete single messages and watch download progress on visible rows.
 * onCreateView reads the sender's messages from NotificationDao, drops duplicates, then fills the
 * adapter and the header from the first remaining message. The notifications list is shared by
 * display, deletion and progress updates, so positions given to confirmDelete and
 * updateItemProgress index into it. The download receiver is registered only between onResume and
 * onPause.
 */
package com.garterex.mycity.ui.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.image.ImageLoader;
import com.garterex.mycity.system.db.model.NotificationsModel;
import com.garterex.mycity.system.db.tables.NotificationDao;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.NotificationAdapter;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.PermissionHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

public class NotificationMessagesFragment extends Fragment {

	private NotificationDao db;
	private ArrayList<NotificationsModel> senderMessages;
	private ArrayList<NotificationsModel> notifications;
	private NotificationAdapter adapter;
	private String senderId;
	private ListView listView;
	private TextView notifyCountView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_notification_messages,
				container, false);
		listView = (ListView) rootView
				.findViewById(R.id.messageList);
		db = new NotificationDao(getActivity());

		Bundle bundle = getArguments();
		// The arguments must carry this key; NotificationSendersFragment puts the tapped sender's
		// id under it when opening this screen.
		senderId = bundle.getString("extra_sender_id");
		senderMessages = db.getBySender(senderId);
		System.out.println("Print the list size with duplicate elements: "
				+ senderMessages.size());
		// Messages with the same heading and id count as duplicates
		Set uniqueMessages = new TreeSet(new Comparator() {

			@Override
			public int compare(Object object1, Object object2) {
				return compareMessages(
						(NotificationsModel) object1,
						(NotificationsModel) object2);
			}

			int compareMessages(NotificationsModel message1,
					NotificationsModel message2) {
				int flag = message1.getHeading().compareToIgnoreCase(message2.getHeading());
				if (flag == 0) {
					flag = message1.getMsgID().compareToIgnoreCase(message2.getMsgID());
				}
				// When two distinct objects compare equal while the set is being built, their
				// shared message id is marked viewed in the database with the current time, so a
				// duplicate pair changes stored state as a side effect of sorting.
				if (flag == 0 && message1 != message2) {
					long time = System.currentTimeMillis();
					markMessageTime(message1.getMsgID(), time);
				}
				return flag;
			}
		});
		// TreeSet.add leaves an existing equal element in place, so the set holds the first
		// message of each duplicate group in database order.
		uniqueMessages.addAll(senderMessages);
		// The list keeps the database order, newest first; the set only drops the duplicates.
		notifications = new ArrayList<NotificationsModel>(senderMessages);
		// Membership here is tested with the model's equals, not with the comparator above.
		notifications.retainAll(new ArrayList<Object>(uniqueMessages));
		System.out.println("Print the list size after elements: "
				+ notifications.size());

		adapter = new NotificationAdapter(getActivity(), this);
		adapter.setNotifications(notifications);
		listView.setAdapter(adapter);

		TextView senderNameView = (TextView) rootView
				.findViewById(R.id.txvSenderName);
		// The header reads the first message, so the sender must have at least one stored message
		// or get(0) throws.
		senderNameView.setText(notifications.get(0).getSenderName());

		TextView senderIdView = (TextView) rootView
				.findViewById(R.id.txvSenderNum);
		senderIdView.setText(notifications.get(0).getSenderID());
		senderIdView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The call starts only after CALL_PHONE is granted; a refusal does nothing.
				PermissionHelper.getInstance(getActivity())
						.setCallback(new PermissionHelper.PermissionCallback() {
							@Override
							public void onPermissionResult(boolean permitted,
									int requestCode) {
								if (permitted) {
									Intent intent = new Intent(Intent.ACTION_CALL, Uri
											.parse("tel:" + notifications.get(0).getSenderID()));

									NotificationMessagesFragment.this.startActivity(intent);
								}
							}
						})
						.requestPermission(Manifest.permission.CALL_PHONE);
			}
		});

		notifyCountView = (TextView) rootView
				.findViewById(R.id.txvNotifyCount);
		updateNotifyCount(senderId);

		ImageView senderIcon = (ImageView) rootView
				.findViewById(R.id.imgSenderIcon);
		String iconUrl = notifications.get(0).getSenderIcon();
		if (!iconUrl.equals("")) {
			ImageLoader imageLoader = MyCityApplication
					.getImageLoader(getActivity());
			imageLoader.setPlaceholder(R.drawable.person_android);
			imageLoader.displayImage(iconUrl, senderIcon);
		}

		return rootView;
	}

	/**
	 * Only rows on screen have child views, and child indexes start at the first visible row: with
	 * rows 5 to 9 visible, position 7 maps to child 2. Positions off screen, including the
	 * receiver's default of -1, are ignored.
	 */
	protected void updateItemProgress(int position, int progress) {
		ListView listView = this.listView;

		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		if (position >= first && position <= last) {
			View view = listView.getChildAt(position - first);
			updateProgressView(progress, view);
		}
	}

	/**
	 * Below 100 the row shows the percentage text in place of the video image; at 100 or more the
	 * image returns and the text is hidden.
	 */
	private void updateProgressView(int progress, View view) {
		ImageView videoImageView = (ImageView) view.findViewById(R.id.imgVideoImage);
		TextView progressTextView = (TextView) view.findViewById(R.id.txvProgress);
		if (progress < 100) {
			videoImageView.setVisibility(View.GONE);
			progressTextView.setVisibility(View.VISIBLE);
			progressTextView.setText(progress + " %");
		} else {
			videoImageView.setVisibility(View.VISIBLE);
			progressTextView.setVisibility(View.GONE);
		}
	}

	private void refreshList() {
		adapter.setNotifications(notifications);
		adapter.notifyDataSetChanged();

		// Once the last message is deleted, the screen pops itself off the back stack.
		if (notifications.size() == 0) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	public void markMessageTime(String msgId, long time) {
		db.markAsViewed(msgId, time);
	}

	/**
	 * Hides the badge when the DAO reports no unviewed messages for this sender, else shows the
	 * number as text.
	 */
	public void updateNotifyCount(String senderId) {
		int count = db.getUnviewedCountBySender(senderId);
		if (count == 0) {
			notifyCountView.setVisibility(View.GONE);
		} else {
			notifyCountView.setVisibility(View.VISIBLE);
			notifyCountView.setText("" + count);
		}
	}

	public void confirmDelete(int position) { // This is for delete particular
												// message of respective sender
	final int pos=position;
		AlertHelper.showChoiceDialog(getActivity(), new OnStringSelectedListener() {
			
			@Override
			public void onStringSelected(String option) {
				if (option.equals("Yes")) {
					
					// The message id is read from the list before its entry is removed, and the
					// database row goes first; the list, the activity badge and the unviewed count
					// are refreshed afterwards in that order.
					db.deleteByMsgId(notifications.get(pos).getMsgID());
					notifications.remove(pos);
					Log.i("SelectPositionDelete", "position: " +pos);
					refreshList();
					((DashboardActivity) getActivity()).updateNotificationBadge();
					updateNotifyCount(senderId);
				}
			}
		}, "Warning", "Are you sure to delete this message", "Yes", "No");
	}

	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// A broadcast without POSITION yields -1, which updateItemProgress ignores; one
			// without PROGRESS yields 0.
			int position = intent.getIntExtra("POSITION", -1);
			int progress = intent.getIntExtra("PROGRESS", 0);
			updateItemProgress(position, progress);
			Log.e("FileDownloadTest", "Position : "+position + " Progress : "+progress);
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Receives only local broadcasts with the DOWNLOAD_SERVICE action, and only while the
		// fragment is resumed, so progress sent while paused is never drawn.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(downloadReceiver, new IntentFilter("DOWNLOAD_SERVICE"));
	}
}

/*
 * Lists one row per notification sender from NotificationDao's grouped query and routes taps: a
 * tap opens that sender's messages, a long press deletes all of them after confirmation, and the
 * compose button opens a new message screen. senders is the list the adapter shows, so positions
 * from the list view index straight into it.
 */
package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.system.db.model.NotificationsModel;
import com.garterex.mycity.system.db.tables.NotificationDao;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.NotificationsAdapter;
import com.garterex.mycity.util.AlertHelper;

import java.util.ArrayList;

public class NotificationSendersFragment extends Fragment implements
		OnClickListener {

	private ArrayList<NotificationsModel> senders;
	private ListView listView;
	private NotificationsAdapter adapter;
	private TextView emptyView;

	private void refreshList() {
		adapter.setNotifications(senders);
		adapter.notifyDataSetChanged();

		// Switches to the empty message only when the list becomes empty; nothing here switches
		// back, since senders are only ever removed.
		if (senders.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notifications_sender,
				container, false);
		listView = (ListView) view
				.findViewById(R.id.newspapersList);
		emptyView = (TextView) view
				.findViewById(R.id.txvEmptyMessage);
		view.findViewById(R.id.txvCompose).setOnClickListener(this);
		final NotificationDao dao = new NotificationDao(getActivity());
		senders = dao.getGroupedNotifications();
		// The list is shown only when there is at least one sender; otherwise both views keep the
		// visibility they were inflated with.
		if (senders != null && senders.size() > 0) {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		adapter = new NotificationsAdapter(getActivity());
		adapter.setNotifications(senders);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Bundle bundle = new Bundle();
				// The key must match the one NotificationMessagesFragment reads from its
				// arguments.
				bundle.putString("extra_sender_id", senders.get(position)
						.getSenderID());
				((DashboardActivity) getActivity()).setSenderId(senders.get(position).getSenderID());
				((DashboardActivity) getActivity()).showFragment(
						new NotificationMessagesFragment(),
						"tag_notifications_message_fragment", bundle);
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					final int position, long id) {
				AlertHelper.showChoiceDialog(getActivity(),
						new OnStringSelectedListener() {

							@Override
							public void onStringSelected(String option) {
								if (option.equals("Yes")) {
									// The sender id is read before the row is removed from the
									// list; after removal the view refreshes and the activity
									// badge is recomputed.
									dao.deleteBySender(senders.get(position)
											.getSenderID());
									senders.remove(position);
									Log.i("SelectPositionDelete",
											"position: " + position);
									refreshList();
									((DashboardActivity) getActivity())
											.updateNotificationBadge();
								}
							}
						}, "Warning",
						"Are you sure to delete all messages from this sender",
						"Yes", "No");
				// Returning true consumes the long press so the item click listener does not also
				// open the sender.
				return true;
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txvCompose:
			((DashboardActivity) getActivity()).showFragment(
					new MessageComposeFragment(), "tag_message_compose_fragment", null);
			break;
		}
	}

}

/*
 * Binds notification messages to list rows and handles each action a row offers: opening media,
 * replying, sharing, deleting, and claiming or paying earn points. The points string decides how
 * an unviewed message gets viewed. Zero-point messages, and messages with no reference ID, are
 * marked viewed as soon as they are bound. Paid or rewarding messages are marked viewed only after
 * the server accepts a points update. Marking a message viewed stamps the current time, which
 * starts its reply window, and reports to the owning NotificationMessagesFragment and
 * DashboardActivity, so the fragment and context must be of those types.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.imageloader.ImageLoader;
import com.garterex.mycity.service.download.DownloadService;
import com.garterex.mycity.system.db.model.NotificationsModel;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.activity.VideoActivity;
import com.garterex.mycity.ui.fragment.NotificationMessagesFragment;
import com.garterex.mycity.ui.fragment.WebViewFragment;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.util.StringUtils;
import com.garterex.mycity.webservices.model.request.EarnPointDeduct;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter class for Messages. Uses Holder Pattern for handling ListView.
 * 
 */
public class NotificationAdapter extends BaseAdapter {

	/**
	 * Holder of the row most recently bound; getView reassigns it on each call.
	 */
	private ViewHolder holder;
	private Context context;
	/**
	 * Endpoint for points updates, built once in the constructor from the stored city id.
	 */
	private String processUrl;
	private ImageLoader imageLoader;
	private Fragment fragment;
	private ArrayList<NotificationsModel> notifications;
	private LayoutInflater inflater;

	/**
	 * Constructor for {@link NotificationAdapter}. It makes a process url here
	 * for updating earn points.
	 * 
	 * @param context
	 *            Context of mainUI
	 */
	public NotificationAdapter(Context context, Fragment fragment) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = MyCityApplication.getImageLoader(context);
		this.fragment = fragment;
		// The city id is the text that follows "cityId=" in the stored city-state info. If that
		// marker is absent, index 1 does not exist and the constructor throws.
		processUrl = "http://D"
				+ AppPreferences.getCityStateInfo(context).split("cityId=")[1]
				+ ".townportal.example/android/process_new.aspx";
	}

	/**
	 * Works out when the reply window closes and shows the reply icon, the reply box, or neither.
	 * A message that is replied to shows its reply text instead of the icon.
	 */
	private void updateReplyVisibility(NotificationsModel notification,
			ViewHolder viewHolder) {
		long expiryTime = 0L;
		// A validity of "-1" and a message not yet viewed both get an expiry ten seconds ahead, so
		// the check below finds them still open.
		if (notification.getValidity().equals("-1")) {
			expiryTime = System.currentTimeMillis() + 10 * 1000;
		} else {
			/* Time elapsed will be calculated once views time is notified here */
			if (notification.getViewedTime() != -1) {
				// Validity is in seconds: a message viewed at time T with validity "60" expires at
				// T + 60000 ms.
				expiryTime = notification.getViewedTime()
						+ (Integer.parseInt(notification.getValidity()) * 1000);
			} else {
				/* View at present is not viewed. Allow time */
				expiryTime = System.currentTimeMillis() + 10 * 1000;
			}
		}
		/*
		 * Is there validity ? If yes, is it in past? Assign reply icon
		 * accordingly.
		 */
		if (notification.getReply().equals("Y")) {
			// isReplied 0 means no reply has been sent yet and 1 means a reply was sent; any other
			// value hides both the icon and the reply box.
			if (notification.getIsReplied() == 0) {
				if (expiryTime > System.currentTimeMillis()) {
					// INVISIBLE rather than GONE keeps the reply box's space in the layout while
					// the reply icon is offered.
					viewHolder.rootReply.setVisibility(View.INVISIBLE);
					setReplyVisibility(viewHolder, notification, View.VISIBLE);
				} else {
					setReplyVisibility(viewHolder, notification, View.GONE);
					viewHolder.rootReply.setVisibility(View.GONE);
				}
			} else if (notification.getIsReplied() == 1) {
				viewHolder.rootReply.setVisibility(View.VISIBLE);
				setReplyVisibility(viewHolder, notification, View.GONE);

				// An empty reply text leaves nothing to show, so the reply box is hidden again.
				if (!notification.getReplyMessage().equals(""))
					viewHolder.replyMessageView.setText(notification
							.getReplyMessage());
				else
					viewHolder.rootReply.setVisibility(View.GONE);
			} else {
				setReplyVisibility(viewHolder, notification, View.GONE);
				viewHolder.rootReply.setVisibility(View.GONE);
			}
		} else {
			viewHolder.rootReply.setVisibility(View.GONE);
			setReplyVisibility(viewHolder, notification, View.GONE);
		}
	}

	/**
	 * Changes the UI visibility here and reports the message as viewed to the
	 * fragment.
	 */
	private void markViewed(final ViewHolder viewHolder,
			final NotificationsModel notification) {
		// isViewed uses 1 for unviewed and 0 for viewed, matching the top-frame check at the end
		// of getView.
		notification.setIsViewed(0);
		// The time is read once so that the reply window and the time reported to the fragment
		// share one value.
		long viewedTime = System.currentTimeMillis();
		Log.e("Message view time", "" + viewedTime);
		notification.setViewedTime(viewedTime);
		// Reply state is recomputed here because the expiry now depends on the new viewed time.
		updateReplyVisibility(notification, viewHolder);
		((NotificationMessagesFragment) fragment).markMessageTime(
				notification.getMsgID(), viewedTime);
		// Update notification count for this user.
		((NotificationMessagesFragment) fragment)
				.updateNotifyCount(notification.getSenderID());

		((DashboardActivity) context).updateNotificationBadge();

		// Hides the unviewed overlay at once, before the refresh below rebinds the rows.
		viewHolder.rootTopFrame.setVisibility(View.GONE);
		NotificationAdapter.this.notifyDataSetChanged();
	}

	/**
	 * Sets the reply icon and its separator together so the two share one visibility.
	 */
	private void setReplyVisibility(ViewHolder viewHolder,
			NotificationsModel notification, int visibilityFlag) {
		viewHolder.replyIconView.setVisibility(visibilityFlag);
		viewHolder.separatorView.setVisibility(visibilityFlag);
	}

	/**
	 * Posts the points request for a message. When the server answers OK, it marks the message
	 * viewed and moves the displayed balance by points: down when deductPoints is true, up
	 * otherwise. Without a network it shows a dialog instead.
	 */
	private void updatePoints(final ViewHolder viewHolder,
			final NotificationsModel notification, final int points,
			final boolean deductPoints) {

		if (DeviceInfo.isNetworkConnected(context)) {
			LoadingDialog.show("Updating points...", context, false);

			// The task is tagged "AP", the same request type that buildPointsRequest writes into
			// the body.
			JsonPostTask task = new JsonPostTask(context,
					new OnStringPairReadyListener() {

						@Override
						public void onStringPairReady(String one, String two) {

							LoadingDialog.dismiss();
							// Default text, kept when parsing throws or the response is missing,
							// so a toast appears on every outcome.
							String message = "Server error occurred. Please try again later.";
							try {

								Gson gson = new Gson();

								Response response = gson.fromJson(one,
										Response.class);

								// Only an OK response marks the message viewed; any other answer
								// leaves it unviewed so the user can tap again.
								if (response.getResponse().equals("OK")) {
									markViewed(viewHolder, notification);
									// The displayed total is computed from the stored points, e.g.
									// 50 stored and a charge of 10 displays 40.
									if (deductPoints) {
										/* Deduct the points */
										((DashboardActivity) context)
												.updatePointsDisplay(AppPreferences
														.getEarnPoints(context)
														- Integer
																.valueOf(points));
										message = "You have have been charged "
												+ points + " earn points.";
									} else {
										/* Give point to user */
										((DashboardActivity) context)
												.updatePointsDisplay(AppPreferences
														.getEarnPoints(context)
														+ Integer
																.valueOf(points));
										message = "You have earned " + points
												+ " points.";
									}
								} else {
									message = "Failed to update earn points, please try again later !";
								}
							} catch (Exception e) {
								/*
								 * Leave it here, the toast shows the server
								 * error message.
								 */
							}
							Toast.makeText(context, message, Toast.LENGTH_LONG)
									.show();
						}
					}, "AP");

			task.execute(processUrl, buildPointsRequest(notification.getMsgID()));
		} else {
			// Points cannot be settled offline, and confirming this dialog finishes the
			// DashboardActivity.
			AlertHelper.showMessageDialogWithCallback(context, "Sorry", context
					.getString(R.string.initial_network_message),
					new OnStringSelectedListener() {

						@Override
						public void onStringSelected(String selected) {
							((DashboardActivity) context).finish();
						}
					});
		}
	}

	/**
	 * Turns a signed points string into the row's label by dropping one leading sign character.
	 * "-10" gives the charge label for 10 points, "+5" or "5" gives the earn label, and zero gives
	 * the tap-to-view label.
	 */
	private String getPointsLabel(String points) {

		// A sign anywhere in the string moves the start to index 1, so the sign is expected as the
		// first character.
		int position = (points.contains("+") || points.contains("-")) ? 1 : 0;
		int numeric = Integer.parseInt(points.substring(position));
		String pointsLabel = "";

		if (numeric == 0) {
			pointsLabel = "Tap to view message";
		} else if (points.contains("-")) {
			pointsLabel = "Read charges for this message are " + numeric
					+ " points";
		} else {
			pointsLabel = "Get " + numeric + " points for viewing this message";
		}

		return pointsLabel;
	}

	/**
	 * Serializes the request as JSON with type "AP", the message ID, and the stored phone number
	 * as the user ID.
	 */
	protected String buildPointsRequest(String msgId) {

		EarnPointDeduct request = new EarnPointDeduct();

		request.setReqtype("AP");
		request.setMsgID(msgId);
		request.setUserID(AppPreferences.getPhoneNumber(context));

		return new Gson().toJson(request);
	}

	/**
	 * Stores the list reference only and does not call notifyDataSetChanged.
	 */
	public void setNotifications(ArrayList<NotificationsModel> notifications) {
		this.notifications = notifications;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested before setNotifications runs.
		return notifications == null ? 0 : notifications.size();
	}

	@Override
	public Object getItem(int position) {
		return notifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift when a message is deleted.
		return position;
	}

	/**
	 * Binds one message row in four steps: auto-marks the message viewed when eligible, picks the
	 * media preview, wires click handlers to the captured notification and position, then sets
	 * texts, reply state and the unviewed overlay. Most visibilities are set on both branches
	 * because rows are recycled.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		/* Set holder pattern for listView here */
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.list_item_notification_message, null);

			holder = new ViewHolder();
			holder.videoImageView = (ImageView) convertView
					.findViewById(R.id.imgVideoImage);
			holder.headingView = (TextView) convertView
					.findViewById(R.id.txvMessageHeading);
			holder.messageView = (TextView) convertView
					.findViewById(R.id.txvMessage);
			holder.sponsorIconView = (ImageView) convertView
					.findViewById(R.id.imgSponserIcon);
			holder.sponsorNameView = (TextView) convertView
					.findViewById(R.id.txvSponserName);
			holder.separatorView = convertView.findViewById(R.id.separatorReply);
			holder.replyIconView = (ImageView) convertView
					.findViewById(R.id.txvReply);
			holder.shareIconView = (ImageView) convertView
					.findViewById(R.id.txvShare);
			holder.deleteIconView = (ImageView) convertView
					.findViewById(R.id.txvDelete);
			holder.pointsView = (TextView) convertView
					.findViewById(R.id.txvPoints);
			holder.rootTopFrame = (RelativeLayout) convertView
					.findViewById(R.id.rltRootTopFrame);
			holder.mainRow = (RelativeLayout) convertView
					.findViewById(R.id.rltMainRow);
			holder.rootReply = (RelativeLayout) convertView
					.findViewById(R.id.rltRootReply);
			holder.rootSponsor = (RelativeLayout) convertView
					.findViewById(R.id.rltRootSponser);
			holder.timeView = (TextView) convertView.findViewById(R.id.txvTime);
			holder.replyMessageView = (TextView) convertView
					.findViewById(R.id.txvReplyMessage);
			holder.progressView = (TextView) convertView
					.findViewById(R.id.txvProgress);
			holder.mediaFrame = (FrameLayout) convertView
					.findViewById(R.id.msgImgFl);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final NotificationsModel notification = notifications.get(position);

		/*
		 * Unviewed messages without a reference ID are marked viewed as soon
		 * as they are shown.
		 */
		if (notification.getRefID().equals("")
				&& notification.getIsViewed() == 1) {
			markViewed(holder, notification);
		}
		/*
		 * Messages worth zero points are marked viewed right away.
		 */
		String points = notification.getPoints();
		int position2 = (points.contains("+") || points.contains("-")) ? 1 : 0;
		// Sign handling matches getPointsLabel, but the number is parsed as a double and
		// truncated, so "+0.5" counts as zero and is marked viewed here.
		int pointsInt = (int) Double.parseDouble(points.substring(position2));
		// If the first check already marked the message viewed, isViewed is now 0 and this check
		// does not fire a second time.
		if (pointsInt == 0 && notification.getIsViewed() == 1) {
			markViewed(holder, notification);
		}

		final String messageType = notification.getMessageType();
		String filePath = notification.getFilePath();

		// A null file path is treated as empty so the equals checks below cannot throw.
		if (filePath == null) {
			filePath = "";
		}

		if (messageType.equals("T")) {
			// Only text here.
			holder.mediaFrame.setVisibility(View.GONE);

		} else if (messageType.equals("V")) {
			// Video here.
			if (!filePath.equals("")) {
				holder.mediaFrame.setVisibility(View.VISIBLE);
				holder.videoImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.play));

			} else {
				holder.mediaFrame.setVisibility(View.GONE);
			}

		} else if (messageType.equals("P")) {
			// PDF here.
			if (!filePath.equals("")) {
				holder.mediaFrame.setVisibility(View.VISIBLE);
				holder.videoImageView
						.setImageDrawable(context.getResources().getDrawable(
								R.drawable.pdf));
			} else {
				holder.mediaFrame.setVisibility(View.GONE);
			}

		} else if (messageType.equals("I")) {

			if (filePath.equals("")) {
				holder.mediaFrame.setVisibility(View.GONE);
			} else {
				holder.mediaFrame.setVisibility(View.VISIBLE);
				// The shared loader's stub is set before each load because the sponsor icon below
				// uses the same loader with a different stub.
				this.imageLoader.setStubImage(R.drawable.loading_image);

				this.imageLoader.displayImage(filePath,
						holder.videoImageView);
			}
		}

		// The handler captures this row's notification and type, so a tap acts on the message
		// bound now.
		holder.videoImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (messageType.equals("I")) {
					ArrayList<String> imgPaths = new ArrayList<String>();
					imgPaths.add(notification.getFilePath());
					((DashboardActivity) context).openImageViewer(imgPaths, -1);
				} else if (messageType.equals("P")) {
					// PDFs open in a WebViewFragment through the Google Docs viewer, with the
					// remote file path appended as its url parameter.
					String url = "http://docs.google.com/gview?embedded=true&url="
							+ notification.getFilePath();
					Bundle bundle = new Bundle();
					bundle.putString("extra_web_url", url);
					((DashboardActivity) context).showFragment(
							new WebViewFragment(),
							"tag_webview_fragment", bundle);
				} else if (messageType.equals("V")) {
					String filepath = notification.getFilePath();
					// Videos are cached under their last path segment, e.g. ".../clips/a.mp4" is
					// looked for as MyCityMedia/videos/a.mp4 on external storage.
					String fileName = filepath.substring(filepath.lastIndexOf("/") + 1);

					String storage = Environment.getExternalStorageDirectory()
							.toString();
					File folder = new File(storage + "/MyCityMedia/videos");

					if (!folder.exists()) {
						folder.mkdirs();
					}

					File videoFile = new File(folder, fileName);
					if (videoFile.exists()) {
						Intent intent = new Intent(context, VideoActivity.class);
						// VideoActivity receives only the file name, not the full path.
						intent.putExtra("extra_video_file_path", fileName);
						context.startActivity(intent);
					} else {
						// When the file is not cached, a DownloadService fetches it, and a later
						// tap plays it once the file exists.
						Toast.makeText(context, "Starting download...",
								Toast.LENGTH_LONG).show();

						/** Here downloading operation is started in service */
						Intent intent = new Intent(context,
								DownloadService.class);
						intent.putExtra("POSITION", position);
						intent.putExtra("FILEPATH", filepath);
						context.startService(intent);
					}
				}

			}
		});

		holder.pointsView.setText(getPointsLabel(notification.getPoints()));

		// An empty icon URL hides the sponsor icon; otherwise the stub is switched to the person
		// image for this load.
		if (notification.getSponserIcon().equals("")) {
			holder.sponsorIconView.setVisibility(View.GONE);
		} else {
			holder.sponsorIconView.setVisibility(View.VISIBLE);
			this.imageLoader.setStubImage(R.drawable.person_android);
			this.imageLoader.displayImage(notification.getSponserIcon(),
					holder.sponsorIconView);
		}

		if (notification.getSponseredBy().equals("")) {
			holder.rootSponsor.setVisibility(View.GONE);
		} else {
			holder.rootSponsor.setVisibility(View.VISIBLE);
		}

		holder.replyIconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* Count down should be calculated here */
				int timeLeft = 0;
				// Seconds left in the reply window: validity 60 with the message viewed 20 seconds
				// ago gives 40, and validity -1 is passed on as -1.
				int validity = Integer.parseInt(notification.getValidity());
				timeLeft = validity == -1 ? -1 : (int) ((validity * 1000
						+ notification.getViewedTime() - System
						.currentTimeMillis()) / 1000);

				((DashboardActivity) context).showMessageReplyDialog(timeLeft,
						notification.getRefID(), notification.getMsgID(),
						notification.getSenderID());
			}
		});

		holder.shareIconView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.putExtra(Intent.EXTRA_SUBJECT,
						"" + notification.getHeading());
				// An empty sender name, or one containing "Breaking-", shares a link to the
				// sender's message page instead of the message text.
				if (!StringUtils.isEmpty(notification.getSenderName())
						&& !notification.getSenderName().contains("Breaking-")) {
					intent.putExtra(Intent.EXTRA_TEXT, notification
							.getMessage() + " \nvia townportal.example");
				} else {
					intent.putExtra(Intent.EXTRA_TEXT,
							"Read full news at "
									+ "http://www.townportal.example/"
									+ "message?sendor_id="
									+ notification.getSenderID()
									+ " \nvia townportal.example");
				}
				
				context.startActivity(Intent.createChooser(intent,
						"Share Message"));
			}
		});

		// Deletion goes through the fragment's confirmation using the row position, not the
		// message ID.
		holder.deleteIconView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((NotificationMessagesFragment) fragment).confirmDelete(position);
			}
		});

		holder.sponsorNameView.setText(notification.getSponseredBy());
		holder.headingView.setText(notification.getHeading());
		holder.messageView.setText(notification.getMessage());

		holder.pointsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pointsString = notification.getPoints();
				int position = (pointsString.contains("+") || pointsString
						.contains("-")) ? 1 : 0;

				// Zero points marks the message viewed locally with no server call. A charge goes
				// ahead only when the stored earn points cover it, e.g. 8 stored against a charge
				// of 10 only shows a toast.
				int points = Integer.parseInt(notification.getPoints()
						.substring(position));

				if (points == 0) {
					// No points, message only view.
					markViewed(holder, notification);
				} else if (pointsString.contains("-")) {
					// Deduct points here.
					if (AppPreferences.getEarnPoints(context) >= points) {
						// Subtration required.
						updatePoints(holder, notification, points, true);
					} else {
						Toast.makeText(
								context,
								"You don't have enough Earn Points to read !",
								Toast.LENGTH_LONG).show();
					}

				} else {
					// Add points here.
					updatePoints(holder, notification, points, false);
				}
			}
		});

		// Time from creation to now, abbreviated, with a minimum resolution of 0 ms so even very
		// recent messages get a span.
		String relativeTime = DateUtils.getRelativeTimeSpanString(
				notification.getCreateTime(),
				System.currentTimeMillis(), 0L, DateUtils.FORMAT_ABBREV_RELATIVE)
				.toString();

		holder.timeView.setText(relativeTime);

		// Recomputed on every bind, since the reply window can close while the list is on screen.
		updateReplyVisibility(notification, holder);

		// The top frame is the overlay shown while a message is unviewed (isViewed 1); markViewed
		// hides it.
		if (notification.getIsViewed() == 1) {
			holder.rootTopFrame.setVisibility(View.VISIBLE);
		} else {
			holder.rootTopFrame.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so lookups run only when a row is first inflated.
	 */
	class ViewHolder {
		ImageView videoImageView;
		TextView headingView;
		TextView messageView;
		ImageView sponsorIconView;
		TextView sponsorNameView;
		ImageView replyIconView;
		TextView pointsView;
		RelativeLayout rootTopFrame;
		RelativeLayout mainRow;
		RelativeLayout rootReply;
		RelativeLayout rootSponsor;
		TextView timeView;
		TextView replyMessageView;
		ImageView shareIconView;
		ImageView deleteIconView;
		View separatorView;
		TextView progressView;
		FrameLayout mediaFrame;
	}
}

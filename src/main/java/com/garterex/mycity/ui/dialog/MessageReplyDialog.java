package com.garterex.mycity.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.system.db.tables.NotificationDao;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.MessageReply;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.task.JsonPostTask;

/**
 * The <code>MessageReplyDialog</code> is a {@link DialogFragment}
 * implementation used to compose message to reply sender of a city message.
 * 
 */
public class MessageReplyDialog extends DialogFragment implements
		View.OnClickListener {

	// reply validity of message in seconds, -1 : no time limit
	private int validity;
	// local timer to count time for reply message
	private CountDownTimer timer;
	// EditText for user input for composing message
	private EditText edtMessageContent;
	// message reply URL
	private String replyUrl;
	// message Id to which this dialog will reply
	private String message_id;
	// Notification Table to store message reply
	private NotificationDao notificationDao;
	// timer TextView to display time remaining to reply
	private TextView txvTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// remove dialog title
		setStyle(1, 0);
		// build reply url to send reply message
		replyUrl = "http://D"
				+ AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]
				+ ".townguide.example/android/process_new.aspx";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.dialog_message_reply,
				container, false);
		// make dialog background transparent
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// close button
		rootView.findViewById(R.id.imgClose).setOnClickListener(this);
		// Notification Table to use in reply later
		notificationDao = new NotificationDao(getActivity());
		// initialize timer TextView
		txvTimer = (TextView) rootView.findViewById(R.id.txvTimer);
		// initialize message input field
		edtMessageContent = (EditText) rootView
				.findViewById(R.id.edtMessageContent);
		// Send button
		rootView.findViewById(R.id.txvSend).setOnClickListener(this);
		// get current message validity from data passed along with dialog init
		validity = getArguments().getInt("extra_message_reply_validity");
		message_id = getArguments().getString("extra_message_reply_msg_id");
		// hide timer when reply has no time limit
		if (validity == -1) {
			txvTimer.setVisibility(View.GONE);
		} else {
			// display timer to decrement validity for controlling reply time
			timer = new CountDownTimer(validity * 1000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					txvTimer.setText("In Seconds " + millisUntilFinished / 1000);
				}

				@Override
				public void onFinish() {
					txvTimer.setText("Time out!");
					rootView.findViewById(R.id.txvSend).setVisibility(
							View.GONE);
				}
			}.start();
		}
		return rootView;
	}

	/*
	 * Since callback of click listener is connected to different views, hence
	 * we'll check view Id to perform task OnClick event
	 * 
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txvSend:
			if (!edtMessageContent.getText().toString().equals("")) {
				if (DeviceInfo.isNetworkConnected(getActivity())) {
					sendReply(edtMessageContent.getText().toString());
					txvTimer.setText("Sending...");
				} else {
					AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry",
							getString(R.string.initial_network_message),
							new OnStringSelectedListener() {

								@Override
								public void onStringSelected(String value) {
									getActivity().finish();
								}
							});
				}
			} else {
				Toast.makeText(getActivity(), "Empty message can't be send !",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.imgClose:
			// close timer
			if (validity != -1)
				timer.cancel();
			dismiss();
			if (getArguments().getInt("extra_message_reply_validity") != -1) {
				// store an empty reply for this message
				notificationDao.saveReply(message_id, "");
				// update message fragment
				((DashboardActivity) getActivity()).showMessageFragment();
			}
			break;
		default:
			break;
		}

	}

	// initiate message reply
	private void sendReply(final String reply) {
		// show loading dialog
		LoadingDialog.show("Sending message...", getActivity(), false);
		// process reply task
		// We'll make message as Final so that it can be used here
		JsonPostTask replyAsyncTask = new JsonPostTask(getActivity(),
				new OnStringPairReadyListener() {
					@Override
					public void onStringPairReady(String first, String second) {
						String message = "Server error occurred. Please try again later.";
						LoadingDialog.dismiss();
						boolean response = false;
						try {
							response = new com.google.gson.Gson()
							.fromJson(first,
									Response.class)
							.getResponse().equals("OK");
							if (response) {
								//save reply to notification table
								notificationDao.saveReply(message_id, reply);
								// close timer
								if (validity != -1)
									timer.cancel();
								//close dialog
								dismiss();
								//update message fragment
								((DashboardActivity) getActivity())
								.showMessageFragment();
								message = "Message reply sent successfully";
							} else {
								message = "Message Sending failed";
							}
						} catch (Exception e) {
						}
						Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					}
				}, "RM");
		replyAsyncTask.execute(replyUrl, buildReplyJson(reply));
	}

	//creates json string of reply
	private String buildReplyJson(final String reply) {
		MessageReply messageReply = new MessageReply();
		messageReply.setMessage(reply);
		messageReply.setRefID(getArguments().getString(
				"extra_message_reply_ref_id"));
		messageReply.setReqtype("RM");
		messageReply.setUserID(AppPreferences.getPhoneNumber(getActivity()));
		messageReply.setReplyto(getArguments().getString(
				"extra_message_reply_sender_id"));
		return new com.google.gson.Gson()
		.toJson(messageReply);
	}

}

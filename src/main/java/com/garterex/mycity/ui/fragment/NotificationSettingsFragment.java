/*
 * Shows three notification switches drawn as image check boxes, each keeping its current state as
 * a Boolean tag. The sound switch lives only in local preferences and toggles at once. The news
 * and market-update switches mirror server subscriptions: onCreateView builds the city server URL
 * and loads their state with a getnotsubstatus request, and only after that reply succeeds does
 * onClick let them change. A change flips the box at once, posts the new Y or N status, and
 * restores the box if the reply is not OK. Without a network each request shows a dialog that
 * closes the activity.
 */
package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.response.CustomAlertsResponse;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.task.JsonPostTask;

import org.json.JSONObject;

public class NotificationSettingsFragment extends Fragment implements
		OnClickListener {

	private ImageView newsCheck, soundCheck, marketCheck;
	private LinearLayout soundLayout, breakingNewsLayout, marketUpdateLayout;
	private String url;
	/**
	 * Set true only by a successful status load; until then taps on the news and market rows are
	 * ignored.
	 */
	private boolean settingsLoaded = false;

	private void loadNotificationStatus() {
		// Offline, acknowledging the dialog finishes the host activity instead of retrying.
		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper.showMessageDialogWithCallback(getActivity(),
					"Sorry",
					getString(R.string.initial_network_message),
					new OnStringSelectedListener() {
						@Override
						public void onStringSelected(String option) {
							getActivity().finish();
						}
					});
		} else {
			LoadingDialog.show("Loading Status...", getActivity(), false);
			// The task's last argument matches the reqtype placed in the request body.
			new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
				@Override
				public void onStringPairReady(
						String successResponse,
						String errorResponse) {
					// The dialog is closed before parsing so it goes away whether or not the reply
					// parses.
					LoadingDialog.dismiss();
					try {
						Gson gson = new Gson();
						CustomAlertsResponse alertsResponse = gson.fromJson(
								successResponse,
								CustomAlertsResponse.class);
						if (alertsResponse != null
								&& alertsResponse.getResponse()
										.equalsIgnoreCase("OK")) {
							// Only an explicit N, in any case, unchecks the box; any other value,
							// such as Y, checks it.
							if (alertsResponse.getIsnews()
									.equalsIgnoreCase("N")) {
								newsCheck.setTag(false);
								newsCheck
										.setBackgroundResource(R.drawable.check_box_unselected);
							} else {
								newsCheck.setTag(true);
								newsCheck
										.setBackgroundResource(R.drawable.check_box_selected);
							}
							if (alertsResponse.getIsmarketupdate()
									.equalsIgnoreCase("N")) {
								marketCheck.setTag(false);
								marketCheck
										.setBackgroundResource(R.drawable.check_box_unselected);
							} else {
								marketCheck.setTag(true);
								marketCheck
										.setBackgroundResource(R.drawable.check_box_selected);
							}
							// A reply that is missing or not OK leaves the flag false, so the
							// server-backed rows stay inert until the view is created again.
							settingsLoaded = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "Server error occured!",
								Toast.LENGTH_LONG)
								.show();

					}
				}
			}
			, "getnotsubstatus").execute(url, buildStatusJson());
		}
	}

	/**
	 * Asks for the subscription status of the user identified by the stored phone number; a
	 * failing put is only logged and leaves a partial object.
	 */
	private String buildStatusJson() {
		JSONObject jsonAlert = new JSONObject();
		try {
			jsonAlert.put("reqtype",
					"getnotsubstatus");
			jsonAlert.put("userid",
					AppPreferences.getPhoneNumber(getActivity()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonAlert.toString();
	}

	/**
	 * Keeps tag and drawable in step, since onClick reads the state back from the tag.
	 */
	private void setCheckState(ImageView check, boolean selected) {
		check.setTag(selected);
		check.setBackgroundResource(selected ? R.drawable.check_box_selected
				: R.drawable.check_box_unselected);
	}

	/**
	 * A parse failure, a null reply or any response other than OK (ignoring case) counts as
	 * failure.
	 */
	private boolean isOk(String response) {
		try {
			Response reply = new Gson().fromJson(response, Response.class);
			return reply != null && "OK".equalsIgnoreCase(reply.getResponse());
		} catch (Exception e) {
			return false;
		}
	}

	private void updateNewsStatus(final String status) {
		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper.showMessageDialogWithCallback(getActivity(),
					"Sorry",
					getString(R.string.initial_network_message),
					new OnStringSelectedListener() {
						@Override
						public void onStringSelected(String option) {
							getActivity().finish();
						}
					});
		} else {
			LoadingDialog.show("Updating News Status...", getActivity(), false);
			new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
				@Override
				public void onStringPairReady(
						String successResponse,
						String errorResponse) {
					LoadingDialog.dismiss();
					if (!isOk(successResponse)) {
						// Restores the state from before the tap: a failed request for Y sets the
						// box back to unchecked, a failed N back to checked.
						setCheckState(newsCheck, "N".equals(status));
						Toast.makeText(getActivity(), "Server error occured!",
								Toast.LENGTH_LONG)
								.show();
						return;
					}
					try {
						Log.e(successResponse, successResponse);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "Server error occured!",
								Toast.LENGTH_LONG)
								.show();

					}
				}
			}
			, "IsNews").execute(url, buildNewsJson(status));
		}
	}

	/**
	 * Carries the registration id, the requested status and the stored phone number as user id;
	 * the market request has the same shape apart from reqtype.
	 */
	private String buildNewsJson(String status) {
		JSONObject jsonAlert = new JSONObject();
		try {
			jsonAlert.put("reqtype",
					"IsNews");
			jsonAlert.put("regid",
					AppPreferences.getRegistrationId(getActivity()));
			jsonAlert.put("substatus", status);
			jsonAlert.put("userid",
					AppPreferences.getPhoneNumber(getActivity()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonAlert.toString();
	}

	private void updateMarketStatus(final String status) {
		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper.showMessageDialogWithCallback(getActivity(),
					"Sorry",
					getString(R.string.initial_network_message),
					new OnStringSelectedListener() {
						@Override
						public void onStringSelected(String option) {
							getActivity().finish();
						}
					});
		} else {
			LoadingDialog.show("Updating Market Update Status...", getActivity(),
					false);
			new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
				@Override
				public void onStringPairReady(
						String successResponse,
						String errorResponse) {
					LoadingDialog.dismiss();
					if (!isOk(successResponse)) {
						// Same rollback as for news: the box returns to the opposite of the
						// requested status.
						setCheckState(marketCheck, "N".equals(status));
						Toast.makeText(getActivity(), "Server error occured!",
								Toast.LENGTH_LONG)
								.show();
						return;
					}
					try {
						Log.e(successResponse, successResponse);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "Server error occured!",
								Toast.LENGTH_LONG)
								.show();

					}
				}
			}
			, "IsMarketUpdate").execute(url, buildMarketJson(status));
		}
	}

	private String buildMarketJson(String status) {
		JSONObject jsonAlert = new JSONObject();
		try {
			jsonAlert.put("reqtype",
					"IsMarketUpdate");
			jsonAlert.put("regid",
					AppPreferences.getRegistrationId(getActivity()));
			jsonAlert.put("substatus", status);
			jsonAlert.put("userid",
					AppPreferences.getPhoneNumber(getActivity()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonAlert.toString();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The URL is built before loadNotificationStatus below, which posts to it; the stored city
		// info must contain cityId= or reading index 1 throws.
		String cityInfo = AppPreferences.getCityStateInfo(getActivity());
		String cityInfoSplit[] = cityInfo.split("cityId=");
		url = "http://D" + cityInfoSplit[1]
				+ ".portal.example/android/process_new.aspx";
		View settingsView = inflater.inflate(
				R.layout.notification_fragment, container, false);
		soundLayout = (LinearLayout) settingsView
				.findViewById(R.id.txvNotificationSound);
		breakingNewsLayout = (LinearLayout) settingsView
				.findViewById(R.id.txvBreakingNews);
		marketUpdateLayout = (LinearLayout) settingsView
				.findViewById(R.id.txvMarketUpdate);
		newsCheck = (ImageView) settingsView
				.findViewById(R.id.imgNewsCheck);
		soundCheck = (ImageView) settingsView
				.findViewById(R.id.imgSoundCheck);
		marketCheck = (ImageView) settingsView
				.findViewById(R.id.imgUpdateCheck);
		// Writes the stored sound preference back unchanged and sets the tag in both branches, so
		// the cast in the sound case of onClick finds a Boolean.
		final boolean isSound = AppPreferences.isNotificationSound(getActivity());
		soundLayout.setOnClickListener(this);
		breakingNewsLayout.setOnClickListener(this);
		marketUpdateLayout.setOnClickListener(this);
		if (isSound) {
			soundCheck.setBackgroundResource(R.drawable.check_box_selected);
			AppPreferences.setNotificationSound(getActivity(), true);
			soundCheck.setTag(true);
		} else {
			soundCheck.setTag(false);
			soundCheck.setBackgroundResource(R.drawable.check_box_unselected);
			AppPreferences.setNotificationSound(getActivity(), false);
		}
		loadNotificationStatus();

		return settingsView;
	}

	@Override
	public void onClick(View view) {
		String message = "";
		switch (view.getId()) {
		case R.id.txvNotificationSound:
			// The sound row is not gated by settingsLoaded, as it touches only local preferences.
			if (!(Boolean) soundCheck.getTag()) {
				soundCheck.setBackgroundResource(R.drawable.check_box_selected);
				AppPreferences.setNotificationSound(getActivity(), true);
				soundCheck.setTag(true);
				message = "Notification sound changed to ring !";
			} else {
				soundCheck.setTag(false);
				soundCheck.setBackgroundResource(R.drawable.check_box_unselected);
				AppPreferences.setNotificationSound(getActivity(), false);
				message = "Notification sound changed to silent !";
			}
			Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
			break;
		case R.id.txvBreakingNews:
			
			if(settingsLoaded) {
				// The box is flipped before the request so the tap shows at once; updateNewsStatus
				// puts it back if the server does not reply OK.
				if (!(Boolean) newsCheck.getTag()) {
					newsCheck.setTag(true);
					newsCheck.setBackgroundResource(R.drawable.check_box_selected);
					updateNewsStatus("Y");
				} else {
					newsCheck.setTag(false);
					newsCheck.setBackgroundResource(R.drawable.check_box_unselected);
					updateNewsStatus("N");
				}
			}
			break;
		case R.id.txvMarketUpdate:
			if(settingsLoaded) {
				// Same early flip as the news row, with updateMarketStatus rolling it back on a
				// failed reply.
				if (!(Boolean) marketCheck.getTag()) {
					marketCheck.setTag(true);
					marketCheck
							.setBackgroundResource(R.drawable.check_box_selected);
					updateMarketStatus("Y");
				} else {
					marketCheck.setTag(false);
					marketCheck
							.setBackgroundResource(R.drawable.check_box_unselected);
					updateMarketStatus("N");
				}
			}
			break;
		}
	}
}

/*
 * Sets up a settings screen: rows that open profile, notification, about and status screens, a row
 * that wipes local data and restarts at SplashActivity, a row that clears the message board after
 * confirmation, and a switch that stores the user mode as either the user or the vendor string.
 * Navigation goes through DashboardActivity.showFragment. The status row posts a "getstatuslist"
 * request to processUrl; the reply callback opens a single-status editor or a status list
 * depending on how many entries come back. database is created in onCreate and used later by the
 * clear-chat callback; the two URLs are built in onCreateView from the stored city value.
 */
package com.garterex.mycity.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garterex.mycity.R;
import com.garterex.mycity.callbacks.FlagCallback;
import com.garterex.mycity.callbacks.StringSelectionCallback;
import com.garterex.mycity.callbacks.WebServiceCallback;
import com.garterex.mycity.system.db.helper.MessageBoardDbHelper;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.activity.SplashActivity;
import com.garterex.mycity.utils.DbUtils;
import com.garterex.mycity.utils.DialogUtils;
import com.garterex.mycity.utils.NetworkUtils;
import com.garterex.mycity.utils.ProgressDialogUtils;
import com.garterex.mycity.utils.UserUtils;
import com.garterex.mycity.webservices.model.request.StatusListRequest;
import com.garterex.mycity.webservices.model.response.StatusVendorResponse;
import com.garterex.mycity.webservices.tasks.WebServiceTask;

public class SettingsOptionFragment extends Fragment implements View.OnClickListener{
	/**
	 * Created in onCreate, which runs before onCreateView, so it exists before any row can be
	 * clicked.
	 */
	private MessageBoardDbHelper database;
	private String processUrl, informationUrl;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The text after "cityId=" forms part of the host, so "cityId=12" gives a host beginning
		// with "D12"; both URLs share that host and differ only in the page.
		processUrl = "https://D" + UserUtils.getCityId(getActivity()).split("cityId=")[1] + ".cityportal.example/android/process_new.aspx";
		informationUrl = "https://D" + UserUtils.getCityId(getActivity()).split("cityId=")[1] + ".cityportal.example/android/information.aspx";
		View view = inflater.inflate(R.layout.fragment_settings_option, container, false);
		view.findViewById(R.id.txvProfile).setOnClickListener(this);
		view.findViewById(R.id.txvDelete).setOnClickListener(this);
		view.findViewById(R.id.txvCLearChat).setOnClickListener(this);
		view.findViewById(R.id.txvNotification).setOnClickListener(this);
		view.findViewById(R.id.txvAboutUs).setOnClickListener(this);
		view.findViewById(R.id.txvStatus).setOnClickListener(this);
		final SwitchCompat switchCompat = (SwitchCompat) view.findViewById(R.id.switchMode);
		String mode = UserUtils.getUserMode(getActivity());
		// A stored mode matching neither string leaves the switch at its layout default.
		if(mode.equals(getString(R.string.mode_user))){
			switchCompat.setChecked(false);
		}else if(mode.equals(getString(R.string.mode_vendor))){
			switchCompat.setChecked(true);
		}
		// Attached after setChecked, so setting the initial state does not change the stored mode
		// or show a toast.
		switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				String text;
				// Reads the switch itself; this gives the same value as the isChecked argument.
				if(!switchCompat.isChecked()){
					UserUtils.changeUserMode(getActivity(), getString(R.string.mode_user));
					text ="You are registered as a user now !";
				}
				else{
					UserUtils.changeUserMode(getActivity(), getString(R.string.mode_vendor));
					text ="You are registered as a vendor now !";
				}
				Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
			}
		});
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		database = new MessageBoardDbHelper(getActivity());
	}
	
	@Override
	public void onClick(View v) {
		String city;
		switch (v.getId()) {
		case R.id.txvProfile:
			((DashboardActivity)getActivity()).showFragment(new RegistrationFragment(), "tag_settings_fragment", null);
			break;
		case R.id.txvNotification:
			((DashboardActivity)getActivity()).showFragment(new NotificationSettingsFragment(), "tag_notification_fragment", null);
			break;
		// All tables are deleted before the restart; FLAG_ACTIVITY_CLEAR_TOP closes the activities
		// above an existing SplashActivity in the task instead of stacking a new one on top.
		case R.id.txvDelete:
			DbUtils.deleteAllTables(getActivity());
			Intent intent = new Intent(getActivity(), SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.txvCLearChat:
			((DashboardActivity)getActivity()).showShareLocationDialog(new FlagCallback() {
				
				@Override
				public void onFlagChanged(boolean flag) {
					// Only a confirmed dialog (flag true) clears the board; declining does
					// nothing.
					if(flag){
						database.deleteAll3();
						Toast.makeText(getActivity(), "Message Board history has been cleared!", Toast.LENGTH_SHORT).show();
					}
				}
			}, "Clear Message History", "Are you sure you want to delete message history?");
			break;
		case R.id.txvAboutUs:
			city = UserUtils.getCityId(getActivity()).split("cityId=")[1];
			Bundle bundle = new Bundle();
			bundle.putString("extra_web_flow", "information");
			// The city id is appended again as a query, for example the information page followed
			// by "?cityId=12".
			bundle.putString("extra_web_url", informationUrl + "?cityId=" + city);
			((DashboardActivity)getActivity()).showFragment(new WebViewFragment(), "tag_webview_fragment", bundle);
			break;
		case R.id.txvStatus:
			loadVendorStatus();
			break;
		default:
			break;
		}
	}
	
	private void loadVendorStatus() {
		// Offline, it returns before showing the progress dialog, so no request is made.
		if(!NetworkUtils.isNetworkAvailable(getActivity())) {
			DialogUtils.showNeutralDialog(getActivity(), "Sorry", getString(R.string.initial_network_message), new StringSelectionCallback() {
				@Override
				public void onStringSelected(String string) {
				}
			});
			return;
		}
	
		ProgressDialogUtils.showProgressDialog("Loading Status...", getActivity(), false);
		WebServiceTask task = new WebServiceTask(getActivity(), new WebServiceCallback() {

			@Override
			public void onStringPairReady(String response, String requestFlag) {
				ProgressDialogUtils.dismissDialog();
				// If the fragment has detached by the time the reply arrives, it stops after
				// dismissing the dialog, because the toasts and the DashboardActivity cast need an
				// activity.
				if (getActivity() == null) return;
				try {
					StatusVendorResponse statusVendorResponse = new Gson().fromJson(response, StatusVendorResponse.class);
					// Compared case-insensitively, so "ok" is also accepted.
					if (statusVendorResponse != null && statusVendorResponse.getResponse().equalsIgnoreCase("OK")) {
						// An OK reply with a null or empty list does nothing, with no toast.
						if(statusVendorResponse.getVendorstatulist() != null && statusVendorResponse.getVendorstatulist().size() > 0) {
							Bundle bundle = new Bundle();
							// One entry opens StatusChangeFragment for that entry; two or more
							// open StatusListFragment with the whole list.
							if(statusVendorResponse.getVendorstatulist().size() == 1) {
								bundle.putParcelable("extra_user_status", (Parcelable) statusVendorResponse.getVendorstatulist().get(0));
								((DashboardActivity)getActivity()).showFragment(new StatusChangeFragment(), "tag_status_change_fragment", bundle);
							} else {
								bundle.putParcelableArrayList("extra_status_list", statusVendorResponse.getVendorstatulist());
								((DashboardActivity)getActivity()).showFragment(new StatusListFragment(), "tag_status_list_fragment", bundle);
							}
						}
					} else {
						Toast.makeText(getActivity(), "Some error occured, please try again later!", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), "Server error occured, please try again!", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
			
		}, "getstatuslist");
		
		task.execute(processUrl, buildStatusRequest());
	}
	
	private String buildStatusRequest() {
		StatusListRequest statusListRequest = new StatusListRequest();
		// Matches the flag given to WebServiceTask, and the server reads it as the request type.
		statusListRequest.setReqtype("getstatuslist");
		statusListRequest.setRegid(UserUtils.getRegistrationId(getActivity()));
		statusListRequest.setUserid(UserUtils.getUserId(getActivity()));
		return new Gson().toJson(statusListRequest);
	}
}

/*
 * Transfers points to or from another user. The user types a mobile number and an amount, picks
 * give or take with a switch, and sends by holding the send label while shaking the device. The
 * touch and shake listeners coordinate through sendPressed. A shake during a hold validates the
 * fields and calls submitTransfer, which posts buildRequest's JSON to the city-specific processUrl
 * and reports the reply in a toast. The accelerometer is only listened to between onResume and
 * onPause.
 */
package com.garterex.mycity.ui.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.callback.ShakeDetector;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.PointTransferRequest;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.task.JsonPostTask;

public class PointTransferFragment extends Fragment {
	
	private String processUrl;
	private EditText mobileEditText, pointsEditText;
	private TextView giveTextView, takeTextView;
	/**
	 * 0 means give and 1 means take. It is set by the switch and read by buildRequest to choose
	 * the sign of the points.
	 */
	private int transferType = 0;
	
	private SensorManager sensorManager;
	private ShakeDetector shakeDetector;
	
	/**
	 * Set while the send button is held and consumed by the shake listener, so one hold sends at
	 * most one transfer.
	 */
	private boolean sendPressed = false;

	private void submitTransfer(){
		
		// When offline, the dialog's callback finishes the whole host activity, not just this
		// fragment.
		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			
			AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry",
					getString(R.string.initial_network_message), new OnStringSelectedListener() {
				
				@Override
				public void onStringSelected(String message) {
					getActivity().finish();
				}
			});
		} else {
					
	   		LoadingDialog.show("Loading...", getActivity(), false);
			// buildRequest runs while the execute arguments are built, so it reads the fields
			// before the callback clears them.
			new JsonPostTask(getActivity(),
					new OnStringPairReadyListener() {
						@Override
						public void onStringPairReady(String result, String errorMsg) {
							LoadingDialog.dismiss();
							// The fields are cleared on every outcome, before the activity check.
							clearFields();
							if (getActivity() == null)
								return;
							try {								
								Response response = new Gson().fromJson(result, Response.class);
								String responseMsg;
								// Gson returns null for a null or empty result. That case falls
								// into the failure message, as does any response value other than
								// OK in any letter case.
								if(response != null && response.getResponse().equalsIgnoreCase("OK"))
									responseMsg = "Points Transfered Successfully!";
								else
									responseMsg = "Points Transfer failed";
								
								Toast.makeText(getActivity(), responseMsg, Toast.LENGTH_LONG).show();
	
							} catch (JsonSyntaxException e) {
								Toast.makeText(getActivity(), "Server error occurred !", Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
						}
					}, "pt_request").execute(new String[] { processUrl,
							buildRequest() });
		} 
	}
	
	private String buildRequest(){
		PointTransferRequest request = new PointTransferRequest();

		// Taking points is sent as a negative amount
		if(transferType == 0)
			request.setEpoints(pointsEditText.getText().toString().trim());
		else
			request.setEpoints("-"+pointsEditText.getText().toString().trim());
		request.setReqtype("pt_request");
		// The recipient is the typed mobile number. The sender is identified by the stored phone
		// number and registration id.
		request.setTouserid(mobileEditText.getText().toString().trim());
		request.setRegid(AppPreferences.getRegistrationId(getActivity()));
		request.setUserid(AppPreferences.getPhoneNumber(getActivity()));

		Gson gson = new Gson();
		return gson.toJson(request); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_point_transfer, container,
				false);
		
		// The text after "cityId=" in the stored city info becomes part of the host name, so the
		// info must contain that key.
		processUrl = "https://D"
				+ AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]
				+ ".portal.example/android/process_new.aspx";
		 
		// The send button must be held down while shaking the device to transfer
		rootView.findViewById(R.id.txvSend).setOnTouchListener(new OnTouchListener() { 

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            		// Stops parent views from intercepting the gesture, so scrolling cannot cancel
            		// the hold while the device is shaken.
            		view.getParent().requestDisallowInterceptTouchEvent(true);
            		sendPressed = true;
                }else if(motionEvent.getAction() == MotionEvent.ACTION_UP
                		|| motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
                	view.getParent().requestDisallowInterceptTouchEvent(false);
                	sendPressed = false;
                }
                // Consuming every event keeps the later UP and CANCEL events coming to this
                // listener.
                return true;
            }
        });
		
		// shakeDetector already exists here because onCreate runs before onCreateView.
		shakeDetector.setListener(new ShakeDetector.OnShakeListener() {

			@Override
			public void onShake() {
				System.out.println("Action Shake");
				if(sendPressed){
					// Cleared before validation, so a failed check also needs a fresh press before
					// the next shake counts.
					sendPressed = false;
					
					// A duration of 0 is Toast.LENGTH_SHORT. The mobile field is checked before
					// the points field, so each shake shows at most one message.
					if(mobileEditText.getText().toString().trim().equals(""))
						Toast.makeText(getActivity(),
								"Please enter opponent's mobile number", 0)
								.show();
						else if (pointsEditText.getText().toString().trim().equals(""))
							Toast.makeText(getActivity(),
									"Please enter points to tranfer", 0)
									.show();
						else{
							submitTransfer();
						}
				}
			}
		});
		
		
		giveTextView = (TextView) rootView.findViewById(R.id.txvGive);
		takeTextView = (TextView) rootView.findViewById(R.id.txvTake);
		SwitchCompat takeGiveSwitch = (SwitchCompat) rootView
				.findViewById(R.id.switchGiveTake);
		takeGiveSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Checked means take: the take label turns green and the give label gray.
						if (isChecked) {
							transferType = 1;
							giveTextView.setTextColor(getResources().getColor(R.color.txt_gray));
							takeTextView.setTextColor(getResources().getColor(R.color.txt_green));
						} else {
							transferType = 0;
							giveTextView.setTextColor(getResources().getColor(R.color.txt_green));
							takeTextView.setTextColor(getResources().getColor(R.color.txt_gray));
						}
					}
				});
		
		mobileEditText = (EditText) rootView.findViewById(R.id.edtMobNo);
		pointsEditText = (EditText) rootView.findViewById(R.id.edtPoints);
		
		return rootView;
	}
	
	 protected void clearFields() {
		 mobileEditText.setText("");
		 pointsEditText.setText("");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE); 
        shakeDetector = new ShakeDetector();
    }
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Shakes are only detected while the fragment is resumed, at the UI sensor rate.
	    sensorManager.registerListener(shakeDetector,
	            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
	            SensorManager.SENSOR_DELAY_UI);
	}
	
	@Override
	public void onPause() {
	    sensorManager.unregisterListener(shakeDetector);
	    super.onPause();
	}
}

package com.garterex.mycity.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.RatingVendorRequest;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.task.JsonPostTask;

/**
 * The <code>VendorRatingDialog</code> is a {@link DialogFragment}
 * implementation which is used for vendor rating.
 * 
 */
public class VendorRatingDialog extends DialogFragment implements
		View.OnClickListener {

	// Rating bar
	private RatingBar ratingBar;

	// id of the vendor which need over rating
	private String vendor_id;

	// url to update vendor rating
	private String ratingUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set dialog style to remove dialog title
		setStyle(1, 0);
		// initialize rating URL
		ratingUrl = "http://D"
				+ AppPreferences.getCityStateInfo(getActivity())
				.split("cityId=")[1] + ".townguide.example/android/process_new.aspx";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_vendor_rating,
				container, false);
		// make dialog background transparent
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		try {
			vendor_id = getArguments().getString(
					"extra_rating_vendor_id");
		} catch (Exception e) {
			vendor_id = savedInstanceState
					.getString("extra_rating_vendor_id");
		}
		// set click listener
		rootView.findViewById(R.id.imgClose).setOnClickListener(this);
		rootView.findViewById(R.id.txvSubmit).setOnClickListener(this);
		// initialize rating bar
		ratingBar = (RatingBar) rootView.findViewById(R.id.ratingVendor);
		final TextView ratingText = (TextView) rootView
				.findViewById(R.id.txvRating);

		// set rating label according to rating selection
		ratingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						if (rating <= 1.0f) {
							ratingText.setText("Poor");
						} else if (rating <= 2.0f) {
							ratingText.setText("Below Average");
						} else if (rating <= 3.0f) {
							ratingText.setText("Average");
						} else if (rating <= 4.0f) {
							ratingText.setText("Good");
						} else if (rating <= 5.0f) {
							ratingText.setText("Excellent");
						}
					}
				});
		return rootView;
	}

	@Override
	public void onDestroy() {
		// re-apply the current arguments
		onSaveInstanceState(getArguments());
		super.onDestroy();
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
		case R.id.txvSubmit:
			submitRating();
			break;
		case R.id.imgClose:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * this is the main method to update vendor rating
	 */
	private void submitRating() {
		if (DeviceInfo.isNetworkConnected(getActivity())) {
			// show loading dialog
			LoadingDialog.show("Updating review...", getActivity(),
					false);
			// process ratingi
			JsonPostTask ratingTask = new JsonPostTask(getActivity(),
					new OnStringPairReadyListener() {

						@Override
						public void onStringPairReady(String first,
								String second) {
							// close dialog and show toast in case of response is
							// "OK"
							String message = "Server error occurred. Please try again later.";
							LoadingDialog.dismiss();
							try {
								boolean resOK = new com.google.gson.Gson()
										.fromJson(first,
												Response.class)
										.getResponse().equalsIgnoreCase("OK");
								if (resOK) {
									message = "Vendor rated successfully";
									dismiss();
								} else {
									message = "Rating vendor failed! please try again";
								}
							} catch (Exception e) {

							}
							Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
									.show();
						}
					},
					"rate_vendor");

			ratingTask.execute(ratingUrl, buildRatingJson());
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
	}

	// creates json string for rating of vendor
	private String buildRatingJson() {
		RatingVendorRequest ratingRequest = new RatingVendorRequest();
		ratingRequest.setRating("" + (int) ratingBar.getRating());
		ratingRequest.setReqtype("rate_vendor");
		ratingRequest.setUserid(AppPreferences.getPhoneNumber(getActivity()));
		ratingRequest.setVendorid(vendor_id);
		return new com.google.gson.Gson()
		.toJson(ratingRequest);
	}

}

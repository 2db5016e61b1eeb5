package com.garterex.mycity.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStatusChangedListener;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.system.db.tables.ShoppingProductTable;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.ShoppingEnquiryResquest;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.task.JsonPostTask;

/**
 * The <code>ShoppingEnquiryDialog</code> is a {@link DialogFragment}
 * implementation used to compose message to get more details of shopping
 * catalog and also to purchase catalog product
 * 
 */
public class ShoppingEnquiryDialog extends DialogFragment implements
		View.OnClickListener {

	// message input field
	private EditText editText;
	// URL for posing enquiry message
	private String enquiryUrl;
	// id of catalog whose enquiry is performed
	private String productId;
	// flag to check are we performing buy or enquiry
	private boolean buyNow;
	// listener to notify about enquiry result
	private OnStatusChangedListener enquiryListener;
	// products table storing ids of enquired products
	private ShoppingProductTable shoppingProductStore;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_message_reply,
				container, false);
		// make dialog background transparent
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// get data passed along with DialogFragment
		productId = getArguments().getString(
				"extra_shopping_catalog_product_id");
		buyNow = getArguments().getBoolean("extra_is_buy_now");
		// initialize local data base
		shoppingProductStore = new ShoppingProductTable(getActivity());
		// close button
		rootView.findViewById(R.id.imgClose).setOnClickListener(this);
		// hide timer view
		rootView.findViewById(R.id.txvTimer).setVisibility(View.GONE);
		// initialize edit text for composing message
		editText = (EditText) rootView.findViewById(R.id.edtMessageContent);
		// send button
		TextView txvSend = (TextView) rootView.findViewById(R.id.txvSend);
		if (buyNow) {
			txvSend.setText("Buy Now");
		} else {
			txvSend.setText("Send Enquiry");
		}
		txvSend.setOnClickListener(this);
		return rootView;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set dialog style to remove dialog title
		setStyle(1, 0);
		// initialize enquiry URL
		enquiryUrl = "http://D"
				+ AppPreferences.getCityStateInfo(getActivity())
				.split("cityId=")[1] + ".townguide.example/android/process_new.aspx";
	}

	/**
	 * listener to notify enquiry result
	 * 
	 * @param listener
	 */
	public void setEnquiryListener(
			OnStatusChangedListener listener) {
		this.enquiryListener = listener;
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
			if (!editText.getText().toString().equals("")) {
				submitEnquiry(editText.getText().toString());
			} else {
				Toast.makeText(getActivity(), "Please enter some message to send !",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.imgClose:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * this is the main method to use to submitting any enquiry or buying
	 * request to server
	 * 
	 * @param message
	 */
	private void submitEnquiry(final String message) {
		if (DeviceInfo.isNetworkConnected(getActivity())) {
			String URLType;
			String processMessage;
			if (buyNow) {
				processMessage = "Sending purchase request...";
				URLType = "buy_now";
			} else {
				processMessage = "Sending product enquiry...";
				URLType = "prod_enq";
			}
			// show loading dialog
			LoadingDialog.show(processMessage, getActivity(),
					false);
			// process enquiry task
			JsonPostTask enquiryAsyncTask = new JsonPostTask(getActivity(),
					new OnStringPairReadyListener() {
						@Override
						public void onStringPairReady(String first,
								String second) {
							String message = "Server error occurred. Please try again later.";
							LoadingDialog.dismiss();
							boolean response = false;
							try {
								response = new com.google.gson.Gson()
										.fromJson(first,
												Response.class).getResponse()
										.equals("OK");
								if (response) {
									if (enquiryListener != null) {
										enquiryListener.onStatusChanged(true);
									}
									if (buyNow) {
										message = "We submitted your order to Seller. An executive will contact you soon. Thanks";
									} else {
										shoppingProductStore
												.insertProduct(productId);
										message = "Thanks ! Enquiry has been sent to vendor successfully.";
									}
									// close dialog
									dismiss();
								} else {
									if (enquiryListener != null) {
										enquiryListener.onStatusChanged(false);
									}
									message = "Sorry ! Unable to sent your enquiry. Try Again Later.";
								}
							} catch (Exception e) {
								if (enquiryListener != null) {
									enquiryListener.onStatusChanged(false);
								}
							}
							Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
									.show();
						}
					}, URLType);
			enquiryAsyncTask.execute(enquiryUrl,
					buildEnquiryJson(message, URLType));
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

	// this method create json string of enquiry request
	private String buildEnquiryJson(String message, String URLType) {
		ShoppingEnquiryResquest shoppingEnquiryResquest = new ShoppingEnquiryResquest();
		shoppingEnquiryResquest.setEnqmsg(message);
		shoppingEnquiryResquest.setProductid(productId);
		shoppingEnquiryResquest.setReqtype(URLType);
		shoppingEnquiryResquest.setUserid(AppPreferences
				.getPhoneNumber(getActivity()));
		return new com.google.gson.Gson()
				.toJson(shoppingEnquiryResquest);
	}

}

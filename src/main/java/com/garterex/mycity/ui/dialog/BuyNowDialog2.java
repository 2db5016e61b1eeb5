/*
 * Shows a purchase dialog for one catalogue product and sends the order to the city server whose
 * address onCreate builds from the stored city id. onCreateView reads the product details from the
 * fragment arguments and prefills the quantity and shipping address. It also wires the quantity
 * watcher and the adjust-points check box, which keep the points and cash preview in step for
 * online products. Tapping submit runs submitPurchase, which checks the fields and then either
 * posts a buy_now enquiry for offline products or posts an online payment request whose success
 * opens the payment web view. Both network paths show a loading dialog and report the outcome in a
 * toast.
 */
package com.garterex.mycity.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.fragment.PaymentWebViewFragment;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.ShoppingEnquiryResquest;
import com.garterex.mycity.webservices.model.response.OnlineRechargeMobileResponse;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.task.JsonPostTask;

import org.json.JSONObject;

/**
 * 
 * <p>
 * Dialog to buy a product, either by sending a purchase request to the seller or through online payment
 * </p>
 * 
 */
public class BuyNowDialog2 extends DialogFragment implements View.OnClickListener {

	/**
	 * Catalogue product id from the arguments; it is sent in both the enquiry and the online
	 * payment request.
	 */
	private String productId;
	private String defaultQuantity = "1"; // quantity shown initially in the quantity field
	private EditText addressField, quantityField;
	private String productPrice = ""; // only the first space separated part is used as the item rate
	private String productName = "";
	private String isOnline = ""; // if it is "Y" the product is paid online and the adjustPointsCheckBox is shown
	private String vendorId;
	private TextView submitView, cancelView;
	private EditText pointsField, rateField; // show the calculated points and cash amount
	private LinearLayout pointsLayout, priceLayout;
	private CheckBox adjustPointsCheckBox;
	/**
	 * Server endpoint built in onCreate from the stored city id; both network requests post to it.
	 */
	private String submitUrl;
	private float usedPoints = 0, cashAmount = 0; // usedPoints contains the points to redeem, cashAmount the amount
										        // left to pay for the product
	private int availablePoints = 0;

	/**
	 * Checks the address and quantity, then prices the order as rate times quantity; for example a
	 * price of "250 each" with quantity 2 gives 500. Online products go to submitOnlinePayment
	 * with an optional points split, and all others go to sendPurchaseRequest.
	 */
	private void submitPurchase() {
		
		// The typed address is stored before the checks run, so it is saved even when the checks
		// below reject the input.
		AppPreferences.setShippingAddress(getActivity(), addressField.getText().toString().trim());
		
		if (addressField.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(), "Please enter shipping address !", Toast.LENGTH_LONG).show();
		} else if (quantityField.getText().toString().trim().equals("") || quantityField.getText().toString().trim().equals("0")) {
			Toast.makeText(getActivity(), "Please enter quantity/unit of product to purchase !", Toast.LENGTH_LONG).show();
		} else {
			AppPreferences.setShippingAddress(getActivity(), addressField.getText().toString().trim());
			String quantity = quantityField.getText().toString().trim();
			// Keeping the first space separated token lets the price parse as a float, and
			// productPrice itself is overwritten with that token, so later splits leave it as it
			// is.
			String[] split = productPrice.split(" ");
			productPrice = split[0];
			float itemRate = Float.parseFloat(productPrice);
			int quantityCount = Integer.parseInt(quantity);
			float amount = itemRate * quantityCount;
			// online products are paid through the payment portal, others are sent as a purchase request
			if (isOnline.equalsIgnoreCase("Y")) {
				// Points are used only when the box is ticked and more than 240 points are
				// available, the same threshold updatePointsForQuantity applies to its preview.
				// This block repeats that method's arithmetic instead of reading usedPoints and
				// cashAmount, so a change to the rule must be made in both places.
				if (adjustPointsCheckBox.isChecked() && availablePoints > 240) {
		    		// The amount is converted to points at 12 per unit; for example amount 10
		    		// needs 120 points.
		    		float points = amount * 12;
		    		float pointsForPayout = 0;
					// When the balance cannot cover the whole amount, all available points are
					// spent: amount 30 needs 360 points, 300 are available, so 300 are used and 30
					// - 25 = 5 is left to pay.
					if (points > availablePoints) {
						pointsForPayout = availablePoints;
						amount = amount - (pointsForPayout / 12);
					} else {
						// Otherwise 60 points fewer than needed are used: amount 10 needs 120, so
						// 60 points are used and 10 - 5 = 5 is left. When 60 or fewer points would
						// be needed, none are used and the full amount is charged.
						if (points > 60) {
							pointsForPayout = points - 60;
							if (points == availablePoints) {
								pointsForPayout = availablePoints - 60;
							} 
							
							amount = amount - (pointsForPayout / 12);
						}
					}
					// Amount and points are sent as their float text, for example "5.0" and
					// "60.0".
					submitOnlinePayment("" + amount, "" + pointsForPayout, productId, quantity);
				} else {
					submitOnlinePayment("" + amount, "" + 0, productId, quantity);
				}
			} else
				sendPurchaseRequest(productId, quantity + " | " + addressField.getText().toString().trim());
		}
	}

	/**
	 * Posts the buy_now enquiry when a network is available. On an "OK" response it dismisses the
	 * dialog, while any other response or a parse failure only changes the toast text. Offline, it
	 * shows an alert whose acknowledgement finishes the host activity.
	 */
	private void sendPurchaseRequest(String productId, String message) {
		if (DeviceInfo.isNetworkConnected(getActivity())) {
			LoadingDialog.show("Sending purchase request...", getActivity(), false);
			new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

				@Override
				public void onStringPairReady(String response, String extraArg) {
					LoadingDialog.dismiss();
					String message = "Sorry ! Unable to sent purchase request. Try Again Later.";
					try {
						Response proxyResponse = new Gson().fromJson(response, Response.class);
						if (proxyResponse.getResponse().equals("OK")) {
							message = "We submitted your order to Seller. An executive will contact you soon. Thanks";
							dismiss();
						} else {
							message = "Sorry ! Unable to sent purchase request. Try Again Later.";
						}
					} catch (Exception e) {
						// Any exception while parsing or reading the response, such as malformed
						// JSON, lands here and replaces the toast text.
						message = "Server error occurred. Please try again later.";
					}
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}

			}, "buy_now").execute(submitUrl, buildEnquiryRequest(productId, message));
		} else {
			AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message), new OnStringSelectedListener() {
				@Override
				public void onStringSelected(String selectedString) {
					getActivity().finish();
				}
			});

		}
	}

	/**
	 * Serialises the enquiry with Gson; the user is identified by the phone number kept in
	 * preferences.
	 */
	private String buildEnquiryRequest(String productId2, String message) {
		ShoppingEnquiryResquest request = new ShoppingEnquiryResquest();
		request.setEnqmsg(message);
		request.setProductid(productId2);
		request.setReqtype("buy_now");
		request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
		Log.e("Request", new Gson().toJson(request));
		return new Gson().toJson(request);
	}

	/**
	 * Builds the online payment body by hand with JSONObject; submitPurchase has already turned
	 * cost and points into text. If a put fails, the exception is printed and whatever was added
	 * so far is returned.
	 */
	private String buildOnlinePaymentRequest(String cost, String points, String productId, String quantity) {
		
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("reqtype", "login");
			jsonObj.put("service", "onlinepayment");
			jsonObj.put("userid", AppPreferences.getPhoneNumber(getActivity()));
			jsonObj.put("regid", AppPreferences.getRegistrationId(getActivity()));
			jsonObj.put("productid", productId);
			jsonObj.put("amount", cost);
			jsonObj.put("ePoints", points);
			jsonObj.put("opcode", "-1");
			jsonObj.put("mobileno", "");
			jsonObj.put("qty", quantity);
			// Unlike the enquiry path, the address is sent untrimmed.
			jsonObj.put("address", addressField.getText().toString());

			Log.e("print the request", jsonObj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObj.toString();
	}

	/**
	 * Reads the product details from the arguments, so getArguments() must be set before the
	 * dialog is shown; optional keys that are absent keep the field defaults.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_city_deal_buy_now, container, false);
		// A colour of 0 gives a fully transparent window background, so only the layout's own
		// background shows.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		productId = getArguments().getString("extra_shopping_catalog_product_id");
		if (getArguments().getString("extra_shopping_catalog_product_price") != null)
			productPrice = getArguments().getString("extra_shopping_catalog_product_price");
		if (getArguments().getString("extra_shopping_catalog_product_isonline") != null)
			isOnline = getArguments().getString("extra_shopping_catalog_product_isonline");
		if (getArguments().getString("extra_shopping_catalog_product_defult_quanitiy") != null)
			defaultQuantity = getArguments().getString("extra_shopping_catalog_product_defult_quanitiy");
		if (getArguments().getString("extra_vendor_id") != null)
			vendorId = getArguments().getString("extra_vendor_id");
		if (getArguments().getString("extra_product_name") != null) {
			productName = getArguments().getString("extra_product_name");
			Log.e("mProductName ", productName);
		}

		addressField = (EditText) view.findViewById(R.id.edtAddressCityDealDialog);
		quantityField = (EditText) view.findViewById(R.id.edtQuantityCityDealDialog);
		// The cursor is placed after the prefilled quantity, so typing appends to it.
		if (!defaultQuantity.equalsIgnoreCase("")) {
			quantityField.setText(defaultQuantity);
			quantityField.setSelection(defaultQuantity.length());
		}
		adjustPointsCheckBox = (CheckBox) view.findViewById(R.id.checkBoxAdjustpointCityDealDialog);
		pointsLayout = (LinearLayout) view.findViewById(R.id.lnrPointAdjustCityDealDialog);
		priceLayout = (LinearLayout) view.findViewById(R.id.lnrProductpriceCityDealDialog);
		submitView = (TextView) view.findViewById(R.id.txvSubmitCityDealDialog);
		cancelView = (TextView) view.findViewById(R.id.txvCancelCityDealDialog);
		rateField = (EditText) view.findViewById(R.id.edtRateCityDealDialog);
		pointsField = (EditText) view.findViewById(R.id.edtPointsCityDealDialog);

		// The default address is the stored user address followed by city and state, taken from
		// the &-separated city/state preference. Its third part is stripped of "cityName=" and its
		// first part of "stateName=", so "stateName=S&x&cityName=C" yields the address plus ", C,
		// S".
		String address = AppPreferences.getUserAddress(getActivity());
		String s = AppPreferences.getCityStateInfo(getActivity());
		String[] values = s.split("&");
		if (values.length > 0) {
			if (values[2] != null)
				address = address + ", " + values[2].replace("cityName=", "");
			if (values[0] != null)
				address = address + ", " + values[0].replace("stateName=", "");

		}
		if (!address.equals(""))
			addressField.setText(address);

		// the adjust points option is shown only for online products
		if (isOnline.equalsIgnoreCase("Y")) {
			adjustPointsCheckBox.setVisibility(View.VISIBLE);
		} else {
			adjustPointsCheckBox.setVisibility(View.GONE);
		}

		// Points are read once when the view is created; the preview and submitPurchase both use
		// this snapshot.
		availablePoints = AppPreferences.getEarnPoints(getActivity());

		// recalculate the points and amount of online products when the quantity changes
		quantityField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isOnline.equalsIgnoreCase("Y")) {
					if (adjustPointsCheckBox.isChecked()) {

						String quantity = s.toString().trim();
						// Empty and "0" quantities only warn, and the previous preview values stay
						// as they are.
						if (quantity.length() == 0) {
							Toast.makeText(getActivity(), "Please enter quantity/unit of product to purchase !.", Toast.LENGTH_SHORT).show();
						} else {
							if (quantity.equalsIgnoreCase("0")) {
								Toast.makeText(getActivity(), "Please enter quantity/unit of product to purchase !.", Toast.LENGTH_SHORT).show();
							} else {
								updatePointsForQuantity(Integer.parseInt(quantity));
							}
						}
					} else {

						String quantity = s.toString().trim();
						if (quantity.length() == 0) {
							Toast.makeText(getActivity(), "Please enter quantity/unit of product to purchase !.", Toast.LENGTH_SHORT).show();
						} else {
							if (quantity.equalsIgnoreCase("0")) {
								Toast.makeText(getActivity(), "Please enter quantity/unit of product to purchase !.", Toast.LENGTH_SHORT).show();
							} else {
								// Without points, the preview state is reset to the full price and
								// no points.
								String[] split = productPrice.split(" ");
								productPrice = split[0];
								float itemRate = Float.parseFloat(productPrice);
								int quantityCount = Integer.parseInt(quantity);
								float amount = itemRate * quantityCount;
								usedPoints = 0;
								cashAmount = amount;
							}
						}

					}
				}
			}
		});
		// on check, calculate the points to adjust; on uncheck, hide the point adjust containers
		adjustPointsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isChecked()) {

					String quantity = quantityField.getText().toString().trim();
					if (quantity.length() == 0) {
						Toast.makeText(getActivity(), "Please enter quantity/unit of product to purchase !.", Toast.LENGTH_SHORT).show();
					} else {
						if (quantity.equalsIgnoreCase("0")) {
							Toast.makeText(getActivity(), "Please enter quantity/unit of product to purchase !.", Toast.LENGTH_SHORT).show();
						} else {
							updatePointsForQuantity(Integer.parseInt(quantity));
						}
					}
				} else {
					// Unchecking hides the preview rows and resets usedPoints and cashAmount to
					// the full price for the current quantity.
					pointsLayout.setVisibility(View.GONE);
					priceLayout.setVisibility(View.GONE);

					String quantity = quantityField.getText().toString().trim();
					if (quantity.length() == 0) {
						Toast.makeText(getActivity(), "Please enter quantity/unit of product to purchase !.", Toast.LENGTH_SHORT).show();
					} else {
						if (quantity.equalsIgnoreCase("0")) {
							Toast.makeText(getActivity(), "Please enter quantity/unit of product to purchase !.", Toast.LENGTH_SHORT).show();
						} else {
							String[] split = productPrice.split(" ");
							productPrice = split[0];
							float itemRate = Float.parseFloat(productPrice);
							int quantityCount = Integer.parseInt(quantity);
							float amount = itemRate * quantityCount;
							usedPoints = 0;
							cashAmount = amount;
						}
					}
				}
			}
		});

		submitView.setOnClickListener(this);
		cancelView.setOnClickListener(this);

		return view;
	}

	/* calculate the points to redeem and the remaining cash amount
	 * for the quantity and show them in the text fields
	 * */
	private void updatePointsForQuantity(int quantity) {
		// The preview is shown only when more than 240 points are available; otherwise a toast is
		// shown and the rows keep their current visibility.
		if (availablePoints > 240) {
			pointsLayout.setVisibility(View.VISIBLE);
			priceLayout.setVisibility(View.VISIBLE);
			String[] split = productPrice.split(" ");
			productPrice = split[0];
			float itemRate = Float.parseFloat(productPrice);
			int quantityCount = quantity;
			// A zero or negative price leaves the preview fields unchanged.
			if (Float.parseFloat(productPrice) > 0) {
				float amount = itemRate * quantityCount;
		    	usedPoints = 0;
		    	cashAmount = 0;
		    	// This is the same split as in submitPurchase. With 300 points available, amount
		    	// 30 gives 300 points and 5 to pay, amount 10 gives 60 points and 5 to pay, and
		    	// amount 4 (48 points) gives no points and 4 to pay.
		    	float points = amount * 12;
		    	float pointsForPayout = 0;
		    	if (points > availablePoints) {
		    		usedPoints = availablePoints;	
		    		cashAmount = amount - (usedPoints / 12);
		    	} 
		    	else {
		    		if (points > 60) {
		    			pointsForPayout = points - 60;
		    			if (points == availablePoints) {
		    				pointsForPayout = availablePoints - 60;
		    			} 
		    			
		    			cashAmount = amount - (pointsForPayout / 12);
		    			usedPoints = pointsForPayout;
		    		}
		    		else {
		    			usedPoints = 0;
		    			cashAmount = amount;
		    		}
				}
		    	
				rateField.setText("" + cashAmount);
				pointsField.setText("" + usedPoints);
				// The computed values are shown read-only; submitPurchase recomputes the split and
				// does not read these fields.
				rateField.setEnabled(false);
				pointsField.setEnabled(false);
			}
		} else {
			Toast.makeText(getActivity(), "Minimum 240 points required.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		// The text after "cityId=" in the stored city/state info is taken as the server id, so the
		// preference must contain that marker. onCreate runs before onCreateView, so submitUrl is
		// set before any tap.
		String submitCity = AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1];
		submitUrl = "http://D" + submitCity + ".appserver.example/android/process_new.aspx";
	}

	/*
	 * this method used to call online payment request
	 */
	protected void submitOnlinePayment(String cost, String points, String productId, String quantity) {
		// Posts the payment request tagged "login" and handles only replies that carry that tag.
		// On "OK" it opens PaymentWebViewFragment on the redirect URL, which requires the host to
		// be a DashboardActivity; any other response text is shown to the user as it is.
		if (DeviceInfo.isNetworkConnected(getActivity())) {
			LoadingDialog.show("Sending buy product request...", getActivity(), false);
			new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

				public void onStringPairReady(String response, String extraArg) {
					LoadingDialog.dismiss();
					try {
						if (extraArg.equals("login")) {
							OnlineRechargeMobileResponse onlineRechargeMobileResponse = new Gson().fromJson(response, OnlineRechargeMobileResponse.class);
							System.out.println("Print theresponse " + onlineRechargeMobileResponse.getResponse());
							if (onlineRechargeMobileResponse.getResponse().equals("OK")) {

								FlurryAgent.logEvent("On Online Payment");
								Bundle arguments = new Bundle();
								arguments.putString("extra_web_url", onlineRechargeMobileResponse.getRedirect());
								((DashboardActivity) getActivity()).showFragment(new PaymentWebViewFragment(), "tag_online_recharge_fragment",
										arguments);
								dismiss();
							} else {
								Toast.makeText(getActivity(), onlineRechargeMobileResponse.getResponse(), Toast.LENGTH_SHORT).show();
							}

						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "Server Error Occured", Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "Server Error Occured", Toast.LENGTH_LONG).show();
					}

				}
			}, "login").execute(submitUrl, buildOnlinePaymentRequest(cost, points, productId, quantity));
		} else {
			AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message), new OnStringSelectedListener() {
				@Override
				public void onStringSelected(String selectedString) {
					getActivity().finish();
				}
			});

		}
	}

	@Override
	public void onStart() {
		super.onStart();
        // The analytics session is tied to the dialog's visible lifetime and is ended in onStop.
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txvSubmitCityDealDialog:
			submitPurchase();
			break;
		case R.id.txvCancelCityDealDialog:
			dismiss();
			break;
		}
	}
}

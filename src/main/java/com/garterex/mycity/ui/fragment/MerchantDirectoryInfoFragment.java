/*
 * Shows one vendor's details, passed in as a parcelable, with follow/unfollow, add-to-contacts,
 * rating, call or catalogue, and share actions. onCreateView fills the views and uses the vendor's
 * featured flag to decide whether the action button calls the vendor or opens the catalogue; it
 * stores that choice as the button tag, which onClick later reads. Network actions post JSON to a
 * per-city endpoint through JsonPostTask and handle replies in inline listeners. A successful
 * catalogue fetch opens the catalogue screen through DashboardActivity. A successful subscription
 * change updates both the button and the vendor object, so the next toggle starts from the new
 * state. Phone and contact actions first request the matching runtime permission through
 * PermissionHelper.
 */
package com.garterex.mycity.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.util.PermissionHelper;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.webservices.model.request.ShoppingCatalogRequest;
import com.garterex.mycity.webservices.model.request.SubscribeVendor;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogResponseOuter;
import com.garterex.mycity.webservices.model.response.ShoppingVendorResponse;
import com.garterex.mycity.webservices.task.JsonPostTask;
import com.garterex.mycity.constants.AppConstants;
import com.garterex.mycity.transform.CircleTransform;
import com.squareup.picasso.Picasso;

public class MerchantDirectoryInfoFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Vendor on screen. Its issubscribe flag is rewritten after each successful toggle and decides
	 * the status sent by the next one.
	 */
	private ShoppingVendorResponse vendor;

	/**
	 * Screen density, used to convert the 60 dp logo size into pixels.
	 */
	private float density;
	private TextView phoneText;
	/**
	 * Search key and serviceId are read only from the arguments or saved state, and are echoed
	 * back in buildCatalogRequest.
	 */
	private String searchKey;
	private TextView subscribeButton;
	/**
	 * Per-city endpoint, derived from the text after "cityId=" in the stored city/state info.
	 */
	private String url;
	private TextView catalogButton;
	private String serviceId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_merchant_directory_info,
				container, false);

		url = "http://D"
				+ AppPreferences.getCityStateInfo(getActivity()).split(
						"cityId=")[1] + ".localhub.example/android/process_new.aspx";

		density = getResources().getDisplayMetrics().density;

		// If there are no arguments, getArguments() is null and throws, so all three values are
		// read from the saved state instead.
		try {
			vendor = getArguments().getParcelable("extra_shopping_vendor");
			searchKey = getArguments().getString(
					"extra_shopping_vendor_search_key");

			serviceId = getArguments().getString(
					"extra_shopping_vendor_service_id");

		} catch (Exception e) {
			vendor = savedInstanceState.getParcelable("extra_shopping_vendor");
			searchKey = savedInstanceState
					.getString("extra_shopping_vendor_search_key");
			serviceId = savedInstanceState
					.getString("extra_shopping_vendor_service_id");
		}

		phoneText = (TextView) root.findViewById(R.id.txvPhone);

		MyCityApplication.getImageLoader(getActivity());

		// set merchant logo
		ImageView merchantImage = (ImageView) root
				.findViewById(R.id.imgVendorIcon);
		if (vendor.getVendoricon() != null && !vendor.getVendoricon().equals("")) {
			// Loaded only when the vendor has an icon URL. For example, density 2.0 gives a 120 by
			// 120 pixel centre-cropped image clipped to a circle, with the default image shown
			// until it arrives.
			Picasso.with(getActivity())
					.load(vendor.getVendoricon())
					.resize((int) (60 * density), (int) (60 * density)).centerCrop()
					.placeholder(R.drawable.default_image)
					.transform(new CircleTransform())
					.into(merchantImage);
		}

		TextView merchantNameText = (TextView) root
				.findViewById(R.id.txvVendorName);
		merchantNameText.setText(vendor.getVendorname().toUpperCase());

		// Takes the city name between "cityName=" and the next "&"; for example,
		// "cityName=Springfield&cityId=12" gives "Springfield".
		String address = AppPreferences.getCityStateInfo(getActivity()).split(
				"cityName=")[1].split("&")[0];

		// set sub area name
		if (vendor.getAddress() != null && !vendor.getAddress().equals("")) {
			TextView merchantSubAreaText = (TextView) root
					.findViewById(R.id.txvAddress);
			merchantSubAreaText.setText(vendor.getAddress());
		}

		// phone number of merchant
		if (vendor.getVendormobno() != null
				&& !vendor.getVendormobno().equals("")) {
			phoneText.setText("Ph: " + vendor.getVendormobno());
		}

		// subscribe button
		subscribeButton = (TextView) root.findViewById(R.id.txvSubscribe);
		subscribeButton.setOnClickListener(this);
		// Sets the initial Follow/UnFollow look from the vendor's subscription flag.
		updateSubscribeButton(vendor.getIssubscribe());

		// add contact button
		View view = root.findViewById(R.id.txvAddContact);
		view.setOnClickListener(this);

		View rateView = root.findViewById(R.id.imgRateIt);
		rateView.setOnClickListener(this);

		catalogButton = (TextView) root.findViewById(R.id.txvCallCatalog);
		catalogButton.setOnClickListener(this);

		// Only an exact "N" makes this a call button; any other featured value shows the
		// catalogue. onClick checks the tag, not the text.
		if (vendor.getIsfeatured().equals("N")) {
			catalogButton.setTag("Call");
			catalogButton.setText("Call Vendor");
			catalogButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.call_new, 0, 0);
		} else {
			catalogButton.setTag("Catalogue");
			catalogButton.setText("View Catalogue");
			catalogButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.catalog_new, 0, 0);

		}

		View shareView = root.findViewById(R.id.imgShare);
		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Shares plain text through the system chooser, containing the vendor name and a
				// web link built from the vendor id.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.putExtra(
						Intent.EXTRA_TEXT,
						"View Vendor '"
								+ vendor.getVendorname()
								+ "' full catalogue on MyCityApp \n http://www.localhub.example/vendor?id="
								+ vendor.getVendorid());
				i.setType("text/plain");
				startActivity(Intent.createChooser(i, "Share Product"));

			}
		});

		return root;
	}

	@Override
	public void onDestroy() {
		onSaveInstanceState(getArguments());

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		// The share view has its own listener, so only the subscribe, add-contact, rate and
		// call/catalogue views arrive here.
		switch (v.getId()) {
		case R.id.txvSubscribe:

			toggleSubscription();

			break;
		case R.id.txvAddContact:
			// The contact is inserted only once WRITE_CONTACTS is granted; a refusal does nothing.
			PermissionHelper.getInstance(getActivity())
					.setCallback(new PermissionHelper.PermissionCallback() {
						@Override
						public void onPermissionResult(boolean permitted,
								int requestCode) {
							if (permitted) {
								addContact();
							}
						}
					})
					.requestPermission(Manifest.permission.WRITE_CONTACTS);

			break;
		case R.id.imgRateIt:
			((DashboardActivity) getActivity()).showRatingDialog(vendor
					.getVendorid());
			break;
		case R.id.txvCallCatalog:

			// The tag set in onCreateView selects between dialling the vendor and loading the
			// catalogue.
			if (catalogButton.getTag().equals("Call")) {
				// Call vendor

				if (vendor.getVendormobno() != null
						&& !vendor.getVendormobno().equals("")) {
					// ACTION_CALL dials directly, so CALL_PHONE is requested first. If starting
					// the call throws, a toast reports it instead.
					PermissionHelper.getInstance(getActivity())
							.setCallback(new PermissionHelper.PermissionCallback() {
								@Override
								public void onPermissionResult(boolean permitted,
										int requestCode) {
									if (!permitted) {
										return;
									}
									try {
										Intent callIntent = new Intent(Intent.ACTION_CALL,
												Uri.parse("tel:" + vendor.getVendormobno()));
										startActivity(callIntent);
									} catch (Exception e) {
										Toast.makeText(getActivity(),
												"Calling facility is not available on your device",
												Toast.LENGTH_LONG).show();

										e.printStackTrace();
									}
								}
							})
							.requestPermission(Manifest.permission.CALL_PHONE);
				} else {
					Toast.makeText(getActivity(), "Vendor number not available",
							Toast.LENGTH_LONG).show();
				}
			} else {
				// show catalog
				openCatalog();
			}

			break;
		}
	}

	/**
	 * Opens the system contact editor prefilled with the vendor's name and number.
	 */
	private void addContact() {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.NAME,
				vendor.getVendorname());
		intent.putExtra(ContactsContract.Intents.Insert.PHONE,
				vendor.getVendormobno());
		// Started on the activity with request code 2006, the same code onActivityResult checks
		// for.
		getActivity().startActivityForResult(intent, 2006);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed insert for request 2006 shows a toast; a cancelled editor and every
		// other code go straight to the base handler.
		if (requestCode == 2006) {
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(getActivity(), "Contact Added Successfully",
						Toast.LENGTH_SHORT).show();

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches the vendor's catalogue and, on an "OK" reply, opens the catalogue screen with the
	 * vendor's details and product list.
	 */
	private void openCatalog() {
		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry",
					getString(R.string.initial_network_message),
					new OnStringSelectedListener() {
						@Override
						public void onStringSelected(String string) {
							getActivity().finish();
						}
					});
			return;
		} else {
			LoadingDialog.show("Loading Catalogue...", getActivity(), false);

			new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
				@Override
				public void onStringPairReady(String response, String flag) {
					LoadingDialog.dismiss();
					if (getActivity() == null) {
						return;
					}
					try {
						ShoppingCatalogResponseOuter outer = new Gson()
								.fromJson(response,
										ShoppingCatalogResponseOuter.class);
						// A null reply body or a non-"OK" response shows the generic error toast.
						// A missing response field or malformed JSON throws into the catch
						// instead.
						if (outer != null && outer.getResponse().equals("OK")) {
							Bundle arguments = new Bundle();
							arguments.putInt(AppConstants.EXTRA_FLOW, 4);

							arguments.putString("extra_vendor_id",
									vendor.getVendorid());
							arguments.putString("extra_vendor_icon_path",
									outer.getVendoricon());
							// The rating comes from the vendor passed in, while the icon, name and
							// contact number come from the catalogue reply.
							arguments
									.putString(
											"extra_vendor_rating",
											vendor.getRating());
							arguments.putString("extra_vendor_name",
									outer.getVendorname());
							arguments.putString("extra_vendor_mob_no",
									outer.getContactno());

							arguments.putParcelableArrayList(
									"extra_catalog_info", outer.getProductlist());
							// Cash on delivery is enabled only for an exact "Y"; null or any other
							// value leaves it false.
							String isCod = outer.getCod();
							boolean isCODFlag = false;
							if (isCod != null && isCod.equals("Y")) {
								isCODFlag = true;
							}
							arguments.putBoolean("extra_vendor_is_cod",
									isCODFlag);

							((DashboardActivity) getActivity()).showFragment(
									new ShoppingCatalogFragment2(),
									"tag_shopping_catalog_pager_fragment",
									arguments);
						} else {
							Toast.makeText(
									getActivity(),
									"Some error occurred, please try again later !",
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Toast.makeText(
								getActivity(),
								"Server error occurred. Please try again later.",
								Toast.LENGTH_LONG).show();
					}
				}
			}, "prod_catelog").execute(url, buildCatalogRequest());
		}
	}

	/**
	 * Flips the follow state on the server. The target status is computed before the request and
	 * captured, so the reply handler applies the same value that was sent.
	 */
	protected void toggleSubscription() {
		final String status = nextSubscriptionStatus(vendor.getIssubscribe());
		String vendorId = vendor.getVendorid();

		LoadingDialog.show("Updating subscription...", getActivity(), false);

		new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
			@Override
			public void onStringPairReady(String response, String flag) {
				LoadingDialog.dismiss();
				String message;

				try {
					Response subscriptionResponse = new Gson().fromJson(
							response, Response.class);
					// Only an "OK" reply updates the button and the vendor's flag; otherwise the
					// stored state stays as it was and a failure toast follows. Only malformed
					// JSON is caught here.
					if (subscriptionResponse != null
							&& subscriptionResponse.getResponse().equals("OK")) {
						updateSubscribeButton(status);
						vendor.setIssubscribe(status);
						if (status.equals("Y")) {
							message = vendor.getVendorname()
									+ " subscribed successfully !";
						} else {
							message = vendor.getVendorname()
									+ " unsubscribed successfully !";
						}
						// After a successful change, the hosting activity reloads its menu,
						// provided the fragment is still attached.
						if (getActivity() != null) {
							((DashboardActivity) getActivity())
									.loadAddMenu();
						}
					} else {
						message = "Failed to subscribe or unsubscribe !";
					}
					if (getActivity() != null) {
						Toast.makeText(getActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JsonSyntaxException e) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), R.string.server_error,
								Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
				}
			}
		}, "SubVendor").execute(url, buildSubscribeRequest(status, vendorId));
	}

	/**
	 * Matches "Y" in any case: a subscribed vendor shows a check and "UnFollow", and any other
	 * value shows an empty box and "Follow".
	 */
	private void updateSubscribeButton(String status) {
		if (status.equalsIgnoreCase("Y")) // subscribed
		{
			subscribeButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.check_big, 0, 0);
			subscribeButton.setText("UnFollow");
		} else {
			subscribeButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.uncheck_big, 0, 0);
			subscribeButton.setText("Follow");
		}
	}

	/**
	 * Serialises the SubVendor request with the target status, the vendor id and the user's stored
	 * phone number.
	 */
	private String buildSubscribeRequest(String subStatus, String vendorId) {
		SubscribeVendor subscribeVendor = new SubscribeVendor();
		subscribeVendor.setReqtype("SubVendor");
		subscribeVendor.setSubstatus(subStatus);
		subscribeVendor.setUserid(AppPreferences
				.getPhoneNumber(getActivity()));
		subscribeVendor.setVendorid(vendorId);

		return new Gson().toJson(subscribeVendor);
	}

	/**
	 * Reads the vendor's stored flag: an exact "Y" gives "N", and anything else gives "Y".
	 */
	protected String nextSubscriptionStatus(String issubscribe) {
		if (vendor.getIssubscribe().equals("Y")) {
			return "N";
		} else {
			return "Y";
		}
	}

	/**
	 * Builds the prod_catelog request from the vendor id plus the search key and service id the
	 * screen was opened with.
	 */
	private String buildCatalogRequest() {
		ShoppingCatalogRequest request = new ShoppingCatalogRequest();
		request.setReqtype("prod_catelog");
		request.setSearchstring(searchKey);
		request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
		request.setVendorid(vendor.getVendorid());
		request.setServiceid(serviceId);

		return new Gson().toJson(request);
	}
}

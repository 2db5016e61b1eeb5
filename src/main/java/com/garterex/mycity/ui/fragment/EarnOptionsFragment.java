/*
 * Shows the earn-points menu and sends each of its four tapped options to a different screen
 * through DashboardActivity.showFragment. The ad option first purges expired EarnPointDao rows and
 * asks the activity for a location only when none remain. The shop option fetches vendors and
 * hands those with a shop offer to VendorSearchFragment2. The quiz option posts a login request
 * whose redirect URL opens in WebViewFragment, and the refer option opens ReferFriendFragment.
 * Both network paths share serviceUrl, which is set in onCreateView, so that method must run
 * before any click is handled.
 */
package com.garterex.mycity.ui.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.location.LocationCallback;
import com.garterex.mycity.location.LocationType;
import com.garterex.mycity.system.db.tables.EarnPointDao;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.EarnRedeemWebRequest;
import com.garterex.mycity.webservices.model.request.FeaturedVendorListRequest;
import com.garterex.mycity.webservices.model.response.BroadcastLoginResponse;
import com.garterex.mycity.webservices.model.response.ShoppingVendorResponse;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EarnOptionsFragment extends Fragment implements OnClickListener {

	private String serviceUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_earn_point_options, container, false);

		// Takes the text after the first "cityId=" in the stored city info as the city id and
		// embeds it in the host name. The stored string must contain that marker, or the [1]
		// lookup throws.
		serviceUrl = "http://D" + AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1] + ".portal.example/android/process_new.aspx";

		// The fragment itself handles all four option taps, and onClick switches on the view id.
		rootView.findViewById(R.id.viewAd_earn_sub).setOnClickListener(this);
		rootView.findViewById(R.id.shop_earn_sub).setOnClickListener(this);
		rootView.findViewById(R.id.quiz_earn_sub).setOnClickListener(this);
		rootView.findViewById(R.id.refer_earn_sub).setOnClickListener(this);

		return rootView;
	}

	/**
	 * Fetches the city's featured vendors and opens VendorSearchFragment2 with only those that
	 * carry a non-empty shop offer.
	 */
	private void loadFeaturedVendors() {
		// check internet
		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry",
					getString(R.string.initial_network_message), new OnStringSelectedListener() {

						@Override
						public void onStringSelected(String android_id) {
							getActivity().finish();
						}
					});
		} else {
			LoadingDialog.show("Loading Vendors...", getActivity(), false);
			new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

				@Override
				public void onStringPairReady(String jsonStrNew, String tag) {
					// The dialog is dismissed before the detach check, so it never stays on screen
					// when the fragment has left its activity while the request ran.
					LoadingDialog.dismiss();
					if (getActivity() == null) {
						return;
					}
					try {
						Type typeNew = new TypeToken<List<ShoppingVendorResponse>>() {
						}.getType();
						// Gson builds an ArrayList for a List type token, which is why the cast
						// holds. A null result, such as from an empty body, takes the error-toast
						// branch.
						ArrayList<ShoppingVendorResponse> vendorListNew = (ArrayList<ShoppingVendorResponse>) new Gson().fromJson(jsonStrNew, typeNew);
						if (vendorListNew != null) {
							ArrayList<ShoppingVendorResponse> vendorsNew = new ArrayList<ShoppingVendorResponse>();
							// An empty server list still navigates, just with an empty vendor
							// list.
							if (vendorListNew.size() > 0) {
								for (ShoppingVendorResponse vendor : vendorListNew) {
									// Vendors whose shop offer is null or empty are dropped, so a
									// list with offers "10%", "" and null yields one vendor.
									if (vendor.getShopoffer() != null && !vendor.getShopoffer().equals("")) {
										vendorsNew.add(vendor);
									}
								}
							}
							Fragment fragmentNew = new VendorSearchFragment2();
							Bundle argsNew = new Bundle();
							argsNew.putParcelableArrayList("extra_featured_vendor_list", vendorsNew);
							// Flow code 202 tells VendorSearchFragment2 to keep filtering by shop
							// offer when the user searches again there.
							argsNew.putInt("extra_shopping_flow_from", 202);
							((DashboardActivity) getActivity()).showFragment(fragmentNew, "tag_shopping_vendors_list_fragment", argsNew);
						} else {
							Toast.makeText(getActivity(), "Some error occured, please try again later!", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "Server error occured!", Toast.LENGTH_LONG).show();
					}
				}
			}, "featured_vendor_list").execute(serviceUrl, buildFeaturedVendorRequest());
		}
	}

	/**
	 * Request body for the featured list: the city id taken the same way as in onCreateView, a
	 * fixed request type, and the stored phone number as user id.
	 */
	private String buildFeaturedVendorRequest() {
		FeaturedVendorListRequest request = new FeaturedVendorListRequest();
		request.setCityid(AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]);
		request.setReqtype("featured_vendor_list");
		request.setUserid(AppPreferences.getPhoneNumber(getActivity()));

		return new Gson().toJson(request);
	}

	/**
	 * Posts a login request for the given service. On an OK reply that carries a redirect URL, it
	 * shows that URL in WebViewFragment under the "broadcast" web flow.
	 */
	private void requestLogin(final String service) {
		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message), new OnStringSelectedListener() {

				@Override
				public void onStringSelected(String android_id) {
					getActivity().finish();
				}
			});
		} else {
			LoadingDialog.show("Loading...", getActivity(), false);
			new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

				@Override
				public void onStringPairReady(String result, String tag) {
					LoadingDialog.dismiss();
					if (getActivity() == null) {
						return;
					}

					try {
						BroadcastLoginResponse response = new Gson().fromJson(result, BroadcastLoginResponse.class);
						// Success needs a non-null response whose response field is exactly "OK";
						// anything else gets a generic toast.
						if (response == null || !response.getResponse().equals("OK")) {
							Toast.makeText(getActivity(), "Some error occurred, please try again later", Toast.LENGTH_SHORT).show();
						} else {
							String url = response.getRedirect();
							// An OK reply with a null or empty redirect stops here with its own
							// toast.
							if (url == null || url.equals("")) {
								Toast.makeText(getActivity(), "Path not specified error", Toast.LENGTH_SHORT).show();
							} else {
								Bundle extras = new Bundle();
								extras.putString("extra_web_flow", "broadcast");
								extras.putString("extra_web_url", url);
								((DashboardActivity) getActivity()).showFragment(new WebViewFragment(), "tag_webview_fragment", extras);
							}
						}
					} catch (JsonSyntaxException e) {
						Toast.makeText(getActivity(), "Server error occurred !", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}, "login").execute(serviceUrl, buildLoginRequest(service));
		}
	}

	/**
	 * Adds the registration id and the service name to the usual city id and phone number, with
	 * the request type fixed to "login".
	 */
	private String buildLoginRequest(String service) {
		EarnRedeemWebRequest request = new EarnRedeemWebRequest();
		request.setRegid(AppPreferences.getRegistrationId(getActivity()));
		request.setReqtype("login");
		request.setService(service);
		request.setCityid(AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]);
		request.setUserid(AppPreferences.getPhoneNumber(getActivity()));

		return new Gson().toJson(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.viewAd_earn_sub:
			// Expired rows are purged first, using the current time as the cutoff, so the row
			// count below counts only entries still valid.
			EarnPointDao earnPointDao = new EarnPointDao(getActivity());
			earnPointDao.deleteExpired(System.currentTimeMillis());
			// With no entries left, a location is fetched and stored on the application before
			// EarnPointFragment opens. Otherwise EarnPointFragment opens at once with the same
			// argument.
			if (earnPointDao.getRowCount() == 0) {
				((DashboardActivity) getActivity()).requestLocation(new LocationCallback() {
					@Override
					public void onLocationReceived(Location location, String logMsg) {
						LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
						((MyCityApplication) getActivity().getApplication()).setLatLng(latLng);
						Bundle extras = new Bundle();
						extras.putBoolean("extra_is_professional_article", false);
						((DashboardActivity) getActivity()).showFragment(new EarnPointFragment(), "tag_earn_points_list", extras);
					}
				}, LocationType.LAT_LONG);
			} else {
				Bundle extras = new Bundle();
				extras.putBoolean("extra_is_professional_article", false);
				((DashboardActivity) getActivity()).showFragment(new EarnPointFragment(), "tag_earn_points_list", extras);
			}
			break;
		case R.id.shop_earn_sub:
			loadFeaturedVendors();
			break;
		case R.id.quiz_earn_sub:
			// The quiz goes through the login flow with service "quiz_contest".
			requestLogin("quiz_contest");
			break;
		case R.id.refer_earn_sub:
			Bundle extras = new Bundle();
			// ReferFriendFragment's onCreateView does not read this flow value.
			extras.putInt("extra_refer_flow", 0);
			((DashboardActivity) getActivity()).showFragment(new ReferFriendFragment(), "tag_earn_refer_friend", extras);
			break;
		default:
			break;
		}
	}
}

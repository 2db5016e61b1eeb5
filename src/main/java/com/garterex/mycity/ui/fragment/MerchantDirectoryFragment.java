/*
 * Shows a fixed list of four merchant categories plus a search box, and routes the user to vendor
 * results or category lists fetched from a per-city web service. The search button posts a
 * vendor_list request, and onStringPairReady filters the reply by the flowFrom mode before opening
 * the vendor list screen. Tapping a category first asks the hosting DashboardActivity for a
 * location and stores it on the application, then posts a prod_cat_new request and opens the
 * category search screen. Both paths show a blocking loading dialog. When offline, a tap instead
 * shows a dialog that finishes the activity once acknowledged. Every next screen is pushed through
 * DashboardActivity.showFragment with a Bundle of extras.
 */
package com.garterex.mycity.ui.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.location.LocationCallback;
import com.garterex.mycity.location.LocationType;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.ShoppingDirectoryAdapter;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.SubscriptionCategory;
import com.garterex.mycity.webservices.model.request.SubscriptionVendorsList;
import com.garterex.mycity.webservices.model.response.CategoryResponse;
import com.garterex.mycity.webservices.model.response.ShoppingVendorResponse;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MerchantDirectoryFragment extends Fragment implements
		AdapterView.OnItemClickListener, OnStringPairReadyListener {

	/**
	 * Icons, ids and names are parallel arrays. Row N of the list uses categoryIcons[N] and
	 * categoryNames[N] in the adapter, and onItemClick sends categoryIds[N] as the service id, so
	 * all three must keep the same length and order.
	 */
	private int[] categoryIcons = { R.drawable.cat_business,
			R.drawable.cat_education, R.drawable.cat_service_proivder,
			R.drawable.cat_other };
	private String[] categoryIds = { "101", "102", "103", "104" };
	private String[] categoryNames = { "Business", "Institution",
			"Service Provider", "Others" };
	private EditText searchField;

	/**
	 * Mode received from the caller. onStringPairReady filters vendors by it: 202 and 203 narrow
	 * the list, and any other value keeps all. It is also forwarded to each screen opened from
	 * here.
	 */
	private int flowFrom;
	/**
	 * Endpoint for every request made from this screen, rebuilt each time the view is created.
	 */
	private String serviceUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_merchant_directory,
				container, false);
		serviceUrl = "http://D"
				+ AppPreferences.getCityStateInfo(getActivity()).split(
						"cityId=")[1] + ".localhub.example/android/process_new.aspx";

		// With no arguments, getArguments() is null and the call throws, so the mode is read from
		// the saved state instead.
		try {
			flowFrom = getArguments().getInt("extra_shopping_flow_from");
		} catch (Exception e) {
			flowFrom = savedInstanceState.getInt("extra_shopping_flow_from");
		}

		ListView catListView = (ListView) root
				.findViewById(R.id.lsvMainCategory);
		catListView.setAdapter(new ShoppingDirectoryAdapter(getActivity(),
				categoryIcons, categoryNames));
		catListView.setOnItemClickListener(this);

		searchField = (EditText) root.findViewById(R.id.edtSearchString);
		ImageView search = (ImageView) root.findViewById(R.id.imgSearch);

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input is rejected with a toast; otherwise the untrimmed
				// text is what buildVendorRequest sends.
				if (searchField.getText().toString().trim().equals("")) {
					Toast.makeText(getActivity(),
							"Enter search key to simplify vendor shop",
							Toast.LENGTH_SHORT).show();
					return;
				}
				loadVendors();
			}
		});

		return root;
	}

	/**
	 * The fragment itself is passed as the reply listener, so the vendor reply is handled in
	 * onStringPairReady rather than in an inline listener.
	 */
	private void loadVendors() {
		// When offline no request is made, and acknowledging the dialog finishes the whole hosting
		// activity, not just this fragment.
		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry",
					getString(R.string.initial_network_message),
					new OnStringSelectedListener() {
						@Override
						public void onStringSelected(String string) {

							getActivity().finish();
						}
					});
		} else {
			LoadingDialog.show("Loading Vendors...", getActivity(), false);

			new JsonPostTask(getActivity(), MerchantDirectoryFragment.this,
					"vendor_list").execute(serviceUrl, buildVendorRequest());
		}
	}

	/**
	 * Serialises the vendor search request with Gson. Category "-1" and service "0" are fixed; the
	 * city id, the search text and the user's stored phone number come from preferences and the
	 * search field.
	 */
	private String buildVendorRequest() {
		SubscriptionVendorsList vendorsList = new SubscriptionVendorsList();
		vendorsList.setCatid("-1");
		vendorsList.setCityid(AppPreferences.getCityStateInfo(getActivity())
				.split("cityId=")[1]);
		vendorsList.setReqtype("vendor_list");
		vendorsList.setServiceid("0");
		vendorsList.setSearchstring(searchField.getText().toString());
		vendorsList.setUserid(AppPreferences.getPhoneNumber(getActivity()));

		return new Gson().toJson(vendorsList);
	}

	/**
	 * Receives a category id from categoryIds and fetches its sub-categories through an inline
	 * listener, so this reply never reaches onStringPairReady.
	 */
	private void loadCategories(final String serviceId) {

		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry",
					getString(R.string.initial_network_message),
					new OnStringSelectedListener() {
						@Override
						public void onStringSelected(String string) {
							getActivity().finish();
						}
					});
		} else {
			LoadingDialog.show("Loading Categories...", getActivity(), false);

			new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
				@Override
				public void onStringPairReady(String response, String flag) {
					// The dialog is dismissed before the detach check so it never stays up after
					// the fragment has left its activity; a detached fragment then drops the
					// reply.
					LoadingDialog.dismiss();
					if (getActivity() == null) {
						return;
					}

					try {
						Type t = new TypeToken<List<CategoryResponse>>() {
						}.getType();
						// Gson builds an ArrayList for a List type token, which the cast relies
						// on. A null or empty body yields null and falls to the empty-list toast,
						// while malformed JSON throws into the catch.
						ArrayList<CategoryResponse> responses = (ArrayList<CategoryResponse>) new Gson()
								.fromJson(response, t);
						if (responses != null && responses.size() > 0) {
							Bundle args = new Bundle();
							args.putParcelableArrayList(
									"extra_categories_list", responses);
							args.putString("extra_shopping_service_id",
									serviceId);
							// Marks the next screen as the sub-category flow and hands it the
							// tapped category id as the service id, alongside the original flow
							// mode.
							args.putBoolean("extra_shop_sub_flow", true);
							args.putInt("extra_shopping_flow_from", flowFrom);
							((DashboardActivity) getActivity()).showFragment(
									new VendorSearchFragment(),
									"tag_subscription_category", args);
						} else {
							Toast.makeText(getActivity(),
									"Category list is empty",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();

						Toast.makeText(getActivity(), R.string.server_error,
								Toast.LENGTH_SHORT).show();
					}
				}
			}, "prod_cat_new").execute(serviceUrl,
					buildCategoryRequest(serviceId));
		}
	}

	private String buildCategoryRequest(String serviceId) {
		SubscriptionCategory subscriptionCategory = new SubscriptionCategory();
		subscriptionCategory.setCityid(AppPreferences.getCityStateInfo(
				getActivity()).split("cityId=")[1]);
		subscriptionCategory.setUserid(AppPreferences
				.getPhoneNumber(getActivity()));
		subscriptionCategory.setReqtype("prod_cat_new");
		subscriptionCategory.setServiceid(serviceId);

		return new Gson().toJson(subscriptionCategory);
	}

	@Override
	public void onStringPairReady(String response, String flag) {
		LoadingDialog.dismiss();
		if (getActivity() == null) {
			return;
		}

		try {
			Type t = new TypeToken<List<ShoppingVendorResponse>>() {
			}.getType();
			ArrayList<ShoppingVendorResponse> responses = (ArrayList<ShoppingVendorResponse>) new Gson()
					.fromJson(response, t);
			if (responses != null && responses.size() > 0) {

				// Example: flowFrom 203 with vendors flagged "y", "N" and null keeps only the
				// first, because the check ignores case and skips null. A filter that removes
				// every vendor still opens the list screen, with an empty list.
				ArrayList<ShoppingVendorResponse> filteredList = new ArrayList<ShoppingVendorResponse>();

				// 202: only vendors with an offer, 203: only vendors accepting points
				if (flowFrom == 202) {
					for (ShoppingVendorResponse response2 : responses) {
						if (response2.getShopoffer() != null
								&& !response2.getShopoffer().equals(""))
							filteredList.add(response2);
					}
				} else if (flowFrom == 203) {
					for (ShoppingVendorResponse response2 : responses) {
						if (response2.getIsacceptpoints() != null
								&& response2.getIsacceptpoints()
										.equalsIgnoreCase("Y"))
							filteredList.add(response2);
					}
				} else {
					filteredList.addAll(responses);
				}

				VendorListFragment fragment = new VendorListFragment();

				Bundle args = new Bundle();
				args.putString("extra_shopping_search_string",
						searchField.getText().toString());
				// Search results are not tied to a category, so the service id sent onward is "0",
				// matching the value in buildVendorRequest.
				args.putString("extra_shopping_service_id", "0");
				args.putParcelableArrayList("extra_shopping_vendors_list",
						filteredList);
				args.putInt("extra_shopping_flow_from", flowFrom);

				((DashboardActivity) getActivity()).showFragment(fragment,
						"tag_shopping_vendors_list_fragment", args);
			} else {
				Toast.makeText(getActivity(),
						"No matching result found, please refine your search!",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), R.string.server_error,
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		onSaveInstanceState(getArguments());

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
							long id) {

		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry",
					getString(R.string.initial_network_message),
					new OnStringSelectedListener() {
						@Override
						public void onStringSelected(String string) {
							getActivity().finish();
						}
					});
		} else {

			// The location is stored before the categories are loaded
			((DashboardActivity) getActivity()).requestLocation(
					new LocationCallback() {

						@Override
						public void onLocationReceived(Location location,
                                                       String source) {
							LatLng latLng = new LatLng(location.getLatitude(),
									location.getLongitude());
							((MyCityApplication) getActivity().getApplication())
									.setLatLng(latLng);

							// position is final so this callback, which runs only once a location
							// arrives, still loads the category that was tapped.
							loadCategories(categoryIds[position]);
						}
					}, LocationType.LAT_LONG);
		}

	}

}

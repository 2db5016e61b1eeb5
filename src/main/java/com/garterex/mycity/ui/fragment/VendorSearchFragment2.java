/*
 * Shows a list of vendors passed in as arguments and lets the user search for more or open one
 * vendor's catalog. A search posts the field's text, filters the returned vendors by flowFrom
 * (shop offer for 202, points acceptance otherwise), and opens VendorListFragment. Tapping a row
 * posts a catalog request for that vendor and opens ShoppingCatalogFragment2 with the products and
 * vendor details. The vendors list backs both the adapter and the catalog lookup, so row positions
 * index straight into it. serviceUrl, searchField and vendors are all set in onCreateView, and
 * every request builder reads them.
 */
package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.ShoppingVendorAdapter;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.ShoppingCatalogRequest;
import com.garterex.mycity.webservices.model.request.SubscriptionVendorsList;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogResponseOuter;
import com.garterex.mycity.webservices.model.response.ShoppingVendorResponse;
import com.garterex.mycity.webservices.task.JsonPostTask;
import com.garterex.mycity.constants.AppConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VendorSearchFragment2 extends Fragment implements OnClickListener {

	private ListView vendorListView;

	/**
	 * This is the same list the adapter shows. loadCatalog and buildCatalogRequest index it by the
	 * clicked row's position, so it must stay in step with the adapter.
	 */
	private ArrayList<ShoppingVendorResponse> vendors;
	private ShoppingVendorAdapter vendorAdapter;

	private EditText searchField;
	/**
	 * Origin code read from the arguments. 202, as set by EarnOptionsFragment, selects the
	 * shop-offer filter in loadVendors, and the value is also forwarded to
	 * MerchantDirectoryFragment.
	 */
	private int flowFrom;
	private String serviceUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_earn_shop_featur_vendor, container, false);

		// The city id is the text after the first "cityId=" in the stored city info, embedded in
		// the host name.
		serviceUrl = "https://D" + AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1] + ".portal.example/android/process_new.aspx";

		// Arguments are read first. If that throws, for example with no arguments, the same keys
		// are read from savedInstanceState, which must then be non-null.
		try {
			vendors = getArguments().getParcelableArrayList("extra_featured_vendor_list");
			flowFrom = getArguments().getInt("extra_shopping_flow_from");
		} catch (Exception e) {
			e.printStackTrace();
			vendors = savedInstanceState.getParcelableArrayList("extra_featured_vendor_list");
			flowFrom = savedInstanceState.getInt("extra_shopping_flow_from");
		}

		vendorAdapter = new ShoppingVendorAdapter(getActivity());
		vendorListView = (ListView) rootView.findViewById(R.id.lsvFeaturedVendors);

		vendorAdapter.setVendors(vendors);
		vendorListView.setAdapter(vendorAdapter);

		vendorListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// The position is used as an index into vendors when building the catalog request
				// and its extras.
				loadCatalog(position);
			}
		});

		rootView.findViewById(R.id.imgSearch).setOnClickListener(this);
		rootView.findViewById(R.id.imgDirectory).setOnClickListener(this);

		searchField = (EditText) rootView.findViewById(R.id.edtSearchString);
		return rootView;
	}

	/**
	 * Searches vendors by the search field's text and shows the filtered result in
	 * VendorListFragment.
	 */
	private void loadVendors() {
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
					// The dialog is dismissed before the detach check, so it never outlives the
					// fragment's activity.
					LoadingDialog.dismiss();
					if (getActivity() == null) {
						return;
					}
					try {
						Type typeNew = new TypeToken<List<ShoppingVendorResponse>>() {
						}.getType();
						ArrayList<ShoppingVendorResponse> vendorListNew = (ArrayList<ShoppingVendorResponse>) new Gson().fromJson(jsonStrNew, typeNew);
						// Unlike EarnOptionsFragment, an empty server list counts as no result
						// here. The filtered list may still end up empty, and it is shown anyway.
						if (vendorListNew != null && vendorListNew.size() > 0) {
							ArrayList<ShoppingVendorResponse> vendorsNew = new ArrayList<ShoppingVendorResponse>();
							if (flowFrom == 202) {
								for (ShoppingVendorResponse vendor : vendorListNew) {
									if (vendor.getShopoffer() != null && !vendor.getShopoffer().equals("")) {
										vendorsNew.add(vendor);
									}
								}
							} else {
								for (ShoppingVendorResponse vendor : vendorListNew) {
									// Outside flow 202, a vendor is kept only if it accepts
									// points, matched as "Y" in any case. So "y" passes, while
									// null or "N" do not.
									if (vendor.getIsacceptpoints() != null && vendor.getIsacceptpoints().equalsIgnoreCase("Y")) {
										vendorsNew.add(vendor);
									}
								}
							}
							Fragment fragmentNew = new VendorListFragment();
							Bundle argsNew = new Bundle();
							// The untrimmed search text is forwarded along with service id "0",
							// matching the request that was sent.
							argsNew.putString("extra_shopping_search_string", searchField.getText().toString());
							argsNew.putString("extra_shopping_service_id", "0");
							argsNew.putParcelableArrayList("extra_shopping_vendors_list", vendorsNew);
							((DashboardActivity) getActivity()).showFragment(fragmentNew, "tag_shopping_vendors_list_fragment", argsNew);
						} else {
							Toast.makeText(getActivity(), "No matching result found, please refine your search!", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}, "vendor_list").execute(serviceUrl, buildVendorRequest());

		}
	}

	/**
	 * Vendor search body: fixed category "-1" and service "0", the current search text untrimmed,
	 * plus the city id and the phone number.
	 */
	private String buildVendorRequest() {
		SubscriptionVendorsList request = new SubscriptionVendorsList();
		request.setCatid("-1");
		request.setCityid(AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]);
		request.setReqtype("vendor_list");
		request.setServiceid("0");
		request.setSearchstring(searchField.getText().toString());
		request.setUserid(AppPreferences.getPhoneNumber(getActivity()));

		return new Gson().toJson(request);
	}

	/**
	 * Fetches the catalog of the vendor at the given row and opens ShoppingCatalogFragment2.
	 */
	private void loadCatalog(final int position) {
		// check if internet available
		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry",
					getString(R.string.initial_network_message), new OnStringSelectedListener() {

						@Override
						public void onStringSelected(String android_id) {
							getActivity().finish();
						}
					});
		} else {
			LoadingDialog.show("Loading Catalogue...", getActivity(), false);
			new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

				@Override
				public void onStringPairReady(String result, String tag) {
					// stop loading dialog
					LoadingDialog.dismiss();
					if (getActivity() == null) {
						return;
					}
					// parse response here
					try {
						ShoppingCatalogResponseOuter response = new Gson().fromJson(result, ShoppingCatalogResponseOuter.class);
						// A null reply, or a response field other than "OK", shows an error toast.
						// A missing response field throws and reaches the catch below.
						if (response != null && response.getResponse().equals("OK")) {
							// catalog loaded successfully
							Bundle extras = new Bundle();
							extras.putParcelableArrayList("extra_catalog_info", response.getProductlist());
							// Vendor details come from the local list, not from the reply, so
							// position must still match the row that was clicked.
							extras.putString("extra_vendor_id", vendors.get(position).getVendorid());
							extras.putString("extra_vendor_icon_path", vendors.get(position).getVendoricon());
							extras.putString("extra_vendor_rating", vendors.get(position).getRating());
							extras.putString("extra_vendor_name", vendors.get(position).getVendorname());
							extras.putString("extra_vendor_mob_no", vendors.get(position).getContactno());
							String cod = response.getCod();
							// Cash on delivery is enabled only for an exact "Y"; null, "y" or any
							// other value gives false.
							if (cod != null && cod.equals("Y")) {
								extras.putBoolean("extra_vendor_is_cod", true);
							} else {
								extras.putBoolean("extra_vendor_is_cod", false);
							}
							extras.putInt(AppConstants.EXTRA_FRAGMENT_CHOICE, 5);
							((DashboardActivity) getActivity()).showFragment(new ShoppingCatalogFragment2(),
									"tag_shopping_catalog_pager_fragment", extras);
						} else {
							Toast.makeText(getActivity(), "Some error occurred, please try again later !", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Toast.makeText(getActivity(), "Server error occurred. Please try again later.", Toast.LENGTH_LONG).show();
					}
				}
			}, "prod_catelog").execute(serviceUrl, buildCatalogRequest(position));
		}
	}

	/**
	 * Catalog body: the trimmed search text, the clicked vendor's id and service "0". Unlike the
	 * vendor search, it carries no city id.
	 */
	private String buildCatalogRequest(int position) {
		ShoppingCatalogRequest request = new ShoppingCatalogRequest();
		request.setReqtype("prod_catelog");
		request.setSearchstring(searchField.getText().toString().trim());
		request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
		request.setVendorid(vendors.get(position).getVendorid());
		request.setServiceid("0");

		return new Gson().toJson(request);
	}

	@Override
	public void onDestroy() {
		onSaveInstanceState(getArguments());
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgSearch:
			loadVendors();
			break;
		case R.id.imgDirectory:
			// The current flowFrom is forwarded to MerchantDirectoryFragment unchanged.
			Fragment fragment = new MerchantDirectoryFragment();
			Bundle args = new Bundle();
			args.putInt("extra_shopping_flow_from", flowFrom);
			((DashboardActivity) getActivity()).showFragment(fragment, "tag_merchant_directory", args);
			break;
		default:
			break;
		}
	}
}

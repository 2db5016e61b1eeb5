/*
 * Shows the vendors passed in through the arguments and lets the user act on them. Tapping an item
 * opens VendorAreaOptionsFragment for it. A long press offers Edit, which opens
 * VendorDetailFragment in edit mode, or Delete, which posts a delete request; the floating button
 * opens VendorTypeFragment to add a vendor. The advanced options link posts a login request and
 * opens the returned redirect in MyWb1. Both requests post to the url field through JsonPostTask,
 * and url is only built in onCreateView, so they depend on the view having been created.
 */
package com.garterex.mycity.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.constants.AppConstants;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.activity.MyWb1;
import com.garterex.mycity.ui.adapter.MessageVendorAdapter;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.AddEditVendorRequest;
import com.garterex.mycity.webservices.model.request.BroadcastLogin;
import com.garterex.mycity.webservices.model.response.BroadcastLoginResponse;
import com.garterex.mycity.webservices.model.response.MessageComposeVendorListResponse;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.util.ArrayList;

public class VendorListFragment2 extends Fragment {

	/**
	 * Per-city endpoint shared by the login and delete requests.
	 */
	private String url;
    /**
     * Vendors shown in the list; item positions index into it directly.
     */
    private ArrayList<MessageComposeVendorListResponse> vendorsList;
	
	/**
	 * Posts a broadcast login request. When the reply's response field is OK, its redirect is
	 * handed to MyWb1 under extra_web_url. Any other parsed reply shows a retry toast, and
	 * malformed JSON shows a server error toast. Offline, confirming the dialog finishes the
	 * hosting activity.
	 */
	private void openAdvancedOptions() {
		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message),
					new OnStringSelectedListener() {

						@Override
						public void onStringSelected(String message) {
							getActivity().finish();
						}
					});
		} else {
			LoadingDialog.show("Loading...", getActivity(), false);
			new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

				@Override
				public void onStringPairReady(String response, String t) {
					LoadingDialog.dismiss();
					try {
						BroadcastLoginResponse loginResponse = new Gson().fromJson(response, BroadcastLoginResponse.class);
						if (loginResponse != null && loginResponse.getResponse().equals("OK")) {
							Intent i = new Intent(getActivity(), MyWb1.class);
							i.putExtra("extra_web_url", loginResponse.getRedirect());
							getActivity().startActivity(i);
						} else {
							Toast.makeText(getActivity(), "Some error occured , please try again later", Toast.LENGTH_LONG).show();
						}
					} catch (JsonSyntaxException e) {
						Toast.makeText(getActivity(), "Server error occurred !", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}, "login").execute(url, buildLoginRequest());
		}
	}

	/**
	 * Posts a delete request for one vendor. Only an OK reply has a visible effect: the dashboard
	 * returns to its home fragment, which replaces this list. Other parsed replies show nothing.
	 * The generic catch checks getActivity for null before its toast, because the fragment may be
	 * detached by the time the reply arrives.
	 */
	private void deleteVendor(String reqType, String vendorid) {
		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message),
					new OnStringSelectedListener() {

						@Override
						public void onStringSelected(String message) {
							getActivity().finish();
						}
					});
		} else {
			LoadingDialog.show("Loading...", getActivity(), false);
			new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

				@Override
				public void onStringPairReady(String response, String t) {
					LoadingDialog.dismiss();
					try {
						Response response2 = new Gson().fromJson(response, Response.class);
						if (response2 != null && response2.getResponse().equals("OK"))
							((DashboardActivity) getActivity()).showHomeFragment();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "Server Error Occured", Toast.LENGTH_LONG).show();
					} catch (Exception ex) {
						ex.printStackTrace();
						if (getActivity() != null)
							Toast.makeText(getActivity(), "Server Error Occured", Toast.LENGTH_LONG).show();
					}
				}
			}, "city_deals").execute(url, buildDeleteVendorRequest(reqType, vendorid));
		}
	}

	/**
	 * Login body: the fixed request type login and service broadcastmsg, plus the stored
	 * registration id and phone number.
	 */
	private String buildLoginRequest() {
		BroadcastLogin request = new BroadcastLogin();
		request.setReqtype("login");
		request.setRegid(AppPreferences.getRegistrationId(getActivity()));
		request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
		request.setService("broadcastmsg");
		return new Gson().toJson(request);
	}

	/**
	 * Delete body reuses AddEditVendorRequest with action delete and sets only the ids. The city
	 * id follows the cityId= marker in the stored string, as in VendorDetailFragment.
	 */
	private String buildDeleteVendorRequest(String reqType, String vendorid) {
		AddEditVendorRequest request = new AddEditVendorRequest();
		request.setReqtype(reqType);
		request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
		request.setCityid(AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]);
		request.setAction("delete");
		request.setVendorid(vendorid);
		request.setRegid(AppPreferences.getRegistrationId(getActivity()));
		return new Gson().toJson(request);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_vendor_area_vendors_list, container, false);
		// per-city endpoint built from the stored city id
		url = "https://D" + AppPreferences.getCityStateInfo(getActivity())
                .split("cityId=")[1] + ".vendorhub.example/android/process_new.aspx";

		// Reads the list from the extra_vendors_list argument. If that throws, as with missing
		// arguments, it falls back to the saved state bundle under the same key.
		try {
            vendorsList = getArguments().getParcelableArrayList("extra_vendors_list");
		} catch (Exception e) {
			e.printStackTrace();
            vendorsList = savedInstanceState.getParcelableArrayList("extra_vendors_list");
		}

		rootView.findViewById(R.id.fabManagerVendor).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((DashboardActivity) getActivity()).showFragment(new VendorTypeFragment(),
						"tag_vendor_area_vendor_category_fragment", null);
			}
		});
		rootView.findViewById(R.id.txvAdvancedOptions).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openAdvancedOptions();
			}
		});
		// This local ListView shares the field's name, which is why the item click listener
		// reaches the data through VendorListFragment2.this.vendorsList.
		ListView vendorsList = (ListView) rootView.findViewById(R.id.listVendors);
		vendorsList.setEmptyView(rootView.findViewById(R.id.txvEmptyView));
		MessageVendorAdapter vendorAdapter = new MessageVendorAdapter(getActivity());
		// The adapter gets the same list the click listener indexes, keeping positions in step.
		vendorAdapter.setVendors(this.vendorsList);
		vendorsList.setAdapter(vendorAdapter);
		vendorsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("extra_selected_vendor", VendorListFragment2.this.vendorsList.get(arg2));
				((DashboardActivity) getActivity()).showFragment(new VendorAreaOptionsFragment(),
						"tag_vendor_area_options_fragment", bundle);
			}

		});
		vendorsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The long press takes the vendor from the adapter rather than the field, so both
				// routes rely on the adapter returning items in list order.
				MessageComposeVendorListResponse vendor = (MessageComposeVendorListResponse) arg0.getItemAtPosition(arg2);
				showVendorOptions(vendor);
				// Returning true consumes the long press so the ordinary item click does not also
				// fire.
				return true;
			}
		});
		return rootView;
	}

	/**
	 * Offers Edit and Delete for one vendor. which is the index into options, so 0 is Edit and 1
	 * is Delete.
	 */
	protected void showVendorOptions(final MessageComposeVendorListResponse vendor) {
		String[] options = new String[] { "Edit", "Delete" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(null).setItems(options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					String venName = vendor.getVendorname();
					String venCatId = vendor.getCatID();
					String venServId = vendor.getServiceTypeID();
					/**
					 * open edit vendor
					 */
					Bundle bundle = new Bundle();
					// These keys are the ones VendorDetailFragment.onCreate reads. vendorType
					// becomes the service id for its category request, and the category id
					// preselects the spinner.
					bundle.putString(AppConstants.KEY_VENDOR_NAME, vendor.getVendorname());
					bundle.putString("extra_vendor_id", vendor.getVendorid());
					bundle.putString(AppConstants.KEY_CATEGORY_ID, vendor.getCatID());
					bundle.putString("vendorType", vendor.getServiceTypeID());
					bundle.putBoolean(AppConstants.KEY_EDIT_MODE, true);

					((DashboardActivity) getActivity()).showFragment(new VendorDetailFragment(), "", bundle);
					break;
				case 1:
					/**
					 * delete vendor
					 */
					deleteVendor("addvendor", vendor.getVendorid());
					break;
				}
			}
		}).show();

		builder.create();
	}

	@Override
	public void onDestroy() {
		onSaveInstanceState(getArguments());
		super.onDestroy();
	}
}

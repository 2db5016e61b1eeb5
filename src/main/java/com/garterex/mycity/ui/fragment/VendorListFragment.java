/*
 * Shows vendors passed in the arguments and handles a tap in one of two ways, chosen by flowFrom.
 * For flow 4 it opens MerchantDirectoryInfoFragment with the vendor, search key and service id.
 * For any other value, openCatalog posts a catalogue request for that vendor and, on an OK reply,
 * opens ShoppingCatalogFragment with the vendor and the parsed catalogue. The service URL is built
 * once in onCreateView from the stored city info, and the search string and service id read there
 * are reused in every request.
 */
package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.VendorAdapter;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.ShoppingCatalogRequest;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogResponseOuter;
import com.garterex.mycity.webservices.model.response.ShoppingVendorResponse;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.util.ArrayList;

public class VendorListFragment extends android.support.v4.app.Fragment {

    private ArrayList<ShoppingVendorResponse> vendorList;

    private ListView vendorsListView;

    private VendorAdapter vendorAdapter;

    /**
     * Both come from the arguments and are copied into each catalogue request and into the
     * merchant directory arguments.
     */
    private String searchString, serviceId;

    /**
     * Only compared with 4 in the item click handler; it stays 0 when the key is absent, which
     * takes the catalogue path.
     */
    private int flowFrom;

    private String serviceUrl;

    /**
     * position is final, so the reply callback reads the same vendor that buildCatalogRequest
     * used; the request body is built before the task starts.
     */
    private void openCatalog(final int position) {
        if (!DeviceInfo.isNetworkConnected(getActivity())) {
            // Without a network nothing is sent, and closing the dialog finishes the activity.
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message), new OnStringSelectedListener() {

                @Override
                public void onStringSelected(String action) {
                    getActivity().finish();
                }
            });
        } else {
            LoadingDialog.show("Loading Catalogue...", getActivity(), false);
            new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

                @Override
                public void onStringPairReady(String response, String responseCode) {
                    LoadingDialog.dismiss();
                    try {
                        Gson gson = new Gson();
                        ShoppingCatalogResponseOuter catalogResponse = gson.fromJson(response, ShoppingCatalogResponseOuter.class);
                        // Unlike the status update, OK is matched with exact case here; a null
                        // response field throws and ends in the server-error toast.
                        if (catalogResponse != null && catalogResponse.getResponse().equals("OK")) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("extra_shopping_vendor_item", vendorList.get(position));
                            // This screen always sets the redemption flag to false.
                            bundle.putBoolean("extra_is_redemption_shop", false);
                            // The whole parsed response is passed, not only its item list.
                            bundle.putParcelable("extra_catalog_info", catalogResponse);
                            ((DashboardActivity) getActivity()).showFragment(new ShoppingCatalogFragment(), "tag_shopping_catalog_pager_fragment", bundle);
                        } else {
                            Toast.makeText(getActivity(), "Some error occurred, please try again later !", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(getActivity(), "Server error occurred. Please try again later.", Toast.LENGTH_LONG).show();
                    }
                }
            }, "prod_catelog").execute(new String[] { serviceUrl, buildCatalogRequest(position) });
        }
    }

    /**
     * Picks the vendor by its position in vendorList and the user by the phone number stored in
     * preferences; Gson then serialises the request object's fields into the JSON body.
     */
    private String buildCatalogRequest(int position) {
        ShoppingCatalogRequest catalogRequest = new ShoppingCatalogRequest();
        catalogRequest.setReqtype("prod_catelog");
        catalogRequest.setSearchstring(searchString);
        catalogRequest.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        catalogRequest.setVendorid(vendorList.get(position).getVendorid());
        catalogRequest.setServiceid(serviceId);
        return new Gson().toJson(catalogRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vendors, container, false);
        final String info = AppPreferences.getCityStateInfo(getActivity());
        // The text after the first "cityId=" becomes part of the host; a missing marker makes
        // index 1 throw.
        String cityId = info.split("cityId=")[1];
        serviceUrl = "http://D" + cityId + ".portal.example/android/process_new.aspx";

        try {
            vendorList = getArguments().getParcelableArrayList("extra_shopping_vendors_list");
            searchString = getArguments().getString("extra_shopping_search_string");
            serviceId = getArguments().getString("extra_shopping_service_id");
            flowFrom = getArguments().getInt("extra_shopping_flow_from");
        } catch (Exception ex) {
            // The fallback to savedInstanceState runs only when reading the arguments throws;
            // missing keys give null or 0 without throwing.
            ex.printStackTrace();
            vendorList = savedInstanceState.getParcelableArrayList("extra_shopping_vendors_list");
            searchString = savedInstanceState.getString("extra_shopping_search_string");
            serviceId = savedInstanceState.getString("extra_shopping_service_id");
            flowFrom = savedInstanceState.getInt("extra_shopping_flow_from");
        }

        vendorsListView = (ListView) view.findViewById(R.id.vendorsList);
        vendorAdapter = new VendorAdapter(getActivity());
        vendorAdapter.setVendors(vendorList);
        vendorsListView.setAdapter(vendorAdapter);

        vendorsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                if (flowFrom != 4) {
                    openCatalog(pos);
                } else {
                    Bundle args = new Bundle();
                    args.putParcelable("extra_shopping_vendor", vendorList.get(pos));
                    args.putString("extra_shopping_vendor_search_key", searchString);
                    args.putString("extra_shopping_vendor_service_id", serviceId);
                    ((DashboardActivity) getActivity()).showFragment(new MerchantDirectoryInfoFragment(), "tag_merchant_directory_info_fragment", args);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        // Hands the arguments bundle to onSaveInstanceState before teardown.
        onSaveInstanceState(getArguments());
        super.onDestroy();
    }
}

/*
 * Shows a list of vendors and toggles the user's subscription to one when its row is tapped.
 * onCreateView takes the vendor list from the arguments or the saved state, binds it to
 * VendorsAdapter and builds the service URL. toggleSubscription computes the opposite status with
 * getToggledStatus and posts it via buildSubscribeRequest. Only on an "OK" reply does it write the
 * new status into the shared vendors list and refresh the adapter and the activity's menu.
 */
package com.garterex.mycity.ui.fragment;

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
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.VendorsAdapter;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.SubscribeVendor;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.model.response.VendorsResponse;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.util.ArrayList;

public class VendorSubscriptionFragment extends Fragment {

    private String vendorsUrl;
    private VendorsAdapter vendorAdapter;
    private ArrayList<VendorsResponse> vendors;
    private ListView vendorList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_vendors, container, false);
        vendorsUrl = "http://D" + AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1] + ".vendorportal.example/android/process_new.aspx";

        // If reading the arguments throws, the list comes from the saved state, which must then be
        // non-null.
        try {
            vendors = getArguments().getParcelableArrayList("extra_vendors_list");
        } catch (Exception e) {
            e.printStackTrace();
            vendors = savedInstanceState.getParcelableArrayList("extra_vendors_list");
        }
        vendorList = (ListView) rootView.findViewById(R.id.vendorsList);
        vendorAdapter = new VendorsAdapter(getActivity());
        vendorAdapter.setVendors(vendors);
        vendorList.setAdapter(vendorAdapter);
        vendorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleSubscription(position);

            }
        });
        return rootView;
    }

    /**
     * The result comes from the vendor stored at position, not from subStatus: exactly "Y" gives
     * "N", and anything else, including "y" or an empty string, gives "Y".
     */
    protected String getToggledStatus(String subStatus, int position) {
        String nextStatus = "";
        if (vendors.get(position).getSubstatus().equals("Y"))
            nextStatus = "N";
        else
            nextStatus = "Y";
        return nextStatus;
    }

    protected void toggleSubscription(final int position) {
        // The new status is fixed before the request, so the reply callback applies the status
        // that was sent, not one recomputed later.
        final String newStatus = getToggledStatus(vendors.get(position).getSubstatus(), position);

        String vendorid = vendors.get(position).getVendorid();
        LoadingDialog.show("Updating subscription...", getActivity(), false);
        JsonPostTask task = new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
            @Override
            public void onStringPairReady(String response, String requestType) {
                LoadingDialog.dismiss();
                try {
                    Gson gson = new Gson();
                    Response responseModel = gson.fromJson(response, Response.class);
                    String msg = "";
                    // Unlike the buy-points reply, "OK" is matched case-sensitively here; any
                    // other reply leaves the local list untouched.
                    if (responseModel != null && responseModel.getResponse().equals("OK")) {
                        // The list is changed in place and handed back to the adapter, then
                        // setSelection keeps the tapped row in view.
                        vendors.get(position).setSubstatus(newStatus);
                        vendorAdapter.setVendors(vendors);
                        vendorAdapter.notifyDataSetChanged();
                        vendorList.setSelection(position);

                        if (newStatus.equals("Y")) {
                            msg = vendors.get(position).getVendorname() + " subscribed successfully !";
                        } else {
                            msg = vendors.get(position).getVendorname() + " unsubscribed successfully !";
                        }

                        // The reply can arrive after the fragment has left its activity, so each
                        // use of the activity is guarded.
                        if (getActivity() != null) {
                            ((DashboardActivity) getActivity()).loadAddMenu();
                        }
                    } else {
                        msg = "Failed to subscribe or unsubscribe !";
                    }
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JsonSyntaxException e) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                    e.printStackTrace();
                }

            }
        }, "SubVendor");
        task.execute(vendorsUrl, buildSubscribeRequest(newStatus, vendorid));
    }

    private String buildSubscribeRequest(String newStatus, String vendorid) {
        SubscribeVendor su = new SubscribeVendor();
        su.setReqtype("SubVendor");
        su.setSubstatus(newStatus);
        su.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        su.setVendorid(vendorid);
        Gson gson = new Gson();
        String json = gson.toJson(su);
        return json;
    }

    @Override
    public void onDestroy() {
        // Passes the arguments bundle to onSaveInstanceState before the fragment is destroyed, so
        // anything that method writes is stored in the arguments.
        onSaveInstanceState(getArguments());
        super.onDestroy();
    }
}

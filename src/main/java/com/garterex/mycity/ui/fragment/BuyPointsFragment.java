/*
 * Lets the user ask to buy points from the vendor shown on screen. onCreateView builds the
 * city-specific service URL, shows the vendor name from the fragment's arguments and wires the buy
 * button, which checks that a points amount was typed before calling requestPoints. requestPoints
 * checks connectivity, shows a blocking loading dialog and posts the JSON built by
 * buildBuyPointRequest. The reply callback dismisses the dialog, clears the input and reports the
 * server's answer in a toast.
 */
package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.BuyPointRequest;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.task.JsonPostTask;

public class BuyPointsFragment extends Fragment {

    private EditText pointsInput;
    private String serviceUrl;
    private boolean loading = false;

    private void requestPoints() {
        // With no network connection nothing is sent, and the dialog's callback finishes the whole
        // host activity, not just this fragment.
        if (!DeviceInfo.isNetworkConnected(getActivity())) {
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message), new OnStringSelectedListener() {
                @Override
                public void onStringSelected(String selectedItem) {
                    getActivity().finish();
                }
            });
        } else {
            LoadingDialog.show("Loading...", getActivity(), false);

            JsonPostTask task = new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
                @Override
                public void onStringPairReady(String response, String requestType) {
                    // The dialog is dismissed and the input cleared on every reply, whether it
                    // succeeds, fails or cannot be parsed.
                    LoadingDialog.dismiss();
                    String msg = "";
                    pointsInput.setText("");
                    try {
                        Gson gson = new Gson();
                        Response responseModel = gson.fromJson(response, Response.class);

                        // Only a reply whose response field equals "OK", ignoring case, counts as
                        // success; Gson gives a null model for an empty reply, which falls to the
                        // failure message.
                        if (responseModel != null && responseModel.getResponse().equalsIgnoreCase("OK")) {
                            msg = "Thanks our consecutive will contact you soon!";
                        } else {
                            msg = "Failed to request server";
                        }
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    } catch (JsonSyntaxException e) {
                        Toast.makeText(getActivity(), "Server error occurred !", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }, "buypoints");

            task.execute(serviceUrl, buildBuyPointRequest());
        }
    }

    /**
     * Serializes the trimmed points text, the fixed request type and the phone number stored in
     * preferences as the user id. For input "  50 " the points field is "50"; the text is sent as
     * typed, with no numeric check here.
     */
    private String buildBuyPointRequest() {
        BuyPointRequest bpr = new BuyPointRequest();
        bpr.setEpoints(pointsInput.getText().toString().trim());
        bpr.setReqtype("buypoints");
        bpr.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        Gson gson = new Gson();
        String json = gson.toJson(bpr);
        return json;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_buy_point, container, false);
        // The host name embeds whatever follows the first "cityId=" in the stored city-state
        // string, so "stateId=4&cityId=17" yields host D17; if the marker is missing, index 1
        // throws ArrayIndexOutOfBoundsException.
        serviceUrl = "http://D" + AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1] + ".vendorportal.example/android/process_new.aspx";
        View proceedBuy = rootView.findViewById(R.id.txvBuy);
        proceedBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only blank input is rejected. pointsInput is read at click time, so assigning it
                // later in this method is enough.
                if (pointsInput.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), "Please enter points!", Toast.LENGTH_SHORT).show();
                } else {
                    requestPoints();
                }
            }
        });

        String name = "";
        // When reading the arguments throws, for example on null arguments, the name comes from
        // the saved state instead, which must then be non-null.
        try {
            name = getArguments().getString("extra_vendor_name");
        } catch (Exception e) {
            e.printStackTrace();
            name = savedInstanceState.getString("extra_vendor_name");
        }

        TextView vendorName = (TextView) rootView.findViewById(R.id.txvVendorName);
        vendorName.setText(name);

        pointsInput = (EditText) rootView.findViewById(R.id.edtPoints);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

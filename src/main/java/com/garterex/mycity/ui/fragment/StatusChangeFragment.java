/*
 * Lets a vendor pick a new status for one entry and send it to the server, optionally with the
 * device's current location. onCreateView builds the service URL from the stored city info, reads
 * the entry from the arguments, checks the radio button that matches its current status and wires
 * the update button. The radio listener keeps selectedRadio pointing at the chosen button, and
 * buildStatusRequest sends that button's text as the new status. submitStatus checks the network
 * and location settings, shows a loading dialog and posts the JSON; on an OK reply it returns the
 * dashboard to its home fragment.
 */
package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.GeoUtils;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.util.LocationSettingsDialog;
import com.garterex.mycity.webservices.model.request.StatusUpdateRequest;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.model.response.StatusVendorInnerResponse;
import com.garterex.mycity.webservices.task.JsonPostTask;

public class StatusChangeFragment extends android.support.v4.app.Fragment {

    private StatusVendorInnerResponse statusItem;

    private RadioGroup statusGroup;

    /**
     * The radio button now checked; its visible text, not the matching statusLabels entry, is what
     * the request sends as vendorstatus.
     */
    protected RadioButton selectedRadio;

    private CheckBox locationCheck;

    private int checkedId = 0;

    /**
     * Order matters here: statusIndex returns positions in this array, and onCreateView uses them
     * as child positions in the radio group, so the layout's buttons must be in the same order.
     */
    private String[] statusLabels = { "Available", "Busy", "Appointment", "Emergency Only" };

    private String serviceUrl;

    private String buildStatusRequest(LatLng location) {
        StatusUpdateRequest statusRequest = new StatusUpdateRequest();
        // A zero latitude is taken as no location, which is what the 0,0 default in submitStatus
        // gives when the box is unchecked. Otherwise the pair is joined as "lat,lng", so 12.5 and
        // 77.6 give "12.5,77.6".
        if (location.latitude == 0) {
            statusRequest.setLocation("");
        } else {
            statusRequest.setLocation(location.latitude + "," + location.longitude);
        }
        statusRequest.setRegid(AppPreferences.getRegistrationId(getActivity()));
        statusRequest.setReqtype("updatestatus");
        statusRequest.setSno(statusItem.getSno());
        statusRequest.setUserid(statusItem.getUserid());
        statusRequest.setVendorid(statusItem.getVendorid());
        statusRequest.setVendorstatus(selectedRadio.getText().toString());
        return new Gson().toJson(statusRequest);
    }

    private void submitStatus() {
        if (!DeviceInfo.isNetworkConnected(getActivity())) {
            // With no network the request is never sent, and closing the dialog finishes the
            // hosting activity.
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message), new OnStringSelectedListener() {

                @Override
                public void onStringSelected(String action) {
                    getActivity().finish();
                }
            });
        } else {
            LatLng location = new LatLng(0.0, 0.0);
            if (locationCheck.isChecked()) {
                // If location services are off, the settings prompt is shown and this update is
                // dropped, so the user must tap update again afterwards.
                if (!DeviceInfo.isLocationEnabled(getActivity())) {
                    new LocationSettingsDialog(getActivity()).showSettingsAlert();
                    return;
                }
                location = GeoUtils.getCurrentLatLng(getActivity());
            }

            LoadingDialog.show("Updating status...", getActivity(), false);
            // buildStatusRequest runs here, before the task starts, so the location and the
            // selected radio are captured at tap time.
            new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

                @Override
                public void onStringPairReady(String response, String responseCode) {
                    LoadingDialog.dismiss();
                    try {
                        Gson gson = new Gson();
                        Response res = gson.fromJson(response, Response.class);
                        // The reply is matched to OK ignoring case; a null response field makes
                        // equalsIgnoreCase throw, and the catch below turns that into the
                        // server-error toast.
                        if (res != null && res.getResponse().equalsIgnoreCase("OK")) {
                            ((DashboardActivity) getActivity()).showHomeFragment();
                            Toast.makeText(getActivity(), "Status updated Successfully", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "Failed to update status, please try again later!", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(getActivity(), "Server error occured, please try again!", Toast.LENGTH_LONG).show();
                        ex.printStackTrace();
                    }
                }
            }, "updatestatus").execute(new String[] { serviceUrl, buildStatusRequest(location) });
        }
    }

    private int statusIndex(String status) {
        int index = 0;
        // Empty and unrecognised statuses both give 0, the first button; matching ignores case, so
        // "busy" gives 1.
        if (status.equals("") || status.equalsIgnoreCase(statusLabels[0])) {
            index = 0;
        } else if (status.equalsIgnoreCase(statusLabels[1])) {
            index = 1;
        } else if (status.equalsIgnoreCase(statusLabels[2])) {
            index = 2;
        } else if (status.equalsIgnoreCase(statusLabels[3])) {
            index = 3;
        }
        return index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_status_change, container, false);
        final String info = AppPreferences.getCityStateInfo(getActivity());
        // Takes the text after the first "cityId=" marker, so "...cityId=12" gives a host starting
        // with D12. If the marker is missing, split returns one element and index 1 throws.
        String cityId = info.split("cityId=")[1];
        serviceUrl = "http://D" + cityId + ".portal.example/android/process_new.aspx";

        try {
            statusItem = getArguments().getParcelable("extra_user_status");
        } catch (Exception ex) {
            ex.printStackTrace();
            statusItem = savedInstanceState.getParcelable("extra_user_status");
        }

        statusGroup = (RadioGroup) view.findViewById(R.id.rdGrpStatus);
        locationCheck = (CheckBox) view.findViewById(R.id.chkLocation);

        selectedRadio = (RadioButton) statusGroup.getChildAt(statusIndex(statusItem.getVendorStatus()));
        selectedRadio.setChecked(true);

        statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                // The id passed in is the checked button's view id, so findViewById on the
                // fragment's root view returns that button.
                StatusChangeFragment.this.checkedId = checkedId;
                selectedRadio = (RadioButton) view.findViewById(StatusChangeFragment.this.checkedId);
            }
        });

        view.findViewById(R.id.txvUpdate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                submitStatus();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Hands the arguments bundle to onSaveInstanceState before the normal teardown, so
        // whatever that method saves is written into the arguments.
        onSaveInstanceState(getArguments());
        super.onDestroy();
    }

}

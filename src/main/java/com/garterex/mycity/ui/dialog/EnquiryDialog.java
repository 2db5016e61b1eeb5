/*
 * Lets the user type an enquiry for one classified ad and posts it as a cust_enq request to the
 * city server whose address onCreate builds. onCreateView reads the ad id from the arguments and
 * reuses the message reply layout. The send tap in onClick passes the typed text to sendEnquiry.
 * The dialog dismisses itself only when the server answers "OK"; other outcomes keep it open with
 * a toast.
 */
package com.garterex.mycity.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.ClassifiedEnquiryRequest;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.task.JsonPostTask;

/**
 * 
 * <p>
 * Enquiry dialog class will send an enquiry message for a classified ad
 * </p>
 * 
 */
public class EnquiryDialog extends DialogFragment implements View.OnClickListener {

    private EditText messageField;
    private String adId;
    /**
     * Built in onCreate from the stored city id, before any tap can use it.
     */
    private String submitUrl;

    /**
     * Offline, the alert's acknowledgement finishes the host activity rather than only closing the
     * dialog.
     */
    private void sendEnquiry(String message) {
        if (DeviceInfo.isNetworkConnected(getActivity())) {
            LoadingDialog.show("Sending classified enquiry...", getActivity(), false);
            new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

                @Override
                public void onStringPairReady(String response, String extraArg) {
                    LoadingDialog.dismiss();
                    String message = "Sorry ! Unable to sent your enquiry. Try Again Later.";
                    try {
                        // A malformed or empty reply that makes parsing or getResponse fail lands
                        // in the catch and shows the server error text.
                        Response proxyResponse = new Gson().fromJson(response, Response.class);
                        if (proxyResponse.getResponse().equals("OK")) {
                            message = "Thanks ! Enquiry has been sent successfully.";
                            dismiss();
                        } else {
                            message = "Sorry ! Unable to sent your enquiry. Try Again Later.";
                        }
                    } catch (Exception e) {
                        message = "Server error occurred. Please try again later.";
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }, "cust_enq").execute(submitUrl, buildClassifiedEnquiryRequest(message));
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
     * The user is identified by the stored phone number, and the ad by the id read in
     * onCreateView.
     */
    private String buildClassifiedEnquiryRequest(String message) {
        ClassifiedEnquiryRequest request = new ClassifiedEnquiryRequest();
        request.setEnqmsg(message);
        request.setAdid(adId);
        request.setReqtype("cust_enq");
        request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        return new Gson().toJson(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_message_reply, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // getArguments() must be set; if extra_classified_id is absent, adId stays null in the
        // request.
        adId = getArguments().getString("extra_classified_id");

        view.findViewById(R.id.imgClose).setOnClickListener(this);
        // The shared reply layout has a timer and a generic send label, so this dialog hides the
        // timer and relabels the button.
        view.findViewById(R.id.txvTimer).setVisibility(View.GONE);
        messageField = (EditText) view.findViewById(R.id.edtMessageContent);
        TextView submitView = (TextView) view.findViewById(R.id.txvSend);
        submitView.setText("Send Enquiry");

        submitView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // split("cityId=")[1] requires the stored city/state info to contain that marker.
        String submitCity = AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1];
        submitUrl = "http://D" + submitCity + ".appserver.example/android/process_new.aspx";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txvSend:
                // The text is not trimmed, so only a completely empty field is rejected.
                if (!messageField.getText().toString().equals("")) {
                    sendEnquiry(messageField.getText().toString());
                } else {
                    Toast.makeText(getActivity(), "Please enter some message to send !", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgClose:
                dismiss();
                break;
        }
    }
}

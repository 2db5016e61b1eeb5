/*
 * Collects a recharge or bill-payment order for the provider lists passed in its arguments and
 * picks how to pay: entirely with stored earn points, or partly or fully online. The four type
 * buttons choose which list feeds the spinner and clear `providerId`. The spinner listener then
 * sets `providerId` and the input label from that list. On submit, the form is checked and a
 * pricing rule of 12 points per rupee sends the order to either `submitRechargeRequest` ("rcmob")
 * or `submitOnlinePayment` ("login"). Both post JSON to `processUrl` through `JsonPostTask` and
 * handle the reply in a callback.
 */
package com.garterex.mycity.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.RechargeProviderAdapter;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.RechargeMobileRequest;
import com.garterex.mycity.webservices.model.response.OnlineRechargeMobileResponse;
import com.garterex.mycity.webservices.model.response.RechargeMobileResponse;
import com.garterex.mycity.webservices.model.response.RechargeProviderHomeListResponse;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.util.ArrayList;

import org.json.JSONObject;

public class RechargeBillFragment2 extends Fragment implements View.OnClickListener {

    private Spinner spinnerProvider;
    private String userId;
    /**
     * Selects which provider list the spinner listener reads and which empty-number message is
     * shown; it holds one of "prepaid", "postpaid", "dth" or "bill", and starts as "prepaid" to
     * match the prepaid adapter set in onCreateView.
     */
    private String serviceType = "prepaid";
    private TextView txvRechargeMobNo;
    private EditText edtAmount, edtMobNo;
    private Button btnPrepaid, btnPostpaid, btnDth, btnBill;
    /**
     * Filled from the fragment arguments in onCreate, so onCreateView can rely on them; the
     * spinner position indexes straight into whichever list matches serviceType.
     */
    private ArrayList<RechargeProviderHomeListResponse> prepaidProviders;
    private ArrayList<RechargeProviderHomeListResponse> postpaidProviders;
    private ArrayList<RechargeProviderHomeListResponse> dthProviders;
    private ArrayList<RechargeProviderHomeListResponse> billProviders;
    /**
     * Empty, null or the text "null" all count as "no provider chosen" in the submit check; every
     * type button resets it to "" so an id from the previously shown list can never be submitted.
     */
    private String providerId = "";
    /**
     * Built once in onCreate from the stored city id and shared by both request types.
     */
    private String processUrl;
    /**
     * Kept as a field so the placeholder row is inserted into prepaidProviders only on the first
     * onCreateView, not again each time the view is recreated.
     */
    private RechargeProviderHomeListResponse defaultProvider;
    private CheckBox cbAdjustPoints;

    // build the json string
    private String buildRechargeJson() {

        // The stored city/state string must contain "cityId=", and everything after that marker is
        // sent as the city id.
        String strCityStatePair = AppPreferences.getCityStateInfo(getActivity());
        RechargeMobileRequest request = new RechargeMobileRequest();
        // The stored country info must contain "&CountryCode=", otherwise indexing [1] throws; the
        // text after the marker is the country code.
        request.setCcode(AppPreferences.getCountryInfo(getActivity()).split("&CountryCode=")[1]);
        request.setProviderid(providerId);
        request.setRcamt(edtAmount.getText().toString());
        request.setRegid(AppPreferences.getRegistrationId(getActivity()));
        request.setReqtype("rcmob");
        request.setUserid(userId);
        request.setCityid(strCityStatePair.split("cityId=")[1]);
        request.setMobileno(edtMobNo.getText().toString().trim());

        // Gson serialises the request bean's fields, so the JSON keys follow the field names of
        // RechargeMobileRequest.
        return new Gson().toJson(request);
    }

    /**
     * Builds the online-payment request body; `rupees` is the part paid online and `points` the
     * earn points applied, both already formatted as strings by the submit handler.
     */
    private String buildOnlinePaymentJson(String rupees, String points) {

        JSONObject json = new JSONObject();
        try {

            json.put("reqtype", "login");
            json.put("service", "onlinepayment");
            json.put("userid", userId);
            json.put("regid", AppPreferences.getRegistrationId(getActivity()));
            json.put("productid", "recharge");
            json.put("amount", rupees);
            json.put("ePoints", points);
            json.put("opcode", providerId);
            json.put("mobileno", edtMobNo.getText().toString().trim());
            // Quantity is fixed at one and the address is left empty for recharges.
            json.put("qty", "1");
            json.put("address", "");

        } catch (Exception e) {
            // A failed put is only logged, so the returned JSON may hold just the keys added
            // before the failure.
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Inflates the form, wires the type buttons to this fragment's onClick, loads the prepaid list
     * into the spinner and installs the submit and spinner-selection listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_recharge_bill_home, container, false);

        spinnerProvider = (Spinner) v.findViewById(R.id.spinnerProvider);
        edtAmount = (EditText) v.findViewById(R.id.edtAmount);
        txvRechargeMobNo = (TextView) v.findViewById(R.id.txvRechargeMobNo);
        edtMobNo = (EditText) v.findViewById(R.id.edtMobNo);
        btnPrepaid = (Button) v.findViewById(R.id.buttonPrepaid);
        btnPostpaid = (Button) v.findViewById(R.id.buttonPostpaid);
        btnDth = (Button) v.findViewById(R.id.buttonDth);
        btnBill = (Button) v.findViewById(R.id.buttonBill);
        cbAdjustPoints = (CheckBox) v.findViewById(R.id.checkBoxAdjustpoint);

        // The darker colour marks the selected type button and the shared green marks the others;
        // prepaid starts out selected.
        v.findViewById(R.id.txvSubmit).setBackgroundColor(Color.parseColor("#43b529"));
        btnPrepaid.setBackgroundColor(Color.parseColor("#cc000000"));
        btnPostpaid.setBackgroundColor(Color.parseColor("#43b529"));
        btnDth.setBackgroundColor(Color.parseColor("#43b529"));
        btnPrepaid.setOnClickListener(this);
        btnPostpaid.setOnClickListener(this);
        btnDth.setOnClickListener(this);
        btnBill.setOnClickListener(this);
        // The placeholder has no provider id, so while it is selected the submit check rejects the
        // form with "Please select your provider".
        if (defaultProvider == null) {
            defaultProvider = new RechargeProviderHomeListResponse();
            defaultProvider.setName("Select your service provider");

            prepaidProviders.add(0, defaultProvider);
        }
        RechargeProviderAdapter mAdapter = new RechargeProviderAdapter(getActivity());
        mAdapter.setProviders(prepaidProviders);
        spinnerProvider.setAdapter(mAdapter);

        v.findViewById(R.id.txvSubmit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String err = "";

                // Checks run in order, and only the first failing one is reported: provider, then
                // number, then amount.
                if (providerId == null || providerId.equalsIgnoreCase("null") || providerId.equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), "Please select your provider", Toast.LENGTH_SHORT).show();
                    return;
                } else if (edtMobNo.getText().toString().trim().equals("")) {

                    // For DTH the number field holds a subscriber id, so the message changes to
                    // match the label set in onClick.
                    if (serviceType.equalsIgnoreCase("dth")) {
                        err = "Please enter Subscriber id";
                    } else {
                        err = "Please enter mobile number";
                    }

                } else if (edtAmount.getText().toString().equals("")) {
                    err = "Please enter recharge amount";
                }

                // Any message set above stops the submit; the amount is parsed only after it is
                // known to be non-empty, and it must be a plain integer.
                if (!err.equals("")) {
                    Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
                    return;
                }

                // submit request
                int rcAmount = Integer.parseInt(edtAmount.getText().toString().trim());

                // check if mycity points adjustment is selected
                if (cbAdjustPoints.isChecked() && AppPreferences.getEarnPoints(getActivity()) < 240) {

                    // 240 points is the minimum balance (20 rupees at 12 points per rupee) for the
                    // points option; below it nothing is sent and only this toast appears.
                    Toast.makeText(getActivity(), "Insuffient points credit in your account", Toast.LENGTH_SHORT).show();
                } else if (cbAdjustPoints.isChecked() && AppPreferences.getEarnPoints(getActivity()) >= 240) {

                    int myCityPoints = AppPreferences.getEarnPoints(getActivity());
                    // Points needed to pay the whole amount, at 12 points per rupee; e.g. a 50
                    // rupee recharge needs 600 points.
                    int myCityPointsForRc = rcAmount * 12;

                    // points exactly cover the recharge
                    if (rcAmount * 12 == AppPreferences.getEarnPoints(getActivity())) {
                        // The balance exactly equals the cost, e.g. 35 rupees against 420 points,
                        // so the recharge is paid wholly from points.
                        submitRechargeRequest();
                    }

                    // amounts below 20 are paid fully online
                    else if (rcAmount < 20) {

                        // Recharges under 20 rupees go fully online with zero points, even when
                        // points adjustment is ticked and the balance would cover them.
                        submitOnlinePayment(rcAmount + "", "0");
                    } else {

                        // A strictly larger balance, e.g. 430 points for a 35 rupee (420 point)
                        // recharge, pays the whole order from points.
                        if (myCityPoints > myCityPointsForRc) { // can afford
                            // all of the
                            // recharge by
                            // mycity
                            // points

                            // submit points recharge
                            submitRechargeRequest();

                        } else { // some mycity points and some by online
                            // pay

                            // have to use some portion from both
                            int mpUsed = myCityPoints - (myCityPoints % 12);
                            // Only whole rupees' worth of points are used and the rest is paid
                            // online. For example, 50 rupees with 500 points gives mpUsed = 500 −
                            // (500 % 12) = 492, and online = (600 − 492) / 12 = 9.0. The amount is
                            // sent as the float text "9.0".
                            float onlineRcRupees = (myCityPointsForRc - mpUsed) / 12.0F;

                            // send online raise request
                            submitOnlinePayment(onlineRcRupees + "", mpUsed + "");

                        }
                    }

                } else { // pay the whole amount online
                    // Reached when adjustment is unticked, so the full amount is paid online with
                    // zero points.
                    submitOnlinePayment(rcAmount + "", "0");
                }

            }
        });

        // Setting an adapter normally selects row 0 again, so this listener also runs after each
        // type switch and refreshes providerId and the label.
        spinnerProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (serviceType.equalsIgnoreCase("prepaid")) {
                        // In the prepaid list, row 0 is the placeholder, whose id is null, so
                        // selecting it leaves providerId null and the label falls back to "Enter
                        // Mobile Number".
                        providerId = prepaidProviders.get(spinnerProvider.getSelectedItemPosition()).getProviderid();

                        if (providerId != null && !providerId.equalsIgnoreCase("null")) {

                            txvRechargeMobNo.setText("Enter " + prepaidProviders.get(spinnerProvider.getSelectedItemPosition()).getRequesthead());
                        } else {
                            txvRechargeMobNo.setText("Enter Mobile Number");
                        }

                    } else if (serviceType.equalsIgnoreCase("postpaid")) {
                        providerId = postpaidProviders.get(spinnerProvider.getSelectedItemPosition()).getProviderid();
                        // The label uses the provider's own request head text, e.g. "Enter " +
                        // that head.
                        txvRechargeMobNo.setText("Enter " + postpaidProviders.get(spinnerProvider.getSelectedItemPosition()).getRequesthead());

                    } else if (serviceType.equalsIgnoreCase("dth")) {
                        providerId = dthProviders.get(spinnerProvider.getSelectedItemPosition()).getProviderid();
                        txvRechargeMobNo.setText("Enter " + dthProviders.get(spinnerProvider.getSelectedItemPosition()).getRequesthead());

                    } else if (serviceType.equalsIgnoreCase("bill")) {
                        providerId = billProviders.get(spinnerProvider.getSelectedItemPosition()).getProviderid();
                        txvRechargeMobNo.setText("Enter " + billProviders.get(spinnerProvider.getSelectedItemPosition()).getRequesthead());
                    }
                    System.out.println("Print thr proivder id " + providerId);
                } catch (Exception ex) {
                    // Index or null errors while reading the list are only logged, leaving
                    // providerId and the label as they were.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return v;
    }

    /**
     * Sends a points-only recharge. With no network, the host activity is closed after the message
     * dialog is dismissed. Otherwise it posts buildRechargeJson to processUrl, and the callback
     * updates the points display or shows the server's message.
     */
    protected void submitRechargeRequest() {

        if (!DeviceInfo.isNetworkConnected(getActivity())) {

            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message),
                    new OnStringSelectedListener() {

                        @Override
                        public void onStringSelected(String selection) {

                            getActivity().finish();
                        }
                    });
        } else {

            LoadingDialog.show("Sending recharge request...", getActivity(), false);
            // The "rcmob" tag is handed back as `second`, so the callback handles only replies
            // tagged for this request.
            new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

                @Override
                public void onStringPairReady(String first, String second) {

                    // The loading dialog is closed before parsing, so it also goes away when the
                    // reply fails to parse.
                    LoadingDialog.dismiss();

                    try {

                        if (second.equals("rcmob")) {

                            Gson gson = new Gson();
                            RechargeMobileResponse objRes = gson.fromJson(first, RechargeMobileResponse.class);
                            String message = null;

                            // On "OK" the displayed balance is the stored earn points minus the
                            // reply's epoints. The stored value itself is not changed here, and
                            // epoints must parse as an integer or the generic error toast is
                            // shown.
                            if (objRes.getResponse().equals("OK")) {

                                // update the mypoints
                                ((DashboardActivity) getActivity()).updatePointsDisplay(AppPreferences.getEarnPoints(getActivity()) - Integer.valueOf(objRes.getEpoints()));
                                message = "Recharge Successful, " + objRes.getEpoints() + " points has been debited from your account.";
                            } else {

                                // For any other status, the response text itself is shown to the
                                // user.
                                message = objRes.getResponse();
                            }

                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JsonSyntaxException e1) {
                        e1.printStackTrace();
                        Toast.makeText(getActivity(), "Server Error Occured", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Guards against the fragment having been detached before the reply
                        // arrived.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Server Error Occured", Toast.LENGTH_LONG).show();
                    }

                }
            }, "rcmob").execute(new String[] { processUrl, buildRechargeJson() });
        }
    }

    /**
     * Runs before onCreateView, so processUrl, the provider lists and userId are ready when the
     * view is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // get the base url
        processUrl = "https://D" + AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1] + ".service.example/android/process_new.aspx";

        // The same argument keys RedeemPointsFragment writes; a missing prepaid list would make
        // onCreateView fail when it inserts the placeholder.
        prepaidProviders = getArguments().getParcelableArrayList("extra_prepad_providers_list");
        postpaidProviders = getArguments().getParcelableArrayList("extra_postpad_providers_list");
        dthProviders = getArguments().getParcelableArrayList("extra_dth_providers_list");
        billProviders = getArguments().getParcelableArrayList("extra_bill_providers_list");
        // The stored phone number serves as the user id in both request bodies.
        userId = AppPreferences.getPhoneNumber( getActivity());
    }

    /**
     * Starts an online payment for `rupees` with `points` applied. It uses the same network check
     * and loading dialog as submitRechargeRequest but tags the post "login". On "OK" it opens the
     * returned redirect URL in PaymentWebViewFragment.
     */
    protected void submitOnlinePayment(String rupees, String points) {

        if (!DeviceInfo.isNetworkConnected(getActivity())) {

            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message),
                    new OnStringSelectedListener() {

                        @Override
                        public void onStringSelected(String selection) {

                            getActivity().finish();
                        }
                    });
        } else {
            LoadingDialog.show("Sending recharge request...", getActivity(), false);
            new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

                @Override
                public void onStringPairReady(String first, String second) {

                    LoadingDialog.dismiss();

                    try {

                        if (second.equals("login")) {

                            Gson gson = new Gson();
                            OnlineRechargeMobileResponse objRes = gson.fromJson(first, OnlineRechargeMobileResponse.class);
                            System.out.println("Print theresponse " + objRes.getResponse());

                            // Only an "OK" reply logs the analytics event and moves to the web
                            // view; any other response text is shown as a toast.
                            if (objRes.getResponse().equals("OK")) {
                                FlurryAgent.logEvent("On Online Payment");
                                Bundle bundle = new Bundle();
                                // The payment page URL comes from the reply's redirect field and
                                // is passed to the web-view fragment under "extra_web_url".
                                bundle.putString("extra_web_url", objRes.getRedirect());
                                ((DashboardActivity) getActivity()).showFragment(new PaymentWebViewFragment(), "tag_online_recharge_fragment", bundle);

                            } else {

                                Toast.makeText(getActivity(), objRes.getResponse(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JsonSyntaxException e1) {
                        e1.printStackTrace();
                        Toast.makeText(getActivity(), "Server Error Occured", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Server Error Occured", Toast.LENGTH_LONG).show();
                    }

                }
            }, "login").execute(new String[] { processUrl, buildOnlinePaymentJson(rupees, points) });

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Opens a Flurry analytics session tied to the host activity while the fragment is
        // visible; onStop closes it.
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(getActivity());
    }

    /**
     * Switches the service type. Each branch clears providerId, recolours the four buttons so that
     * only the tapped one is highlighted, and sets a default label. It then installs a new adapter
     * over that type's list, which re-triggers spinner selection.
     */
    @Override
    public void onClick(View v) {

        if (v == btnPrepaid) {
            providerId = "";
            btnPrepaid.setBackgroundColor(Color.parseColor("#cc000000"));
            btnPostpaid.setBackgroundColor(Color.parseColor("#43b529"));
            btnDth.setBackgroundColor(Color.parseColor("#43b529"));
            btnBill.setBackgroundColor(Color.parseColor("#43b529"));
            serviceType = "prepaid";
            txvRechargeMobNo.setText("Enter Mobile Number");
            RechargeProviderAdapter mAdapter = new RechargeProviderAdapter(getActivity());
            mAdapter.setProviders(prepaidProviders);
            spinnerProvider.setAdapter(mAdapter);
        }

        if (v == btnPostpaid) {
            providerId = "";
            btnPostpaid.setBackgroundColor(Color.parseColor("#cc000000"));
            btnPrepaid.setBackgroundColor(Color.parseColor("#43b529"));
            btnDth.setBackgroundColor(Color.parseColor("#43b529"));
            btnBill.setBackgroundColor(Color.parseColor("#43b529"));
            serviceType = "postpaid";
            txvRechargeMobNo.setText("Enter Mobile Number");
            RechargeProviderAdapter mAdapter = new RechargeProviderAdapter(getActivity());
            mAdapter.setProviders(postpaidProviders);
            spinnerProvider.setAdapter(mAdapter);
        }

        if (v == btnDth) {
            providerId = "";
            btnPostpaid.setBackgroundColor(Color.parseColor("#43b529"));
            btnPrepaid.setBackgroundColor(Color.parseColor("#43b529"));
            btnDth.setBackgroundColor(Color.parseColor("#cc000000"));
            btnBill.setBackgroundColor(Color.parseColor("#43b529"));
            serviceType = "dth";
            txvRechargeMobNo.setText("Enter Subscriber ID");
            RechargeProviderAdapter mAdapter = new RechargeProviderAdapter(getActivity());
            mAdapter.setProviders(dthProviders);
            spinnerProvider.setAdapter(mAdapter);

        }
        if (v == btnBill) {

            providerId = "";
            btnPostpaid.setBackgroundColor(Color.parseColor("#43b529"));
            btnPrepaid.setBackgroundColor(Color.parseColor("#43b529"));
            btnDth.setBackgroundColor(Color.parseColor("#43b529"));
            btnBill.setBackgroundColor(Color.parseColor("#cc000000"));

            serviceType = "bill";

            // An empty bill list has no request head to show, so the generic subscriber-id label
            // is used instead.
            if (billProviders.size() > 0) {
                txvRechargeMobNo.setText("Enter " + billProviders.get(0).getRequesthead());
            } else {
                txvRechargeMobNo.setText("Enter Subscriber ID");
            }

            RechargeProviderAdapter mAdapter = new RechargeProviderAdapter(getActivity());
            mAdapter.setProviders(billProviders);
            spinnerProvider.setAdapter(mAdapter);
        }

    }
}

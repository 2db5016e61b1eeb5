/*
 * Collects a new user's profile after verification and registers it with a server chosen by the
 * stored country code. On create it posts a StateList request. The StateList reply triggers a
 * CityList request, and both replies return through onStringPairReady, which fills the state and
 * city spinners. Picking a state re-filters the cities through buildCityNames, which keeps
 * cityNames and cityIds one slot apart. Pressing register validates the form, serializes it, asks
 * for the phone-state permission and only then posts the Registration request. An OK or EXISTS
 * reply stores the chosen location and opens the dashboard.
 */
package com.garterex.mycity.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.util.PermissionHelper;
import com.garterex.mycity.ui.adapter.StateCitySpinnerAdapter;
import com.garterex.mycity.webservices.task.JsonPostTask;
import com.garterex.mycity.webservices.model.request.BaseRequest;
import com.garterex.mycity.webservices.model.request.Registration;
import com.garterex.mycity.webservices.model.response.City;
import com.garterex.mycity.webservices.model.response.State;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Every server reply arrives through onStringPairReady, and the request type string tells
 * StateList, CityList and Registration replies apart.
 */
public class RegistrationActivity extends Activity implements
        OnStringPairReadyListener {

    private EditText firstNameField, lastNameField, addressField,
            referralCodeField;
    private Spinner genderSpinner;
    private String mobileNumber, password;
    private RadioButton userRadioButton;
    private Spinner stateSpinner, citySpinner;
    private CheckBox termsCheckBox;
    private TextView termsTextView;
    /**
     * Server states with a "Select State" entry inserted at index 0, so an index here equals a
     * state spinner position.
     */
    private ArrayList<State> states;
    private ArrayList<City> cities;
    /**
     * Rebuilt together by buildCityNames: cityNames starts with a "Select City" placeholder while
     * cityIds does not, so the id for city spinner position p is cityIds.get(p - 1).
     */
    private ArrayList<String> cityNames, cityIds;
    /**
     * Index into states of the chosen state; it stays 0 until the state spinner reports a
     * selection after cities have loaded.
     */
    private int selectedStateIndex;
    private RelativeLayout rootLayout;

    private StateCitySpinnerAdapter cityAdapter;

    /**
     * One endpoint for all three request types, built once in onCreate.
     */
    private String apiUrl;

    /**
     * Carries only a request type; the StateList and CityList requests send nothing else.
     */
    private BaseRequest createRequest(String request) {
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.setReqtype(request);
        return baseRequest;
    }

    /**
     * Keeps the cities whose state id equals that of the state at selectedStateIndex, skipping
     * cities with a null state id. It replaces the cityNames field and clears cityIds in place.
     * Example: with cities A (state 5, id 7), B (state 6, id 8) and C (state 5, id 9) and state 5
     * selected, cityNames becomes [Select City, A, C] and cityIds becomes [7, 9].
     */
    private ArrayList<String> buildCityNames(ArrayList<City> cities) {
        cityNames = new ArrayList<String>();
        cityIds.clear();
        cityNames.add("Select City");
        for (int ii = 0; ii < cities.size(); ii++) {
            if (cities.get(ii).getStateid() != null
                    && cities.get(ii).getStateid()
                    .equals(states.get(selectedStateIndex).getStateid())) {
                cityNames.add(cities.get(ii).getCityname());
                cityIds.add(cities.get(ii).getCityid());
            }
        }
        return cityNames;
    }

    /**
     * Fills the request from the form and from the credentials read in onCreate. As side effects,
     * it saves the chosen city name and a firstName/lastName/prefix string to preferences before
     * anything is sent. Any exception is printed and the partly filled object is still returned,
     * so the fields after the failing step stay unset.
     */
    private Registration buildRegistration() {
        String gender = genderSpinner.getSelectedItem().toString();
        Registration registration = new Registration();
        try {
            registration.setUserid(mobileNumber);
            registration.setPassword(password);
            registration.setFirstname(firstNameField.getText().toString());
            registration.setLastname(lastNameField.getText()
                    .toString());
            registration.setPrefix(gender);
            registration.setHostaddr("");
            registration.setVcode("23");
            registration.setReferralCode(referralCodeField.getText().toString().trim());
            registration.setAddress("");
            registration.setDeviceid("1");
            registration.setRegno(AppPreferences.getRegistrationId(this));
            registration.setReqtype("Registration");
            registration.setStateid(states.get(selectedStateIndex).getStateid());
            // Position 0 is the placeholder, which validateInput rejects, so subtracting one gives
            // the matching id.
            registration.setCityid(cityIds.get(citySpinner
                    .getSelectedItemPosition() - 1));
            // Calls buildCityNames again with the same selectedStateIndex, which rebuilds the same
            // lists, and stores the name at the chosen spinner position.
            AppPreferences.saveString(
                    this,
                    "City",
                    buildCityNames(cities).get(
                            citySpinner.getSelectedItemPosition()));
            registration.setCcode(getCountryCode());
            AppPreferences
                    .setUserDetails(this, "firstName="
                            + firstNameField.getText().toString() + "&lastName="
                            + lastNameField.getText().toString() + "&prefix="
                            + gender);

            registration.setMacaddress(DeviceInfo.getMacAddress("wlan0"));
            registration.setImei(DeviceInfo.getDeviceId(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return registration;
    }

    /**
     * Keeps the order of states, so each spinner position still equals an index in states,
     * placeholder included.
     */
    private ArrayList<String> getStateNames(ArrayList<State> states) {
        ArrayList<String> stateNames = new ArrayList<String>();
        for (State state : states) {
            stateNames.add(state.getStatename());
        }
        return stateNames;
    }

    /**
     * Opens the given address in MyWb, passed under the extra_web_url key.
     */
    private void openWebPage(String url) {
        Intent webActivity = new Intent(this, MyWb.class);
        webActivity.putExtra("extra_web_url", url);
        startActivity(webActivity);
    }

    /**
     * Returns the text after "&CountryCode=" in the stored country data. For data ending
     * "&CountryCode=XY" it returns "XY". If the marker is missing, index 1 is out of range and the
     * catch returns an empty string.
     */
    private String getCountryCode() {
        String code = "";
        try {
            code = AppPreferences.getCountryData(this).split(
                    "&CountryCode=")[1];
        } catch (Exception ex) {
            code = "";
            ex.printStackTrace();
        }
        return code;
    }

    /**
     * Stores the chosen location as stateName=…&stateId=…&cityName=…&cityId=…, pairing the city
     * position with the id at that position minus one, as buildRegistration does. Marking the user
     * registered and the FCM id updated makes SplashActivity send later launches straight to the
     * dashboard without the updateregno request. finish() removes this screen so Back does not
     * return to it.
     */
    private void navigateToDashboard() {
        AppPreferences.setCityStateInfo(
                this,
                "stateName=" + states.get(selectedStateIndex).getStatename()
                        + "&stateId="
                        + states.get(selectedStateIndex).getStateid()
                        + "&cityName="
                        + cityNames.get(citySpinner.getSelectedItemPosition())
                        + "&cityId="
                        + cityIds.get(citySpinner.getSelectedItemPosition() - 1));
        AppPreferences.setRegistered(this, true);
        AppPreferences.setFcmIdUpdated(this, true);
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }

    /**
     * Returns the message of the first failing rule, or an empty string when all rules pass;
     * callers treat any non-empty result as invalid. Last name, address and referral code are
     * optional. A city position of -1, meaning nothing is selected, also fails.
     */
    protected String validateInput() {
        if (firstNameField.getText().toString().trim().equals("")) {
            return "Name is mandatory field!";
        } else if (stateSpinner.getSelectedItemPosition() == 0) {
            return "Please select your state";
        } else if (citySpinner.getSelectedItemPosition() <= 0) {
            return "Please select your city";
        } else if (!termsCheckBox.isChecked()) {
            return "Please read and accept terms and conditions &  privacy policy!";
        }
        return "";
    }

    @Override
    public void onStringPairReady(String response, String reqtype) {
        try {
            // Both OK and EXISTS count as success, so an already registered number also reaches
            // the dashboard. Any other reply, including a null field, is shown as a toast.
            if (reqtype.equals("Registration")) {
                LoadingDialog.dismiss();
                com.garterex.mycity.webservices.model.response.Response objResponse = new Gson()
                        .fromJson(response,
                                com.garterex.mycity.webservices.model.response.Response.class);

                if (objResponse.getResponse() != null
                        && (objResponse.getResponse().equals("OK") || objResponse
                        .getResponse().equals("EXISTS"))) {
                    navigateToDashboard();
                } else {
                    Toast.makeText(this, "" + objResponse.getResponse(),
                            Toast.LENGTH_LONG).show();
                }
            } else if (reqtype.equals("StateList")) {
                Type type = new TypeToken<List<State>>() {
                }.getType();
                states = new Gson().fromJson(response, type);
                // The city request goes out as soon as the state reply parses, even when the list
                // is empty. The loading dialog stays up until the city reply arrives.
                new JsonPostTask(this, this, "CityList").execute(apiUrl,
                        new Gson().toJson(createRequest("CityList")));
                if (states != null && states.size() > 0) {
                    StateCitySpinnerAdapter stateAdapter = new StateCitySpinnerAdapter(
                            this);
                    // The placeholder at index 0 shifts every real state by one to match the
                    // spinner positions; the raw response saved below has no placeholder.
                    State select = new State();
                    select.setStatename("Select State");
                    states.add(0, select);
                    stateAdapter.setItems(getStateNames(states));
                    stateSpinner.setAdapter(stateAdapter);
                    AppPreferences.setStateJson(this, response);
                }

            } else if (reqtype.equals("CityList")) {
                Type type = new TypeToken<List<City>>() {
                }.getType();
                cities = new Gson().fromJson(response, type);
                // Dismissed here rather than in the StateList branch, because one dialog covers
                // both requests.
                LoadingDialog.dismiss();
                if (cities != null && cities.size() > 0) {
                    cityAdapter = new StateCitySpinnerAdapter(this);
                    // Filters with the current selectedStateIndex, which is still 0 (the
                    // placeholder) unless the spinner reported a selection after an earlier city
                    // load.
                    cityAdapter.setItems(buildCityNames(cities));
                    citySpinner.setAdapter(cityAdapter);
                    AppPreferences.setCityJson(this, response);
                }
            }
        } catch (Exception e) {
            LoadingDialog.dismiss();
            Toast.makeText(RegistrationActivity.this,
                    getString(R.string.server_error), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        rootLayout = (RelativeLayout) findViewById(R.id.rltRoot);
        // The stored country data must contain "&CountryCode=" here; without it, the split index
        // throws and onCreate stops. The code is placed into the host name.
        apiUrl = "https://C"
                + AppPreferences.getCountryData(this).split(
                "&CountryCode=")[1]
                + ".portal.example/android/process_new.aspx";
        // Credentials come from the launching intent. When the mobile number is missing or empty,
        // both the number and the password are taken from preferences instead.
        mobileNumber = getIntent().getStringExtra("message_mobile_num");
        password = getIntent().getStringExtra("message_received_code");
        if (mobileNumber == null || mobileNumber.equals("")) {
            mobileNumber = AppPreferences.getPhoneNumber(this);
            password = AppPreferences.getPassword(this);
        }
        firstNameField = (EditText) findViewById(R.id.edtFirstName);
        lastNameField = (EditText) findViewById(R.id.edtLastName);
        genderSpinner = (Spinner) findViewById(R.id.spinnerGender);
        addressField = (EditText) findViewById(R.id.edtAddress);
        termsCheckBox = (CheckBox) findViewById(R.id.chkTerms);
        userRadioButton = (RadioButton) findViewById(R.id.rdbtnUser);
        referralCodeField = (EditText) findViewById(R.id.edtReferralCode);
        ArrayAdapter<CharSequence> adapterGender = ArrayAdapter
                .createFromResource(this, R.array.gender_array,
                        android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapterGender
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        genderSpinner.setAdapter(adapterGender);
        termsTextView = (TextView) findViewById(R.id.txvTerms);
        // Spans are set by the character offsets of the appended pieces: Terms & Conditions covers
        // 9 to 27 and Privacy policy covers 32 to 46, the end of the text.
        SpannableStringBuilder termsBuilder = new SpannableStringBuilder();
        termsBuilder.append("I accept ");
        termsBuilder.append("Terms & Conditions");
        termsBuilder.append(" and ");
        termsBuilder.append("Privacy policy");

        termsBuilder.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                openWebPage("http://web.portal.example/offer-terms.html");
            }
        }, "I accept ".length(),
                "I accept ".length() + "Terms & Conditions".length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsBuilder.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                openWebPage("http://web.portal.example/privacy-policy.html");
            }
        },
                "I accept ".length()
                        + "Terms & Conditions".length() + " and "
                        .length(), termsBuilder.toString().length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod passes taps on the text to the ClickableSpan onClick handlers.
        termsTextView.setLinksClickable(true);
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        termsTextView.setText(termsBuilder);
        // Created here because buildCityNames clears this list instead of allocating a new one.
        cityIds = new ArrayList<String>();
        Button registerButton = (Button) findViewById(R.id.btnRegister);
        Button goBackButton = (Button) findViewById(R.id.btnGoBack);

        // Reaching this screen marks the user verified, and SplashActivity reopens registration on
        // that flag until the user is registered.
        AppPreferences.setVerified(this, true);

        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // validateInput runs a second time to get the message for the toast.
                if (!validateInput().equals("")) {
                    Toast.makeText(RegistrationActivity.this,
                            validateInput(), Toast.LENGTH_LONG).show();
                } else if (DeviceInfo.isNetworkConnected(RegistrationActivity.this)) {
                    try {
                        // Serialized before the permission prompt, so the request sent later
                        // reflects the form as it was at this click.
                        final String requestJson = new Gson()
                                .toJson(buildRegistration());

                        // The mode is saved on every valid click, before the server confirms
                        // registration.
                        if (userRadioButton.isChecked()) {
                            AppPreferences
                                    .setUserMode(
                                            RegistrationActivity.this,
                                            getString(R.string.mode_user));
                        } else {
                            AppPreferences
                                    .setUserMode(
                                            RegistrationActivity.this,
                                            getString(R.string.mode_vendor));
                        }
                        // The request is posted only when the callback reports the permission
                        // granted; otherwise this callback sends nothing.
                        PermissionHelper.getInstance(RegistrationActivity.this)
                                .setCallback(
                                        new PermissionHelper.PermissionCallback() {

                                            @Override
                                            public void onPermissionResult(
                                                    boolean status, int resultCode) {
                                                if (status) {
                                                    LoadingDialog
                                                            .show("Loading...",
                                                                    RegistrationActivity.this,
                                                                    false);
                                                    new JsonPostTask(
                                                            RegistrationActivity.this,
                                                            RegistrationActivity.this,
                                                            "Registration")
                                                            .execute(apiUrl,
                                                                    requestJson);
                                                }
                                            }
                                        }).requestPermission(
                                "android.permission.READ_PHONE_STATE");

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Snackbar.make(rootLayout,
                                getString(R.string.some_error),
                                Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(rootLayout,
                            getString(R.string.network_error),
                            Snackbar.LENGTH_LONG).show();
                }
            }
        });

        goBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the home screen without finishing this one, so Back can return here.
                Intent in = new Intent(RegistrationActivity.this,
                        HomeActivity.class);
                startActivity(in);

            }
        });

        stateSpinner = (Spinner) findViewById(R.id.spinnerState);
        citySpinner = (Spinner) findViewById(R.id.spinnerCity);

        stateSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // Until the cities have loaded, selections are ignored, including the
                        // state index. After that, each selection re-filters the cities for that
                        // position.
                        if (cities != null && cities.size() > 0) {
                            selectedStateIndex = position;
                            cityAdapter.setItems(buildCityNames(cities));
                            cityAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        // The dialog shown here is dismissed by the CityList reply or by an error in
        // onStringPairReady.
        if (DeviceInfo.isNetworkConnected(this)) {
            LoadingDialog.show("Loading...", RegistrationActivity.this, false);
            new JsonPostTask(this, this, "StateList").execute(apiUrl,
                    new Gson().toJson(createRequest("StateList")));
        } else {
            // Without a network the spinners cannot be filled, so the dialog callback closes the
            // screen.
            AlertHelper.showMessageDialogWithCallback(this, "Sorry",
                    getString(R.string.initial_network_message),
                    new OnStringSelectedListener() {

                        @Override
                        public void onStringSelected(String selection) {
                            RegistrationActivity.this.finish();
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to the shared PermissionHelper lets the register click's callback run after
        // the system prompt.
        PermissionHelper.getInstance(RegistrationActivity.this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported to the application class.
        MyCityApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyCityApplication.activityResumed();
    }
}

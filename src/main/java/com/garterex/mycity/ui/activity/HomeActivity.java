/*
 * Collects a country and a phone number, then asks the server to send a verification code by SMS.
 * On create it posts a "CountryList" request and fills the spinner with the parsed countries, with
 * a placeholder entry put first. Submit validates the input, shows a confirm dialog and requests
 * READ_SMS through PermissionHelper. startVerification then stores the number and code in
 * AppPreferences, and sendOtp posts a "sendotp" request to a host built from the chosen country
 * code. On an "OK" reply the activity finishes and opens NumberVerificationActivity with that
 * country code.
 */
package com.garterex.mycity.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.ui.adapter.CountrySpinnerAdapter;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.util.PermissionHelper;
import com.garterex.mycity.util.StringUtils;
import com.garterex.mycity.webservices.model.request.BaseRequest;
import com.garterex.mycity.webservices.model.request.ServerSmsRequest;
import com.garterex.mycity.webservices.model.response.Country;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText phoneField, countryCodeField;
    /**
     * Set by startVerification from the selected country. sendOtp reuses it both for the host name
     * and for the extra handed to NumberVerificationActivity, so sendOtp must run after
     * startVerification.
     */
    private String selectedCountryCode;
    private TextView infoView;
    /**
     * Parsed server list with a placeholder at index 0, so a spinner position can be used directly
     * as an index into this list.
     */
    private ArrayList<Country> countries;
    private Spinner countrySpinner;

    private final String sentAction = "SMS_SENT";

    private final String deliveredAction = "SMS_DELIVERED";


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        loadCountries();
        setSupportActionBar(toolbar);
        // nextInt(100000) gives 0 to 99999, drawn once per activity creation, so every submit from
        // this instance sends the same code.
        final int random = new SecureRandom().nextInt(100000);
        final String mesegetoSend = "Welcome to MycityApp! the confirmation Code is sent to verify your mobile number" + ".code=" + random;
        infoView = (TextView) findViewById(R.id.txvInfo);
        infoView.setTag("TAG_PHONE");
        countryCodeField = (EditText) findViewById(R.id.edtCountryCode);
        phoneField = (EditText) findViewById(R.id.edtNumber);
        countrySpinner = (Spinner) findViewById(R.id.countrySpinner);
        countrySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder Country has only a name. Only a non-empty code rewrites the
                // field; for example, code "91" becomes "+91".
                Country selected = (Country) parent.getItemAtPosition(position);
                String code = selected.getCountrycode();
                if (!StringUtils.isEmpty(code))
                    countryCodeField.setText("+" + code);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The extra is only logged here; nothing else in this activity reads it.
        String messageFromOtpScreen = getIntent().getStringExtra("message_received_code");
        if (messageFromOtpScreen != null) {
            Log.e("TAG_PHONE", "dsfb : received");
        }

        findViewById(R.id.txvSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isInputValid()) {
                    AlertHelper.showChoiceDialog(HomeActivity.this, new OnStringSelectedListener() {
                        @Override
                        public void onStringSelected(String value) {
                            // Only the "Confirm" button continues to verification; any other
                            // choice, such as "Edit", clears the number field instead.
                            if (value.equals("Confirm")) {
                                PermissionHelper.getInstance(HomeActivity.this)
                                        .setCallback(new PermissionHelper.PermissionCallback() {
                                            @Override
                                            public void onPermissionResult(boolean granted, int requestCode) {
                                                // The granted flag is not read, so startVerification
                                                // runs whether or not READ_SMS was granted.
                                                startVerification(mesegetoSend, random);
                                            }
                                        })
                                        .requestPermission(Manifest.permission.READ_SMS);
                            } else {
                                phoneField.setText("");
                            }
                        }
                    }, "Information", getString(R.string.dialog_number_confirmation_message), "Confirm", "Edit");
                }
            }
        });
    }

    /**
     * Position 0 is the placeholder and -1 means no selection, so "<= 0" rejects both. Only the
     * length of the trimmed number is checked: "0123456789" passes and "12345" fails.
     */
    private boolean isInputValid() {
        boolean valid = false;
        if (countries == null || countrySpinner.getSelectedItemPosition() <= 0) {
            Toast.makeText(HomeActivity.this, "Please select your country", Toast.LENGTH_SHORT).show();
        } else if (phoneField.getText().toString().trim().length() < 10) {
            Toast.makeText(HomeActivity.this, getString(R.string.toast_number_error), Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Runs from onCreate, before any submit. The countries list and the spinner stay unset until
     * this asynchronous reply arrives, and isInputValid rejects submit until then.
     */
    private void loadCountries() {

        LoadingDialog.show("Loading list of Countries...", this, false);
        BaseRequest request = new BaseRequest();
        request.setReqtype("CountryList");
        String jsonReq = new Gson().toJson(request);
        new JsonPostTask(this, new OnStringPairReadyListener() {
            @Override
            public void onStringPairReady(String valueJsonObj, String tag) {
                LoadingDialog.dismiss();
                try {
                    // The TypeToken keeps the List<Country> element type, which a plain class
                    // literal would lose to erasure.
                    Type countryListType = new TypeToken<List<Country>>() {}.getType();
                    countries = new Gson().fromJson(valueJsonObj, countryListType);
                    // A null result, such as from an empty body, or an empty list skips setup; the
                    // spinner then has no selection, so submit stays rejected.
                    if (countries != null && countries.size() > 0) {
                        CountrySpinnerAdapter adapter = new CountrySpinnerAdapter(HomeActivity.this);
                        Country selectOne=new Country();selectOne.setCountryname("Select Country");
                        // Puts the placeholder first, so spinner position and list index match and
                        // position 0 means "no country".
                        countries.add(0,selectOne);
                        adapter.setCountries(countries);
                        countrySpinner.setAdapter(adapter);
                        // Preselects the first real country, which fires onItemSelected and fills
                        // the code field without user action.
                        countrySpinner.setSelection(1);
                        // Caches the raw reply, which does not include the placeholder, and only
                        // after a non-empty parse.
                        AppPreferences.setCountryJson(HomeActivity.this, valueJsonObj);
                    }
                } catch (JsonSyntaxException e) {
                    Toast.makeText(HomeActivity.this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, "CountryList").execute("http://www.portal.example/android/process.aspx", jsonReq);
    }

    /**
     * Builds the full number as country code plus the trimmed number with one leading zero
     * removed; for example, "91" and "09876543210" give "919876543210". It saves the country info,
     * the number and the code, then requests READ_SMS again and calls sendOtp from the callback.
     */
    public void startVerification(String messageToSend, final int random) {
        String numberString = phoneField.getText().toString().trim();
        // Safe as a direct index only because isInputValid already required a position above 0.
        String countryId = countries.get(countrySpinner.getSelectedItemPosition()).getCountrycode();
        selectedCountryCode = countryId;
        saveCountryInfo(countrySpinner.getSelectedItemPosition());
        // Only one zero is removed: "00123" becomes "0123".
        String finalNumber = numberString.startsWith("0") ? numberString.substring(1) : numberString;
        final String otpRequestString = selectedCountryCode + finalNumber;
        AppPreferences.setPhoneNumber(this, otpRequestString);
        AppPreferences.setRandomInt(this, random);
        PermissionHelper.getInstance(this)
                .setCallback(new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionResult(boolean granted, int requestCode) {
                        LoadingDialog.show("Sending Request...", HomeActivity.this, false);
                        sendOtp(random);
                    }
                })
                .requestPermission(Manifest.permission.READ_SMS);
    }

    protected void sendOtp(int random) {
        if (!DeviceInfo.isNetworkConnected(this)) {
            LoadingDialog.dismiss();
            Snackbar.make(toolbar, getString(R.string.network_error), Snackbar.LENGTH_LONG).show();
            return;
        }
        LoadingDialog.show("Sending request...", HomeActivity.this, false);
        new JsonPostTask(HomeActivity.this, new OnStringPairReadyListener() {
            @Override
            public void onStringPairReady(String valueJsonObj, String tag) {
                LoadingDialog.dismiss();
                try {
                    String msg;
                    Response otpResponse = new Gson().fromJson(valueJsonObj, Response.class);
                    // Only an exact "OK" moves on; any other server text is shown as the toast. A
                    // null body or null field throws and falls through to the generic error toast.
                    if (otpResponse.getResponse().equals("OK")) {
                        msg = "Sms send successfully, please check your inbox and type you confirmation code";
                        Intent numberVerificationIntent = new Intent(HomeActivity.this, NumberVerificationActivity.class);

                        // NumberVerificationActivity uses this extra to build its own resend host.
                        numberVerificationIntent.putExtra("CountryCode", selectedCountryCode);
                        numberVerificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        finish();
                        startActivity(numberVerificationIntent);
                    } else {
                        msg = otpResponse.getResponse();
                    }
                    Toast.makeText(HomeActivity.this, msg, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(HomeActivity.this, "Server Error Occured", Toast.LENGTH_LONG).show();
                }
            }
        }, "sendotp").execute("https://" + selectedCountryCode + ".portal.example/android/process_new.aspx", buildOtpRequest(random));
    }

    /**
     * seccode is the plain decimal form of the code, with no zero padding (4821 becomes "4821").
     * userid is the number that startVerification saved just before.
     */
    private String buildOtpRequest(int random) {
        ServerSmsRequest req = new ServerSmsRequest();
        req.setSeccode("" + random);
        req.setReqtype("sendotp");
        req.setUserid(AppPreferences.getPhoneNumber(this));
        return new Gson().toJson(req);
    }

    /**
     * Stored as "CountryId=<id>&CountryCode=<code>". NumberVerificationActivity splits this on
     * "&CountryCode=", so any change to the format must be matched there.
     */
    protected void saveCountryInfo(int selectedPosition) {

        String countryInfo =   "CountryId=" + countries.get(selectedPosition).getCountryid() +
                "&" + "CountryCode=" + countries.get(selectedPosition).getCountrycode();
        AppPreferences.setCountryInfo(this, countryInfo);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards each permission result to the PermissionHelper instance that made the request.
        PermissionHelper.getInstance(HomeActivity.this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to MyCityApplication after the framework call.
        MyCityApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        // Reports the resume before super.onResume, the reverse of the order used in onPause.
        MyCityApplication.activityResumed();
        super.onResume();
    }
}

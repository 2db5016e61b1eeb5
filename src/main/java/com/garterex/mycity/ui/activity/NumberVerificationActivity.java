/*
 * Lets the user enter the SMS confirmation code and continue to registration. onCreate makes its
 * own random code and fills the number field from AppPreferences. It also registers an SmsReceiver
 * that copies a code from messages whose sender contains "MyCity" into the code field, and derives
 * serverUrl from the saved country info. Submit checks both fields and passes the number and typed
 * code to RegistrationActivity. Edit asks for confirmation, clears the saved number and code, and
 * restarts HomeActivity. Resend saves the number and code and schedules a 15-second timeout that
 * re-registers the receiver if needed and calls sendOtp.
 */
package com.garterex.mycity.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.ServerSmsRequest;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.security.SecureRandom;

public class NumberVerificationActivity extends Activity implements View.OnClickListener {

    private EditText numberField, passwordField;
    private String smsMessage, serverUrl;
    private String countryCode;
    SmsReceiver smsReceiver;
    /**
     * True while smsReceiver is registered. Every unregister checks it first, since Android throws
     * when unregistering a receiver that is not registered.
     */
    boolean registered;
    private Handler handler;
    private Runnable timeoutRunnable;
    /**
     * When true, the next timeout run clears it and skips the resend.
     */
    private boolean skipTimeout;
    private int randomCode;
    private boolean codeVerified;

    private final String sentAction = "SMS_SENT";

    private final String deliveredAction = "SMS_DELIVERED";

    /**
     * seccode is the code as a plain decimal string. userid is the number that startVerification
     * last saved, so a Resend sends the edited number.
     */
    private String buildOtpRequest(int random) {
        ServerSmsRequest req = new ServerSmsRequest();
        req.setSeccode("" + random);
        req.setReqtype("sendotp");
        req.setUserid(AppPreferences.getPhoneNumber(this));
        return new Gson().toJson(req);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_number_verification);
        // Passed in by HomeActivity; sendOtp uses it as the host label.
        countryCode = getIntent().getStringExtra("CountryCode");

        //Generate Random number
        randomCode = new SecureRandom().nextInt(100000);
        // The code is drawn from 0 to 99999 for this instance, separately from the one
        // HomeActivity sent. Resend saves and sends this one.
        smsMessage = "Welcome to MycityApp! the confirmation Code is sent to verify your mobile number" +
                ".code=" + randomCode;
        // Any setup failure is only logged. For example, saved country info without
        // "&CountryCode=" makes the [1] index throw, leaving serverUrl unset.
        try {

            numberField = (EditText) findViewById(R.id.edtNumber);
            passwordField = (EditText) findViewById(R.id.edtPassword);


            // Show Registered Number
            numberField.setText(AppPreferences.getPhoneNumber(this));

            smsReceiver = new SmsReceiver();
            registerSmsReceiver();
            // Set only after registerReceiver returns, so a failed registration leaves the flag
            // false.
            registered = true;
            findViewById(R.id.txvSubmit).setOnClickListener(this);
            findViewById(R.id.txvEditNumber).setOnClickListener(this);
            findViewById(R.id.txvResend).setOnClickListener(this);

            String countryUrlId = AppPreferences.getCountryInfo(this).split("&CountryCode=")[1];
            serverUrl = "http://C" + countryUrlId + ".portal.example/android/process_new.aspx";

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerSmsReceiver() {
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    private void unregisterSmsReceiver() {
        unregisterReceiver(smsReceiver);
        registered = false;
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending timeout so it cannot resend or touch the receiver after destruction.
        if (handler != null && timeoutRunnable != null)
            handler.removeCallbacks(timeoutRunnable);
        if (registered)
            unregisterSmsReceiver();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txvSubmit:
                String error = validateInput();
                // An empty string means both fields passed validation.
                if (!error.equals("")) {
                    Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                } else {
                    navigateToRegistration();
                }
                break;
            case R.id.txvEditNumber:
                AlertHelper.showChoiceDialog(this,
                        new OnStringSelectedListener() {
                            @Override
                            public void onStringSelected(String value) {
                                // Only the "Ok" button acts; "Cancel" leaves everything as it is.
                                if (value.equals("Ok")) {
                                    returnToHome();
                                }
                            }
                        },
                        "Information",
                        "Are you sure to want edit your mobile number",
                        "Ok",
                        "Cancel");
                break;
            case R.id.txvResend:
                // Resends with this activity's randomCode, not the code from HomeActivity.
                startVerification(smsMessage, randomCode);
                break;
        }
    }

    /**
     * Finishes first, then starts registration in a new task with the saved number and the typed
     * code, passed unchanged.
     */
    private void navigateToRegistration() {
        finish();
        Intent intent = new Intent(NumberVerificationActivity.this, RegistrationActivity.class);
        intent.putExtra("message_mobile_num", AppPreferences.getPhoneNumber(this));
        intent.putExtra("message_received_code", passwordField.getText().toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Later checks overwrite earlier ones, so when both fields are empty the confirmation-code
     * message is the one returned.
     */
    protected String validateInput() {
        String errorMsg = "";
        if (numberField.getText().toString().trim().equals("")) {
            errorMsg = "Number is mandatory field!";
        }
        if (passwordField.getText().toString().trim().equals("")) {
            errorMsg = "Confirmation code is required field!";
        }
        return errorMsg;
    }

    protected void sendOtp(int random) {
        // Without a network it only shows a snackbar; the loading dialog was already closed by the
        // timeout that calls this.
        if (!DeviceInfo.isNetworkConnected(NumberVerificationActivity.this)) {
            Snackbar.make(findViewById(R.id.toolbar), getString(R.string.network_error), Snackbar.LENGTH_LONG).show();
            return;
        }
        LoadingDialog.show("Sending request...", NumberVerificationActivity.this, false);
        new JsonPostTask(NumberVerificationActivity.this, new OnStringPairReadyListener() {
            @Override
            public void onStringPairReady(String valueJsonObj, String tag) {
                LoadingDialog.dismiss();
                try {
                    String msg;
                    Response otpResponse = new Gson().fromJson(valueJsonObj, Response.class);
                    // Only an exact "OK" counts as success; other text is shown as is. A null body
                    // or null field throws and shows the generic error toast.
                    if (otpResponse.getResponse().equals("OK")) {
                        msg = "Sms send successfully, please check your inbox and type you confirmation code";
                    } else {
                        msg = otpResponse.getResponse();
                    }
                    Toast.makeText(NumberVerificationActivity.this, msg, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(NumberVerificationActivity.this, "Server Error Occured", Toast.LENGTH_LONG).show();
                }
            }
        }, "sendotp").execute("https://" + countryCode + ".portal.example/android/process_new.aspx", buildOtpRequest(random));
    }

    /**
     * Saves the trimmed number with one leading zero removed, plus the code, and shows the loading
     * dialog. Any earlier timer is cancelled, so tapping Resend twice within 15 s still sends one
     * request, 15000 ms after the last tap.
     */
    public void startVerification(String messageToSend, final int random) {
        String numberString = numberField.getText().toString().trim();
        String finalNumber = numberString.startsWith("0") ? numberString.substring(1) : numberString;
        final String otpRequestString = finalNumber;
        AppPreferences.setPhoneNumber(this, otpRequestString);
        AppPreferences.setRandomInt(this, random);

        LoadingDialog.show("Sending Request...", NumberVerificationActivity.this, false);

        if (handler != null && timeoutRunnable != null)
            handler.removeCallbacks(timeoutRunnable);
        handler = new Handler();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // The timeout first closes the dialog and drops the receiver. After the first
                // block runs, registered is false, so the second block finds nothing to
                // unregister.
                LoadingDialog.dismiss();
                try {
                    if (registered)
                        unregisterSmsReceiver();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (registered)
                        unregisterSmsReceiver();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A set skipTimeout cancels exactly one resend and is reset.
                if (skipTimeout) {
                    skipTimeout = false;
                } else if (!codeVerified) {
                    // Re-registers before sending, so the SMS that answers this request can still
                    // be caught.
                    if (!registered) {
                        registerSmsReceiver();
                        registered = true;
                    }
                    sendOtp(random);
                }
            }
        };
        handler.postDelayed(timeoutRunnable, 15000L);
    }

    /**
     * An inner, non-static class so onReceive can write into passwordField.
     */
    public class SmsReceiver extends BroadcastReceiver {

        public SmsReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The "pdus" extra holds one raw PDU per message part, and each part is parsed on
                // its own.
                Object[] pdus = (Object[]) bundle.get("pdus");
                for (int i = 0; i < pdus.length; i++) {
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    // Only messages whose displayed sender contains "MyCity" are read.
                    if (smsMessage.getDisplayOriginatingAddress().contains("MyCity")) {
                        String messageWhole = smsMessage.getDisplayMessageBody();
                        // Takes the text between the first "is " and the first "."; for example,
                        // "Your code is 48213. Thanks" yields "48213". A "." before "is ", or a
                        // missing "." , makes substring throw.
                        String otp = messageWhole.substring(messageWhole.indexOf("is ") + 3, messageWhole.indexOf("."));
                        otp = otp.replace(".", "");
                        Log.e("otp", "received");
                        passwordField.setText(otp);
                    }
                }
            }

        }

    }

    /**
     * Clears the saved number and code, then starts HomeActivity in a fresh task so the back stack
     * is cleared before finishing.
     */
    public void returnToHome() {
        AppPreferences.setPhoneNumber(this, "");
        AppPreferences.setRandomInt(this, 0);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}

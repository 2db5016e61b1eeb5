/*
 * Drives the app's start-up flows end to end under Robolectric: launch through the splash, phone
 * number entry, SMS code verification, the registration form and the dashboard, plus the code
 * screen, token upload, storage permission and offline cases. Each test uses an AppRunner to
 * launch screens, wait for the next one and stop the back end, and stopping it mid-test is how
 * failures to reach the server are simulated. The SMS path is closed by teeing System.out so the
 * code the server prints can be read back, wrapped in a 3GPP SMS-DELIVER PDU and broadcast as
 * SMS_RECEIVED for the verification screen to pick up. The After method restores System.out and
 * stops the runner so that no test leaks into the next.
 */
package com.garterex.mycity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garterex.mycity.AppRunner;
import com.garterex.mycity.R;
import com.garterex.mycity.fcm.FireBaseGetRegNoService;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.activity.HomeActivity;
import com.garterex.mycity.ui.activity.NumberVerificationActivity;
import com.garterex.mycity.ui.activity.RegistrationActivity;
import com.garterex.mycity.util.AppPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J01 (routes other than the new user's), J02 to J05, B02, B03. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * JUnit builds a fresh instance for each test method, so each test gets its own runner and its
     * own captured output.
     */
    private final AppRunner runner = new AppRunner();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Captured at construction, before any test swaps System.out, so stop() can put the real
     * stream back.
     */
    private final PrintStream console = System.out;
    /**
     * Fills only after recordConsole() runs; in tests that never call it the buffer stays empty
     * and lastSms returns null.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @After
    public void stop() throws Exception {
        // Restored before the runner stops, so a failure in runner.stop() cannot leave later tests
        // writing into this buffer.
        System.setOut(console);
        runner.stop();
    }

    /** Keeps what the stub server prints (its SMS gateway), still showing it. */
    private void recordConsole() {
        // Autoflush is on and each write goes both to the buffer and to the real console, so
        // lastSms sees the text while it still shows in the test log. It must be installed before
        // the server starts printing, which is why tests call it first.
        System.setOut(new PrintStream(printed, true) {
            @Override
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                console.write(b, off, len);
            }
        });
    }

    /** The server's SMS gateway prints what it sends; the SMS a phone would get is read from there. */
    private String lastSms(String number) {
        // The number is matched as literal digits and the dot stops at the line end, so each match
        // is one SMS body on its own line. The whole buffer is rescanned on each call.
        Matcher m = Pattern.compile("SMS to " + number + ": (.*)").matcher(printed.toString());
        String last = null;
        while (m.find()) last = m.group(1).trim();
        return last;
    }

    /** The SMS_RECEIVED broadcast the phone sends for an SMS (a GSM SMS-DELIVER PDU, 7-bit text). */
    static Intent smsReceived(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no service centre
        pdu.write(0x04); // SMS-DELIVER
        // Rounds 7 bits per character up to whole 4-bit semi-octets: a 6-character sender is 42
        // bits, and (42 + 3) / 4 = 11.
        pdu.write((from.length() * 7 + 3) / 4); // alphanumeric sender, in semi-octets
        pdu.write(0xD0);
        // The sender is written as packed 7-bit text; for 6 characters, (42 + 7) / 8 = 6 bytes.
        pdu.write(pack(from), 0, pack(from).length);
        pdu.write(0); // PID
        pdu.write(0); // DCS: GSM 7-bit
        pdu.write(new byte[] {0x62, 0x21, 0x61, 0x21, 0, 0, 0}, 0, 7); // 26-12-16 12:00:00
        // For 7-bit text the user-data length counts characters (septets), not the packed bytes
        // that follow.
        pdu.write(body.length());
        pdu.write(pack(body), 0, pack(body).length);
        // The pdus and format extras are what the platform's SMS parsing reads from an
        // SMS_RECEIVED intent.
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    /**
     * Packs characters as 7-bit values back to back, low bits first, with the array rounded up to
     * whole bytes; for example, 8 characters fill exactly 7 bytes.
     */
    private static byte[] pack(String text) {
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            // bit is the position where this character starts in the packed stream.
            int bit = i * 7, c = text.charAt(i);
            out[bit / 8] |= (byte) (c << (bit % 8));
            // A character that starts at bit offset 2 to 7 of a byte spills into the next one. The
            // second character starts at bit 7, so its lowest bit goes into byte 0 and the other
            // six, shifted down by 1, go into byte 1.
            if (bit % 8 > 1) out[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
        }
        return out;
    }

    /**
     * Clicks a button on the most recently shown dialog, then idles so that the handler's work and
     * any screen change can run.
     */
    private void press(int button) throws Exception {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        runner.idle(100);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void newUserRegistersWithTheCodeTheServerTexted() throws Exception {
        // Must come before launch so that the server's SMS line is captured.
        recordConsole();
        runner.launch();
        // The screen reached after the splash is the phone entry screen.
        Activity home = runner.follow(10000);
        runner.idle(1500);
        // The number is typed with a leading 0; the SMS is expected under 91 followed by the
        // number without that 0.
        type(home, R.id.edtNumber, "09988776655");
        home.findViewById(R.id.txvSubmit).performClick();
        // The positive button of the confirmation dialog sends the number.
        press(DialogInterface.BUTTON_POSITIVE);
        Activity verify = runner.follow(5000);
        assertEquals(NumberVerificationActivity.class, verify.getClass());

        String sms = lastSms("919988776655");
        // The SMS comes back to the app as a broadcast from an alphanumeric sender, and the
        // verification screen reads it to fill in the code.
        app.sendBroadcast(smsReceived("MyCity", sms));
        runner.idle(300);
        String code = ((TextView) verify.findViewById(R.id.edtPassword)).getText().toString();
        // The filled code must be non-empty and appear in the text as a word followed by a period;
        // the SMS text serves as the failure message.
        assertTrue(sms, code.length() > 0 && sms.contains(" " + code + "."));
        verify.findViewById(R.id.txvSubmit).performClick();

        Activity form = runner.follow(3000);
        assertEquals(RegistrationActivity.class, form.getClass());
        runner.idle(1500);
        assertEquals(3, ((Spinner) form.findViewById(R.id.spinnerState)).getAdapter().getCount()); // Select State, Goa, Karnataka
        assertFalse(runner.visibleText().toString(), runner.visibleText().contains("Dubai")); // a state of another country
        type(form, R.id.edtFirstName, "Meera");
        type(form, R.id.edtLastName, "Nair");
        ((Spinner) form.findViewById(R.id.spinnerState)).setSelection(1);
        runner.idle(300);
        form.findViewById(R.id.chkTerms).performClick();
        form.findViewById(R.id.btnRegister).performClick(); // the city still "Select City"
        assertEquals("Please select your city", ShadowToast.getTextOfLatestToast());
        ((Spinner) form.findViewById(R.id.spinnerCity)).setSelection(2);
        form.findViewById(R.id.btnRegister).performClick();

        Activity dashboard = runner.follow(5000);
        assertEquals(DashboardActivity.class, dashboard.getClass());
        assertEquals("Hi ! Meera Nair", ((TextView) dashboard.findViewById(R.id.txvName)).getText().toString());
        assertEquals("Margao, Goa", ((TextView) dashboard.findViewById(R.id.txvCity)).getText().toString());
        // Registering through this flow leaves the app in user mode.
        assertEquals(app.getString(R.string.mode_user), AppPreferences.getUserMode(app));
    }

    @Test
    public void phoneFormRefusesNoCountryAndShortNumbersAndEditClearsTheNumber() throws Exception {
        runner.launch();
        Activity home = runner.follow(10000);
        runner.idle(1500);
        Spinner countries = (Spinner) home.findViewById(R.id.countrySpinner);
        // The country code shows +91 before any choice is made.
        assertEquals("+91", ((TextView) home.findViewById(R.id.edtCountryCode)).getText().toString());
        // Index 0 is the placeholder entry, which submit refuses.
        countries.setSelection(0);
        home.findViewById(R.id.txvSubmit).performClick();
        assertEquals("Please select your country", ShadowToast.getTextOfLatestToast());
        // Choosing index 2 rewrites the code field to +971 once the selection callback runs during
        // the idle.
        countries.setSelection(2);
        runner.idle(200);
        assertEquals("+971", ((TextView) home.findViewById(R.id.edtCountryCode)).getText().toString());
        // Six digits are refused as a number.
        type(home, R.id.edtNumber, "501234");
        home.findViewById(R.id.txvSubmit).performClick();
        assertEquals(home.getString(R.string.toast_number_error), ShadowToast.getTextOfLatestToast());
        // A ten-digit number passes and raises the confirmation dialog; declining it empties the
        // field.
        type(home, R.id.edtNumber, "0501234567");
        home.findViewById(R.id.txvSubmit).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", ((TextView) home.findViewById(R.id.edtNumber)).getText().toString());
    }

    @Test
    public void homeWithoutTheCountryListAsksForTheCountry() throws Exception {
        runner.launch();
        runner.stop(); // the back end can't be reached: the country list fails to load
        Activity home = runner.follow(10000);
        // With the country list failed, no country is chosen, so even a valid number gets the
        // country prompt.
        type(home, R.id.edtNumber, "9988776655");
        home.findViewById(R.id.txvSubmit).performClick();
        assertEquals("Please select your country", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeScreenResendsANewCodeAndEditReturnsHome() throws Exception {
        recordConsole();
        // Only the server is started. The verification screen is opened directly, with the country
        // and phone stored as a finished phone step would leave them.
        runner.startServer();
        AppPreferences.setCountryInfo(app, "CountryId=1&CountryCode=91");
        AppPreferences.setPhoneNumber(app, "919900011122");
        Activity verify = runner.open(new Intent(app, NumberVerificationActivity.class).putExtra("CountryCode", "91"));
        // An SMS from another sender must not fill the code, which is why the next submit still
        // reports the field as required.
        app.sendBroadcast(smsReceived("BANKSMS", "Your OTP is 4321."));
        runner.idle(300);
        verify.findViewById(R.id.txvSubmit).performClick();
        assertEquals("Confirmation code is required field!", ShadowToast.getTextOfLatestToast());
        verify.findViewById(R.id.txvResend).performClick();
        // The long idle gives the resend request time to reach the server and come back with its
        // toast.
        runner.idle(16000);
        // Any SMS to the stored number counts, since the buffer started empty in this test.
        assertTrue(printed.toString(), lastSms("919900011122") != null);
        assertEquals("Sms send successfully, please check your inbox and type you confirmation code", ShadowToast.getTextOfLatestToast());

        verify.findViewById(R.id.txvEditNumber).performClick();
        // Confirming the edit sends the user home and clears the stored phone number.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(HomeActivity.class, runner.follow(1000).getClass());
        assertEquals("", AppPreferences.getPhoneNumber(app));
    }

    @Test
    public void verifiedUserIsRoutedToTheFormWhichChecksItsFieldsAndTheServersCode() throws Exception {
        // With verified set and a phone stored, launch is expected to skip the phone and code
        // screens.
        AppPreferences.setVerified(app, true);
        AppPreferences.setCountryInfo(app, "CountryId=1&CountryCode=91");
        AppPreferences.setPhoneNumber(app, "919900011122");
        runner.launch();
        Activity form = runner.follow(10000);
        assertEquals(RegistrationActivity.class, form.getClass());
        runner.idle(1500);
        View register = form.findViewById(R.id.btnRegister);
        // The checks run in the order name, state, terms, and each click shows only the first one
        // that fails.
        register.performClick();
        assertEquals("Name is mandatory field!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edtFirstName, "Meera");
        register.performClick();
        assertEquals("Please select your state", ShadowToast.getTextOfLatestToast());
        ((Spinner) form.findViewById(R.id.spinnerState)).setSelection(1);
        runner.idle(300);
        ((Spinner) form.findViewById(R.id.spinnerCity)).setSelection(1);
        register.performClick();
        assertEquals("Please read and accept terms and conditions &  privacy policy!", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.chkTerms).performClick();
        // All fields pass, but the server answers with an invalid-code error and the form stays
        // open.
        register.performClick();
        assertEquals(RegistrationActivity.class, runner.follow(3000).getClass());
        assertEquals("Invalid confirmation code", ShadowToast.getTextOfLatestToast());
        runner.stop(); // the back end can't be reached
        // The same request with the back end down yields the generic server-error toast.
        register.performClick();
        runner.idle(2000);
        assertEquals(app.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.btnGoBack).performClick();
        assertEquals(HomeActivity.class, runner.follow(500).getClass());

        // The form's views can still be read after going home, so the terms link is taken from the
        // same form.
        TextView terms = (TextView) form.findViewById(R.id.txvTerms);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        // runner.open launches the recorded intent so that the address loaded in its web view can
        // be checked.
        Activity page = runner.open(shadowOf(form).getNextStartedActivity());
        assertEquals("http://web.portal.example/offer-terms.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void registeredUserWhoseTokenWasNotSentSendsItThenReachesTheDashboard() throws Exception {
        // A registered user whose token is then marked as not yet sent.
        runner.registeredUser();
        AppPreferences.setFcmIdUpdated(app, false);
        // onTokenRefresh is called directly on a service built by Robolectric, as the platform
        // would call it after issuing a token.
        Robolectric.buildService(FireBaseGetRegNoService.class).create().get().onTokenRefresh();
        runner.launch();
        // Once launch reaches the dashboard, the token must be marked as sent and stored as the
        // registration id.
        assertEquals(DashboardActivity.class, runner.follow(10000).getClass());
        assertTrue(AppPreferences.isFcmIdUpdated(app));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), AppPreferences.getRegistrationId(app));
    }

    @Test
    public void deniedStorageSaysWhyAndGoesOn() throws Exception {
        Activity splash = runner.launch();
        // The permissions the splash asked for are read back so the answer matches that request.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        ReflectionHelpers.setField(splash, "mHasCurrentPermissionsRequest", false); // the user has answered
        // The result is delivered by hand with one denied grant; the splash must explain and then
        // move on to the home screen.
        splash.onRequestPermissionsResult(1002, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Cannot use this feature without requested permission", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineFormSaysSorryAndCloses() throws Exception {
        AppPreferences.setCountryInfo(app, "CountryId=1&CountryCode=91");
        // Marks the app offline before the form opens, so its network check fails at once.
        AppRunner.offline(app, true);
        Activity form = runner.open(new Intent(app, RegistrationActivity.class));
        assertEquals("Sorry", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // Accepting the Sorry dialog finishes the form.
        assertTrue(form.isFinishing());
    }
}

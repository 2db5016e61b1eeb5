/*
 * Tests the My account pager against the stub back end: rewards with payment requests, cash to
 * points, and missing cash-back tickets. It also tests the vendor-mode point transfer and
 * buy-point screens. Checks read dialogs, toasts, the screen's visible text and, through direct
 * login posts, the point balances the server keeps. Helpers open a screen and then let the runner
 * idle so that answers arrive before the asserts.
 */
package com.garterex.mycity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Spinner;

import com.garterex.mycity.AppRunner;
import com.garterex.mycity.R;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.util.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** J50 to J52: My account (cash-back rewards, payment requests, cash to points, missing cash-back tickets). */
@RunWith(RobolectricTestRunner.class)
public class AccountPointsJobsTest {

    private final AppRunner runner = new AppRunner();
    /**
     * This is set by myAccount or vendorOption, and each helper reading it needs one of them
     * first.
     */
    private DashboardActivity d;

    @After
    public void stop() throws Exception {
        runner.stop();
    }

    /** The Dashboard of a registered user (Asha, or another stub user by number), opened on My account. */
    private void myAccount(String user) throws Exception {
        // No extra idle is passed, because the drawer step below waits for My account's own
        // requests.
        d = runner.dashboard(user, 0);
        ShopSteps.drawer(d, R.id.myAccount);
        runner.idle(2000);
    }

    private void tab(int position) throws Exception {
        ((ViewPager) d.findViewById(R.id.viewpager_my_account)).setCurrentItem(position);
        runner.idle(1500);
    }

    private static String dialog() {
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(a).getTitle() + " / " + shadowOf(a).getMessage();
    }

    private String screen() {
        // Joining with | turns a table row's cells into text such as "350.00|-|-|Cash|Pending".
        return String.join("|", runner.visibleText());
    }

    @Test
    public void rewardsShowTheCashBackAndAPaymentRequestLandsInThePaymentTable() throws Exception {
        myAccount("919876543210");
        String shown = screen();
        assertTrue(shown, shown.contains("Approved Reward: Rs.350.00") && shown.contains("02-Jan-2024|7500.00|600.00|Approved"));
        d.findViewById(R.id.request_button).performClick();
        // This confirms the payment dialog. The request it sends is answered during the following
        // idle.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runner.idle(1500);
        assertTrue(dialog(), dialog().startsWith("Congratulations!! / Payment requested successfully!!"));
        tab(1);
        d.findViewById(R.id.paymet_summary).performClick();
        runner.idle(2000);
        shown = screen();
        assertTrue(shown, shown.contains("350.00|-|-|Cash|Pending"));
    }

    @Test
    public void payableCashTurnsIntoPointsOnce() throws Exception {
        myAccount("919876543210");
        tab(1);
        d.findViewById(R.id.redeem_button).performClick();
        runner.idle(1500);
        assertEquals("Congratulations!! / Points redeemed successfully and added to your current point balance.", dialog());
        assertEquals("(Points: 4250)", DashboardActivity.pointsText.getText().toString());
        d.findViewById(R.id.redeem_button).performClick();
        runner.idle(1500);
        assertEquals("Some network error occurred.Please try again later.", ShadowToast.getTextOfLatestToast());
        // The failed second redemption leaves the stored points at the 4250 set by the first.
        assertEquals(4250, AppPreferences.getEarnPoints(d));
    }

    @Test
    public void withoutRewardsNeitherAPaymentNorARedemptionIsAsked() throws Exception {
        myAccount("919812345678");
        assertTrue(screen(), screen().contains("You haven't done any transaction yet."));
        // No idle follows the click, so the refusal comes from data already on screen, not from a
        // new server answer.
        d.findViewById(R.id.request_button).performClick();
        assertTrue(dialog(), dialog().startsWith("Sorry! Payment threshold not reached"));
        tab(1);
        d.findViewById(R.id.redeem_button).performClick();
        assertTrue(dialog(), dialog().startsWith("Sorry! No payable Reward available."));
    }

    @Test
    public void aMissingCashBackTicketIsCheckedFiledAndListed() throws Exception {
        myAccount("919876543210");
        tab(2);
        d.findViewById(R.id.add_ticket).performClick();
        runner.idle(1500);
        android.widget.RadioGroup appOrWeb = d.findViewById(R.id.app_web);
        appOrWeb.getChildAt(0).performClick(); // App: the app stores
        runner.idle(1500);
        assertTrue(screen(), screen().contains("App|Web|Choose store|Android app store|"));
        appOrWeb.getChildAt(1).performClick(); // Web, as at the start: the web stores
        runner.idle(1500);
        java.util.Calendar two = java.util.Calendar.getInstance();
        // Going back two days stays inside the date range the picker offers.
        two.add(java.util.Calendar.DAY_OF_MONTH, -2); // two days ago, within the nine days the picker offers
        String[] expected = {"Please select transaction date", "Please choose store", "Please enter transaction Id",
                "Please enter transaction amount", "Please enter transaction detail", "Request submitted successfully"};
        // Each submit must toast the first field still missing. The branch that matches then fills
        // that field, so the next submit gets past it, and the last one succeeds.
        for (String message : expected) {
            d.findViewById(R.id.card_view_submit).performClick();
            runner.idle(1500);
            assertEquals(message, ShadowToast.getTextOfLatestToast());
            if (message.contains("date")) pickDate(two);
            // Index 1 skips the "Choose store" entry at position 0.
            if (message.contains("store")) ((Spinner) d.findViewById(R.id.spinner_store)).setSelection(1);
            if (message.contains("Id")) ((EditText) d.findViewById(R.id.transaction_id)).setText("ORD-77");
            if (message.contains("amount")) ((EditText) d.findViewById(R.id.transaction_amount)).setText("1999");
            if (message.contains("detail")) ((EditText) d.findViewById(R.id.transaction_detail)).setText("Shoes");
        }
        // Switching away and back reloads the ticket list with the new request.
        tab(0);
        tab(2);
        String shown = screen();
        // The list shows dates as a two-digit day, a three-letter English month and a four-digit
        // year.
        String day = new java.text.SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.ENGLISH).format(two.getTime());
        assertTrue(shown, shown.contains(day + "|StyleHub|1999|Open"));
    }

    /** Taps the date field and picks the day in the date picker it opens. */
    private void pickDate(java.util.Calendar day) throws Exception {
        d.findViewById(R.id.transaction_date).performClick();
        runner.idle(500);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based like updateDate's month, so it passes unchanged.
        picker.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runner.idle(500);
    }

    /** Home, Vendor area (the user is in vendor mode), Asha Stores, then the option (Point transfer or Buy point). */
    private void vendorOption(int option) throws Exception {
        runner.registeredUser();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // registeredUser sets user mode, so vendor mode has to be written after it.
        AppPreferences.setUserMode(app, app.getString(R.string.mode_vendor));
        d = runner.dashboard();
        runner.runServices();
        runner.idle(1000);
        d.findViewById(R.id.txvVendorArea).performClick();
        runner.idle(1500);
        android.widget.ListView vendors = d.findViewById(R.id.listVendors);
        // A real row view is built for position 0, the first vendor, so the item listener gets a
        // view.
        vendors.performItemClick(vendors.getAdapter().getView(0, null, vendors), 0, 0);
        runner.idle(1000);
        d.findViewById(option).performClick();
        runner.idle(1000);
    }

    /** A plain request to the back end, as the app sends its own: the balance the server keeps for a user. */
    private static String serverPoints(String user) throws Exception {
        // This pulls the digits out of "epoints":"N": an answer holding "epoints":"350" yields
        // 350. Without a match, the whole answer comes back unchanged.
        return AppRunner.post("{\"reqtype\":\"login\",\"service\":\"epoints\",\"userid\":\"" + user + "\"}").replaceAll(".*\"epoints\":\"(\\d+)\".*", "$1");
    }

    private SensorManager sensors;

    /** Fills the transfer form, holds Send (or not) and shakes the phone: a strong accelerometer reading. */
    private void transfer(String mobile, String points, boolean take, boolean holdSend) throws Exception {
        ((android.support.v7.widget.SwitchCompat) d.findViewById(R.id.switchGiveTake)).setChecked(take);
        ((EditText) d.findViewById(R.id.edtMobNo)).setText(mobile);
        ((EditText) d.findViewById(R.id.edtPoints)).setText(points);
        // A down event with no up keeps Send pressed while the shake arrives.
        if (holdSend) d.findViewById(R.id.txvSend).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // 30 m/s² on x is far above gravity, so the screen takes it as a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {30, 0, 0}).build());
        runner.idle(1500);
    }

    private void pointTransfer() throws Exception {
        sensors = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer must exist before the screen opens, so the screen can register for it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        vendorOption(R.id.txvPointTransfer);
    }

    @Test
    public void holdingSendAndShakingGivesOrTakesPoints() throws Exception {
        pointTransfer();
        transfer("9812345678", "50", false, true);
        assertEquals("Points Transfered Successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) d.findViewById(R.id.edtPoints)).getText().toString());
        // Giving 50 moves the other user's balance up by 50 and the user's own down, to 350 and
        // 1200.
        assertEquals("350 1200", serverPoints("919812345678") + " " + serverPoints("919876543210"));
        Thread.sleep(600); // the detector takes one shake in 500 ms
        transfer("9812345678", "20", true, true);
        // Taking 20 reverses part of that: 350 minus 20 gives 330, and 1200 plus 20 gives 1220.
        assertEquals("330 1220", serverPoints("919812345678") + " " + serverPoints("919876543210"));
        assertEquals("(Points: 1250)", DashboardActivity.pointsText.getText().toString());
    }

    @Test
    public void aTransferNeedsSendHeldBothFieldsAndAKnownNumber() throws Exception {
        pointTransfer();
        // Each case gives the mobile number, the points, whether Send is held, and the toast
        // expected, where null means none.
        String[][] cases = {{"9812345678", "50", "false", null}, {"", "50", "true", "Please enter opponent's mobile number"},
                {"9812345678", "", "true", "Please enter points to tranfer"}, {"9000000000", "50", "true", "Points Transfer failed"}};
        for (String[] c : cases) {
            // Resetting the toasts lets a null in the current case mean that no toast was shown.
            ShadowToast.reset();
            Thread.sleep(600);
            transfer(c[0], c[1], false, Boolean.parseBoolean(c[2]));
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // The other user's balance is still 300, so none of these cases moved points.
        assertEquals("300", serverPoints("919812345678"));
    }

    @Test
    public void buyingPointsSendsTheTypedAmountAsARequest() throws Exception {
        vendorOption(R.id.txvBuyPoint);
        assertTrue(screen(), screen().contains("Asha Stores"));
        // An empty field is refused on the device, 0 is refused by the server, and 500 is
        // accepted.
        String[][] cases = {{"", "Please enter points!"}, {"0", "Failed to request server"},
                {"500", "Thanks our consecutive will contact you soon!"}};
        for (String[] c : cases) {
            ((EditText) d.findViewById(R.id.edtPoints)).setText(c[0]);
            d.findViewById(R.id.txvBuy).performClick();
            runner.idle(1500);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // After the accepted request the points field is cleared.
        assertEquals("", ((EditText) d.findViewById(R.id.edtPoints)).getText().toString());
    }
}

/*
 * Runs the registered user's Dashboard through settings, the profile form, the location picker,
 * the status screen and account deletion against the stub back end. Each step is checked through
 * toasts, the drawer header, stored preferences, local database tables and, through direct posts,
 * the server's own data. Every interaction is followed by runner idle time so that server answers
 * arrive before the asserts. The After method stops the stub server, so the next test's Dashboard
 * starts a fresh one.
 */
package com.garterex.mycity.jobs;

import static com.garterex.mycity.AppRunner.post;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.garterex.mycity.AppRunner;
import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.activity.SplashActivity;
import com.garterex.mycity.util.AppPreferences;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings (J69, J71), profile (J70), location (J72), vendor status (J73) and local data deletion (J74). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own runner and its own
     * Dashboard.
     */
    private final AppRunner runner = new AppRunner();
    /**
     * This is set only by dashboard(), so every helper below needs that call first.
     */
    private DashboardActivity dashboard;

    @After
    public void stop() throws Exception {
        runner.stop();
    }

    /** The registered user's Dashboard, with the country, state and city lists that sign-up (J01, J03) cached. */
    private DashboardActivity dashboard() throws Exception {
        return dashboard = ShopSteps.dashboard(runner, R.string.mode_user);
    }

    private void drawer(int item) throws Exception {
        ShopSteps.drawer(dashboard, item);
        // 500 ms of app time lets the fragment change finish before the screen is read.
        runner.idle(500);
    }

    private void click(int id) throws Exception {
        dashboard.findViewById(id).performClick();
        // Clicks here may send a request. 2000 ms lets its answer and toast arrive before the
        // caller asserts.
        runner.idle(2000);
    }

    private String city() {
        NavigationView drawer = dashboard.findViewById(R.id.navigation_view);
        // The header shows "City, State", which the tests compare as a whole.
        return ((TextView) drawer.getHeaderView(0).findViewById(R.id.txvCity)).getText().toString();
    }

    @Test
    public void settingsListTheirEntriesAndTheSwitchTurnsHomeIntoTheVendorArea() throws Exception {
        dashboard();
        // In user mode the free business listing is shown. After the switch it must give way to
        // the vendor area.
        assertTrue(dashboard.findViewById(R.id.txvFreeBusinessListing).isShown());
        drawer(R.id.settings);
        assertTrue(runner.visibleText().containsAll(java.util.List.of("Profile", "Notification", "Status", "Clear chat",
                "Delete account", "About us")));
        click(R.id.switchMode);
        assertEquals("You are registered as a vendor now !", ShadowToast.getTextOfLatestToast());
        drawer(R.id.home);
        assertTrue(dashboard.findViewById(R.id.txvVendorArea).isShown());
        assertFalse(dashboard.findViewById(R.id.txvFreeBusinessListing).isShown());
    }

    @Test
    public void profileSaveSendsTheFormAndStoresTheNewCity() throws Exception {
        dashboard();
        drawer(R.id.settings);
        click(R.id.txvProfile);
        ((EditText) dashboard.findViewById(R.id.edtFirstName)).setText("Asha Maria");
        ((Spinner) dashboard.findViewById(R.id.spinnerCity)).setSelection(1);
        // This idle lets the selection listener store the choice before Save reads the form.
        runner.idle(300);
        click(R.id.txvSave);
        runner.follow(3000);
        assertEquals("Account updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Margao, Goa", city());
        // Preferences are stored as key=value pairs joined by &, so startsWith and endsWith check
        // only the changed part.
        assertTrue(AppPreferences.getPersonalInfo(dashboard).startsWith("firstName=Asha Maria&"));
        assertTrue(AppPreferences.getCityStateInfo(dashboard).endsWith("cityName=Margao&cityId=14"));
    }

    @Test
    public void profileIsNotSentWithoutAFirstNameAndNotStoredUnlessTheServerKnowsTheAccount() throws Exception {
        dashboard();
        drawer(R.id.settings);
        click(R.id.txvProfile);
        ((EditText) dashboard.findViewById(R.id.edtFirstName)).setText(" ");
        click(R.id.txvSave);
        runner.follow(2000);
        assertNull(ShadowToast.getTextOfLatestToast());
        ((EditText) dashboard.findViewById(R.id.edtFirstName)).setText("Ravi");
        // The server doesn't know this number. The failure toast and the unchanged stored first
        // name show that preferences are written only after a successful answer.
        AppPreferences.setPhoneNumber(dashboard, "919800000001");
        click(R.id.txvSave);
        runner.follow(2000);
        assertEquals("Failed to updat acccount", ShadowToast.getTextOfLatestToast());
        assertTrue(AppPreferences.getPersonalInfo(dashboard).startsWith("firstName=Asha&"));
    }

    @Test
    public void locationChangeStoresTheCityAndShowsItInTheHeader() throws Exception {
        dashboard();
        click(R.id.imgLocation);
        ((Spinner) dashboard.findViewById(R.id.spinnerState)).setSelection(1);
        runner.idle(300);
        click(R.id.txvSave);
        assertEquals("Location update successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Bengaluru, Karnataka", city());
        assertTrue(AppPreferences.getCityStateInfo(dashboard).endsWith("cityId=21"));

        // the Dashboard's own requests now go to the new city: a profile picture is stored there
        shadowOf(dashboard.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dashboard.findViewById(R.id.imgProfile).performClick();
        Intent pick = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        File photo = new File(dashboard.getCacheDir(), "me.jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // This answers the picker's request with a file URI, as a gallery would.
        shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        runner.idle(2000);
        String pic = AppPreferences.getProfilePic(dashboard);
        // The stored picture address must start with the host used for the new city, so the upload
        // went there.
        assertTrue(pic, pic.startsWith("https://D21.townportal.example/"));
    }

    @Test
    public void aFailedRefreshKeepsTheProfilesListsForSave() throws Exception {
        dashboard();
        drawer(R.id.settings);
        click(R.id.txvProfile);
        // The server is stopped while the profile screen is open, so Refresh fails.
        runner.stop(); // the back end can't be reached
        click(R.id.txvRefresh);
        assertEquals(dashboard.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        runner.startServer();
        // Save still succeeds after the restart, so the lists loaded before the failed refresh are
        // kept.
        click(R.id.txvSave);
        runner.follow(3000);
        assertEquals("Account updated successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationChangeWithoutCachedListsLoadsThemAndShowsTheUsersCity() throws Exception {
        dashboard();
        // Emptying the cached country list forces the location screen to load the lists from the
        // server.
        AppPreferences.setCountryJson(dashboard, "");
        click(R.id.imgLocation);
        assertEquals("Panaji", ((Spinner) dashboard.findViewById(R.id.spinnerCity)).getSelectedItem());
    }

    @Test
    public void statusUpdateReachesTheServer() throws Exception {
        dashboard();
        drawer(R.id.settings);
        click(R.id.txvStatus);
        RadioGroup group = dashboard.findViewById(R.id.rdGrpStatus);
        // The first status is checked to begin with. Choosing the second and reopening the screen
        // must show "Busy", read back from the server.
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
        ((RadioButton) group.getChildAt(1)).setChecked(true);
        click(R.id.txvUpdate);
        assertEquals("Status updated Successfully", ShadowToast.getTextOfLatestToast());
        drawer(R.id.settings);
        click(R.id.txvStatus);
        group = dashboard.findViewById(R.id.rdGrpStatus);
        assertEquals("Busy", ((RadioButton) dashboard.findViewById(group.getCheckedRadioButtonId())).getText());
    }

    @Test
    public void aStatusAnswerAfterSettingsClosedIsDropped() throws Exception {
        dashboard();
        drawer(R.id.settings);
        // There is no idle after the click, so the status request is still in flight.
        dashboard.findViewById(R.id.txvStatus).performClick();
        dashboard.getSupportFragmentManager().popBackStackImmediate(); // Settings closes before the answer
        runner.idle(2000);
        // The late answer must not bring the status screen back into the frame.
        assertFalse(dashboard.getSupportFragmentManager().findFragmentById(R.id.frameFragment)
                instanceof com.garterex.mycity.ui.fragment.StatusChangeFragment);
    }

    @Test
    public void sharingTheLocationNeedsLocationOnAndSendsTheLastFix() throws Exception {
        dashboard();
        android.location.LocationManager locations = (android.location.LocationManager) dashboard.getSystemService(android.content.Context.LOCATION_SERVICE);
        // With location services off, Update neither sends nor toasts; it opens a dialog instead.
        shadowOf(locations).setLocationEnabled(false);
        drawer(R.id.settings);
        click(R.id.txvStatus);
        ((CheckBox) dashboard.findViewById(R.id.chkLocation)).setChecked(true);
        click(R.id.txvUpdate);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNotNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setLocationEnabled(true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(15.5);
        fix.setLongitude(73.75);
        fix.setTime(System.currentTimeMillis());
        // This fix is the last known GPS location the app reads on the next Update.
        shadowOf(locations).simulateLocation(fix);
        click(R.id.txvUpdate);
        assertEquals("Status updated Successfully", ShadowToast.getTextOfLatestToast());
        // The server's vendor record stores the fix as "latitude,longitude".
        assertTrue(post("{\"reqtype\":\"vendor_list\",\"cityid\":\"12\",\"searchstring\":\"Asha Stores\",\"userid\":\"919876543210\"}")
                .contains("\"location\":\"15.5,73.75\""));
    }

    @Test
    public void severalBusinessesListTheirStatusesFirst() throws Exception {
        dashboard();
        // A second business, added straight on the server, makes the status screen list the
        // businesses instead of opening the form.
        post("{\"reqtype\":\"addvendor\",\"action\":\"add\",\"catid\":\"6\",\"vendornm\":\"Asha Cafe\",\"address\":\"1 Beach Road\","
                + "\"contactperson\":\"Asha\",\"cityid\":\"12\",\"userid\":\"919876543210\"}");
        drawer(R.id.settings);
        click(R.id.txvStatus);
        android.widget.ListView statuses = dashboard.findViewById(R.id.listStatus);
        assertEquals(2, statuses.getAdapter().getCount());
        assertTrue(runner.visibleText().contains("Asha Cafe"));
        // Tapping row 1 opens the status form for that business.
        statuses.performItemClick(null, 1, 0);
        runner.idle(500);
        assertTrue(dashboard.findViewById(R.id.rdGrpStatus).isShown());
    }

    @Test
    public void deleteEmptiesTheLocalTablesAndRestartsAtTheSplash() throws Exception {
        dashboard();
        android.database.sqlite.SQLiteDatabase db = MyCityApplication.getDatabaseHelper(dashboard).getWritableDatabase();
        db.execSQL("insert into vendor_list_table(vendor_list_vendor_id, vendor_list_vendor_name, vendor_list_vendor_icon) values ('88', 'Asha Stores', '')");
        db.execSQL("insert into product_cart_table(cart_product_id, cart_product_quantity) values ('201', 1)");
        drawer(R.id.settings);
        // No idle follows the click, so the deletion and the start of the splash happen
        // synchronously within it.
        dashboard.findViewById(R.id.txvDelete).performClick();
        Intent next = shadowOf(dashboard).peekNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP closes the screens above the splash in the back stack.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        db = MyCityApplication.getDatabaseHelper(dashboard).getReadableDatabase();
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db, "vendor_list_table")
                + android.database.DatabaseUtils.queryNumEntries(db, "product_cart_table"));
        // The first follow opens the splash. The second must reach the Dashboard, so the stored
        // registration survives the deletion.
        runner.follow(3000);
        assertEquals(DashboardActivity.class, runner.follow(10000).getClass());
    }
}

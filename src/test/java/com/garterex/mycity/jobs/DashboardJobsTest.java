/*
 * Checks what a registered user reaches from the Dashboard: first-run slides, the version offer,
 * home banners, drawer items, info pages, the profile picture, incoming links, and the toolbar and
 * home cards. Most tests open the Dashboard with dashboard() and read the fragment in
 * R.id.frameFragment through shown(). drawer() clears earlier started activities before tapping an
 * item, so started() reads only what that item launched. versionOffer instead runs a second
 * AppRunner against a temporary copy of the stub server's data, named by the stub.dir system
 * property, which stop() clears after each test.
 */
package com.garterex.mycity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garterex.mycity.AppRunner;
import com.garterex.mycity.R;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.activity.MyWb;
import com.garterex.mycity.ui.fragment.CityDirectoryFragment;
import com.garterex.mycity.ui.fragment.ClassifiedCategoryFragment;
import com.garterex.mycity.ui.fragment.EarnOptionsFragment;
import com.garterex.mycity.ui.fragment.HomeDashboardFragment;
import com.garterex.mycity.ui.fragment.HowItWorksFragment;
import com.garterex.mycity.ui.fragment.LocationChangeFragment;
import com.garterex.mycity.ui.fragment.MyAccountFragment;
import com.garterex.mycity.ui.fragment.NotificationSendersFragment;
import com.garterex.mycity.ui.fragment.PartnerWithUsFragment;
import com.garterex.mycity.ui.fragment.ProductDetailFragment;
import com.garterex.mycity.ui.fragment.RedeemPointsFragment;
import com.garterex.mycity.ui.fragment.ShoppingCatalogFragment2;
import com.garterex.mycity.ui.fragment.WebViewFragment;
import com.garterex.mycity.util.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J06 to J14: the Dashboard of a registered user. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {

    private final AppRunner runner = new AppRunner();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by dashboard(), and replaced by tests that open a new Dashboard through versionOffer,
     * openLink or runner.open.
     */
    private DashboardActivity dashboard;

    @After
    public void stop() throws Exception {
        System.clearProperty("stub.dir");
        runner.stop();
    }

    private DashboardActivity dashboard() throws Exception {
        dashboard = ShopSteps.dashboard(runner);
        // The extra idle gives the Dashboard's starting requests and dialogs time to appear.
        runner.idle(1500);
        return dashboard;
    }

    private Fragment shown() throws Exception {
        // Idling first gives queued work, such as a fragment transaction, time to run before the
        // container is read.
        runner.idle(300);
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.frameFragment);
    }

    private Fragment drawer(int item) throws Exception {
        // Clearing first means started() returns only the activity this drawer tap launched.
        shadowOf(dashboard).clearNextStartedActivities();
        ShopSteps.drawer(dashboard, item);
        return shown();
    }

    private Intent started() {
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        // Shared or mailed intents may come wrapped in a chooser; the wrapped EXTRA_INTENT is
        // returned so callers see the real target.
        return Intent.ACTION_CHOOSER.equals(next.getAction()) ? (Intent) next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
    }

    @Test
    public void firstRunShowsTheSlidesThenAsksForAutoStartOnceOnly() throws Exception {
        // A manufacturer name is set for this test; the alert checked later is the auto-start
        // question named in the test.
        ShadowBuild.setManufacturer("Xiaomi");
        dashboard();
        Dialog slides = null;
        // The slides dialog is found among all shown dialogs by its pager; if several matched, the
        // last one would be kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.HowItworksViewPager) != null) slides = d;
        ViewPager pager = (ViewPager) slides.findViewById(R.id.HowItworksViewPager);
        assertEquals(6, pager.getAdapter().getCount());
        runner.idle(10100);
        // After about ten seconds of idle time the slides have advanced exactly one page.
        assertEquals(1, pager.getCurrentItem());
        slides.findViewById(R.id.txvskip).performClick();
        assertFalse(slides.isShowing());
        assertEquals("Alert", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        // Skipping the slides clears the first-run flag, so the question is asked once only.
        assertFalse(AppPreferences.isFirstTime(app));
    }

    /** The Dashboard against a stub back end whose starting data reports this app version and force flag. */
    private DialogFragment versionOffer(String version, String force) throws Exception {
        // Only data.json and stubs.p12 are copied into a new temp folder, so the real stub files
        // stay untouched.
        File dir = Files.createTempDirectory("stub").toFile();
        for (String f : new String[] {"data.json", "stubs.p12"}) {
            Files.copy(new File("stubs/server", f).toPath(), new File(dir, f).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File data = new File(dir, "data.json");
        // The regex replaces the first "version" object up to its first closing brace, so it only
        // works while that object is flat. For example, {"version": "1", ...} becomes {"version":
        // "24", "forceupdate": "Y"}.
        Files.write(data.toPath(), new String(Files.readAllBytes(data.toPath()), "UTF-8")
                .replaceFirst("\"version\": \\{[^}]*\\}", "\"version\": {\"version\": \"" + version + "\", \"forceupdate\": \"" + force + "\"}")
                .getBytes("UTF-8"));
        // The new runner's stub back end reads its data from this folder; stop() clears the
        // property again.
        System.setProperty("stub.dir", dir.getPath());
        AppRunner newer = new AppRunner();
        try {
            newer.launch();
            dashboard = (DashboardActivity) newer.follow(10000);
            newer.idle(1500);
            return (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("version_dialog");
        } finally {
            // finally stops this second runner even if a step fails. The dialog is read by the
            // caller after that.
            newer.stop();
        }
    }

    @Test
    public void versionCheckOffersOnlyANewerVersionAndAForcedOneCannotBeRefused() throws Exception {
        dashboard(); // the server reports version 1, the app is version 23
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("version_dialog"));
        // The default runner is stopped before versionOffer starts its own.
        runner.stop();
        assertEquals(View.VISIBLE, versionOffer("24", "N").getView().findViewById(R.id.txvNo).getVisibility());
        DialogFragment update = versionOffer("24", "Y");
        assertEquals(View.GONE, update.getView().findViewById(R.id.txvNo).getVisibility());
        // With force "Y" the No button is hidden and the dialog can't be cancelled, so Yes is the
        // only way out.
        assertFalse(update.isCancelable());
        update.getView().findViewById(R.id.txvYes).performClick();
        // Yes opens the store listing for the app's own package.
        assertEquals("market://details?id=com.garterex.mycity", shadowOf(dashboard).getNextStartedActivity().getDataString());
    }

    @Test
    public void homeBannersComeFromTheServerAndOpenTheirLinks() throws Exception {
        dashboard();
        ViewPager banners = (ViewPager) shown().getView().findViewById(R.id.viewPager);
        assertEquals(4, banners.getAdapter().getCount());
        ((View) banners.getAdapter().instantiateItem(banners, 3)).findViewById(R.id.imgBanner).performClick();
        Intent web = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MyWb.class.getName(), web.getComponent().getClassName());
        assertEquals("http://web.portal.example/offer-terms.html", web.getStringExtra("extra_web_url"));

        ((View) banners.getAdapter().instantiateItem(banners, 0)).findViewById(R.id.imgBanner).performClick();
        runner.idle(1500);
        Fragment detail = shown();
        assertTrue(detail instanceof ProductDetailFragment);
        // The joined text is passed as the assertion message, so a failure shows everything that
        // was visible.
        String text = String.join("\n", runner.visibleText());
        assertTrue(text, text.contains("Basmati Rice 5 kg"));

        // Going home again gives a fresh banner pager for the third check.
        drawer(R.id.home);
        banners = (ViewPager) shown().getView().findViewById(R.id.viewPager);
        ((View) banners.getAdapter().instantiateItem(banners, 1)).findViewById(R.id.imgBanner).performClick();
        runner.idle(1500);
        assertTrue(shown() instanceof ShoppingCatalogFragment2);
    }

    @Test
    public void drawerHelplineFeedbackRateAndShare() throws Exception {
        dashboard();
        drawer(R.id.helpline_no);
        assertEquals("tel:1800 555 0100", started().getDataString());
        drawer(R.id.feedback);
        // The mailto address is decoded so the subject can be matched as plain text.
        String mail = Uri.decode(started().getDataString());
        assertTrue(mail, mail.startsWith("mailto:info@townportal.example") && mail.contains("AshaRaoMs:919876543210"));
        drawer(R.id.rateApp);
        assertEquals("market://details?id=com.garterex.mycity", started().getDataString());
        drawer(R.id.shareApp);
        // The shared text ends with a referral code equal to the user's phone number.
        assertTrue(started().getStringExtra(Intent.EXTRA_TEXT).endsWith("Referral Code: 919876543210"));

        drawer(R.id.terms);
        ((DrawerLayout) dashboard.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
        // With the drawer open, Back only closes the drawer and leaves the terms page showing.
        dashboard.onBackPressed();
        assertTrue(shown() instanceof WebViewFragment);
        assertTrue(drawer(R.id.home) instanceof HomeDashboardFragment);
        // Home from the drawer leaves an empty back stack.
        assertEquals(0, dashboard.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void infoPagesOpenTheirAddresses() throws Exception {
        dashboard();
        Fragment help = drawer(R.id.help);
        assertTrue(help instanceof WebViewFragment);
        // This fragment's root view is the WebView itself, so it can be cast directly.
        assertEquals("http://web.townportal.example/faqpeople.htm",
                shadowOf((WebView) help.getView()).getLastLoadedUrl());
        drawer(R.id.home);
        shown().getView().findViewById(R.id.txvAboutUs).performClick();
        // About Us on the home screen also loads in a WebView fragment.
        assertEquals("http://D12.citydesk.example/android/information.aspx?cityId=12",
                shadowOf((WebView) shown().getView()).getLastLoadedUrl());
    }

    @Test
    public void howItWorksTurnsItsSlidesAndPartnerWithUsMailsTheUser() throws Exception {
        dashboard();
        Fragment how = drawer(R.id.howitworks);
        assertTrue(how instanceof HowItWorksFragment);
        ViewPager pager = (ViewPager) how.getView().findViewById(R.id.HowItworksViewPager);
        assertEquals(6, pager.getAdapter().getCount());
        runner.idle(5100);
        // After about five seconds of idle time this pager has advanced one page.
        assertEquals(1, pager.getCurrentItem());

        Fragment partner = drawer(R.id.partnerwithus);
        assertTrue(partner instanceof PartnerWithUsFragment);
        TextView text = (TextView) partner.getView().findViewById(R.id.txtpartnerwithus);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        String mail = Uri.decode(started().getDataString());
        // Both partner addresses get one mail whose subject carries the user's tag.
        assertEquals("mailto:partners@mail.example,contact@mail.example?subject=AshaRaoMs:919876543210", mail);
    }

    @Test
    public void profilePictureFromTheFileExplorerIsUploadedAndKept() throws Exception {
        dashboard();
        // Storage permissions are granted first, so the tap goes straight to the file explorer.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dashboard.findViewById(R.id.imgProfile).performClick();
        Intent pick = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals("com.garterex.mycity.filemanager.FileExplorerActivity", pick.getComponent().getClassName());
        File photo = new File(app.getCacheDir(), "me.jpg");
        // Four bytes: only the JPEG start and end markers, enough for a file with a .jpg name.
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        shadowOf(dashboard).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent());
        // A result with no data Uri is refused with a toast.
        assertEquals("Image not supported", ShadowToast.getTextOfLatestToast());
        shadowOf(dashboard).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        runner.idle(2000);
        String pic = AppPreferences.getProfilePic(app);
        // After the upload, the stored profile picture is a server address ending in .jpg.
        assertTrue(pic, pic.startsWith("https://D12.townportal.example/") && pic.endsWith(".jpg"));

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // A camera feature and permission make the picker dialog's camera choice usable.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        dashboard.findViewById(R.id.imgProfile).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rdBtnCamera).performClick();
        runner.idle(1000);
        Intent camera = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture result is written where the test expects the app to look: a 40 by 20 JPEG at
        // Pic.jpg on external storage.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "Pic.jpg"))) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, so the app has to read the picture from the file.
        shadowOf(dashboard).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        runner.idle(2000);
        // After the camera path, the stored picture ends in home_wallpaper.jpg.
        assertTrue(AppPreferences.getProfilePic(app).endsWith("home_wallpaper.jpg"));
    }

    /** A link the app shares, opened as Android opens it: an implicit VIEW intent, resolved through the manifest. */
    private DashboardActivity openLink(String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the intent through the package manager checks that the manifest routes this
        // link to the app.
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        // The intent is made explicit so runner.open starts the activity the manifest chose.
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        DashboardActivity opened = (DashboardActivity) runner.open(view);
        runner.idle(1500);
        return opened;
    }

    @Test
    public void linksAndNotificationsOpenTheirScreens() throws Exception {
        dashboard();
        dashboard = openLink("http://www.shopservices.example/product?id=201");
        assertTrue(shown() instanceof ProductDetailFragment);
        dashboard = openLink("http://www.localhub.example/vendor?id=88");
        assertTrue(shown() instanceof ShoppingCatalogFragment2);
        // The same extra that the notification's tap intent carries opens the message senders.
        dashboard = (DashboardActivity) runner.open(new Intent(app, DashboardActivity.class).putExtra("extra_is_notification", true));
        assertTrue(shown() instanceof NotificationSendersFragment);
        dashboard = openLink("http://www.townportal.example/message?sendor_id=88");
        assertTrue(shown() instanceof NotificationSendersFragment);
    }

    @Test
    public void toolbarHeaderAndHomeCardsOpenTheirScreens() throws Exception {
        dashboard();
        // The cart icon is hidden on the Dashboard.
        assertEquals(View.GONE, dashboard.findViewById(R.id.rltCart).getVisibility());
        int[] views = {R.id.imgLocation, R.id.imgMyAccount, R.id.rltMessage, R.id.txvRedeemPoints, R.id.txvEarnPoints};
        Class<?>[] screens = {LocationChangeFragment.class, MyAccountFragment.class, NotificationSendersFragment.class,
                RedeemPointsFragment.class, EarnOptionsFragment.class};
        // views and screens are parallel arrays: tapping views[i] must show screens[i]. The taps
        // run one after another without going home in between.
        for (int i = 0; i < views.length; i++) {
            dashboard.findViewById(views[i]).performClick();
            assertEquals(screens[i], shown().getClass());
        }
        int[] cards = {R.id.txvCityDirectory, R.id.txvClassified, R.id.txvMessageInbox};
        Class<?>[] cardScreens = {CityDirectoryFragment.class, ClassifiedCategoryFragment.class, NotificationSendersFragment.class};
        for (int i = 0; i < cards.length; i++) {
            // Each card is tapped on a fresh home screen, because drawer(R.id.home) returns the
            // home fragment.
            drawer(R.id.home).getView().findViewById(cards[i]).performClick();
            assertEquals(cardScreens[i], shown().getClass());
        }
        View home = drawer(R.id.home).getView();
        home.findViewById(R.id.txvEarnRedeem).performClick();
        // Earn and Redeem doesn't change screens; it shows a sub-layout on the home fragment.
        assertEquals(View.VISIBLE, home.findViewById(R.id.sublayout_earnredeem).getVisibility());
    }
}

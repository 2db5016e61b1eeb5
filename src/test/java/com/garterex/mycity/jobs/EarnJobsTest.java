/*
 * Exercises the earn-points screens of the Dashboard under Robolectric: ads and their countdown or
 * playback, the no-ads contact form, the quiz page, referral sharing, partner stores and apps,
 * city deals and the QR scanner. Most tests start from dashboard() and walk the menus with tap,
 * which waits 1.5 s after each click. Helpers fake the device location or camera and hand the
 * results of screens the Dashboard started back to it, as Android would. Checks read the points
 * label, toasts, dialogs, started intents and the screen text joined by "|". Every award seen here
 * starts from a balance of 1250.
 */
package com.garterex.mycity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.garterex.mycity.AppRunner;
import com.garterex.mycity.R;
import com.garterex.mycity.system.db.tables.ProductCartStore;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.fragment.EarnPointFragment;
import com.garterex.mycity.ui.fragment.PaymentWebViewFragment;
import com.garterex.mycity.ui.fragment.QrScannerFragment;
import com.garterex.mycity.util.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** J36 to J42, J46 and J47: earning points (ads, quiz, referrals, partner stores and apps, city deals, QR codes). */
@RunWith(RobolectricTestRunner.class)
public class EarnJobsTest {

    /**
     * JUnit makes a new instance for every test, so each test has its own runner.
     */
    private final AppRunner runner = new AppRunner();
    private DashboardActivity d;

    @After
    public void stop() throws Exception {
        // Runs after every test, failed ones included.
        runner.stop();
    }

    /** The Dashboard of Asha (stub user 919876543210), with the balance the server reported. */
    private void dashboard() throws Exception {
        runner.registeredUser();
        open();
    }

    private void open() throws Exception {
        // Also called again after the city preference changes, so the new Dashboard reads the new
        // city; services run before the 1 s idle.
        d = runner.dashboard();
        runner.runServices();
        runner.idle(1000);
    }

    private void tap(int id) throws Exception {
        // The fixed 1.5 s idle after every click lets the next screen and any load finish before
        // the caller looks at views.
        d.findViewById(id).performClick();
        runner.idle(1500);
    }

    private String screen() {
        // Joining with "|" lets an assertion match a run of neighbouring texts in order, as in the
        // ads list check.
        return String.join("|", runner.visibleText());
    }

    private String points() {
        // Reads a static label on DashboardActivity whose text has the form "(Points: 1260)".
        return DashboardActivity.pointsText.getText().toString();
    }

    /** Home, Earn and redeem, View ads: the location the device reports, then the ads list. */
    private View adPage(int position) throws Exception {
        LocationManager locations = (LocationManager) d.getSystemService(Context.LOCATION_SERVICE);
        // The provider must be enabled before the menu taps, so the simulated fix below reaches
        // the ads screen.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tap(R.id.txvEarnRedeem);
        tap(R.id.viewAd_earn_sub);
        runner.follow(500);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(15.49);
        here.setLongitude(73.82);
        // The ads load only after this fix arrives, and the 2 s idle gives them time to appear.
        shadowOf(locations).simulateLocation(here);
        runner.idle(2000);
        // Each ad page carries its position as its view tag, so findViewWithTag(position) returns
        // that page.
        return ((EarnPointFragment) d.getSupportFragmentManager().findFragmentById(R.id.frameFragment)).getView()
                .findViewWithTag(position);
    }

    /** Hands the result of a screen the Dashboard started for a result back to it, as Android does once it closes. */
    private void returnFrom(Activity opened) throws Exception {
        // The Dashboard becomes the runner's current activity again before its result arrives.
        runner.current = d;
        // The request is taken from the Dashboard's next started-for-result intent, and the code
        // and data come from the closing screen, so the Dashboard sees the same pairing it would
        // on a real device.
        shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, shadowOf(opened).getResultCode(),
                shadowOf(opened).getResultIntent());
        runner.idle(1500);
    }

    /** Opens the screen the Dashboard started, gives it millis, then presses Back there. */
    private void viewFor(long millis) throws Exception {
        Activity opened = runner.follow(1000);
        runner.idle(millis);
        // Back is pressed only after millis have passed, so millis decides whether the view lasted
        // to the end of the countdown.
        opened.onBackPressed();
        returnFrom(opened);
    }

    @Test
    public void anImageAdEarnsItsPointsOnlyWhenViewedToTheEndOfTheCountdown() throws Exception {
        dashboard();
        View ad = adPage(0);
        // The first page is the image ad worth 10 points plus a 5-point share offer, and the
        // second is the video ad.
        assertTrue(screen(), screen().contains("1/2|Daily Ad|Image|Watch to get points|Get|10|Share this Ad on facebook and earn 5 points|2/2|Daily Ad|Video"));
        ad.findViewById(R.id.imgDownloadPlayView).performClick();
        // A 2-second view ends before the countdown and earns nothing, so no toast exists yet in
        // this test.
        viewFor(2000);
        assertNull(ShadowToast.getTextOfLatestToast());
        ad.findViewById(R.id.imgDownloadPlayView).performClick();
        // An 8-second view outlasts the countdown: 1250 + 10 gives the 1260 shown below.
        viewFor(8000);
        assertEquals("You have earned 10 points.", ShadowToast.getTextOfLatestToast());
        assertEquals("(Points: 1260)", points());
    }

    @Test
    public void loadMoreWhereTheCityHasNoAdsLeavesNoCachedAdToOpen() throws Exception {
        dashboard();
        adPage(0); // Panaji's ads, now cached
        // Moving the stored city to one with no ads, then reopening, shows that the first city's
        // ads stay cached until Load more.
        AppPreferences.setCityStateInfo(RuntimeEnvironment.getApplication(), "stateName=Karnataka&stateId=8&cityName=Bengaluru&cityId=21");
        open();
        assertNotNull(adPage(0)); // the cached ads
        // Load more asks for a location again; the fix in the new city yields no ads, so the no-ad
        // text shows and the pager drops the cached pages, leaving a count of 0.
        tap(R.id.imgLoadMore);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.97);
        here.setLongitude(77.59);
        shadowOf((LocationManager) d.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        runner.idle(2000);
        assertTrue(d.findViewById(R.id.noAdTxv).isShown());
        assertEquals(0, ((android.support.v4.view.ViewPager) d.findViewById(R.id.earnPointViewpager)).getAdapter().getCount());
    }

    @Test
    public void aVideoAdIsDownloadedThenPlayedAndEarnsItsPointsWhenItEnds() throws Exception {
        dashboard();
        adPage(1);
        ((android.support.v4.view.ViewPager) d.findViewById(R.id.earnPointViewpager)).setCurrentItem(1);
        EarnPointFragment ads = (EarnPointFragment) d.getSupportFragmentManager().findFragmentById(R.id.frameFragment);
        ads.getView().findViewWithTag(1).findViewById(R.id.imgDownloadPlayView).performClick();
        assertEquals("Starting download...", ShadowToast.getTextOfLatestToast());
        // The download runs as a service, so runServices and a 3 s idle must pass before the
        // progress text hides and the same button plays.
        runner.runServices();
        runner.idle(3000);
        View ad = ads.getView().findViewWithTag(1);
        assertEquals(View.GONE, ad.findViewById(R.id.txvDwnldProgress).getVisibility());
        ad.findViewById(R.id.imgDownloadPlayView).performClick();
        Activity video = runner.follow(1000);
        // Calling the completion listener with a null player stands in for the end of playback,
        // which is what awards the points: 1250 + 15 = 1265.
        shadowOf((android.widget.VideoView) video.findViewById(R.id.video_player_view)).getOnCompletionListener().onCompletion(null);
        returnFrom(video);
        assertEquals("You have earned 15 points.", ShadowToast.getTextOfLatestToast());
        assertEquals("(Points: 1265)", points());
    }

    /** The item at position of a list, laid out as on the screen (also a section's row of stores inside another list). */
    private static View item(RecyclerView list, int position) {
        // Measuring and laying out on a fixed 1000 by 4000 area binds the view holders, because
        // findViewHolderForAdapterPosition returns null for an item that has never been laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void withoutAdsInTheCityTheContactFormChecksItsFieldsAndComposesAMail() throws Exception {
        runner.registeredUser();
        // The city is set before the first open, so the ads page finds none and offers the contact
        // form.
        AppPreferences.setCityStateInfo(RuntimeEnvironment.getApplication(), "stateName=Karnataka&stateId=8&cityName=Bengaluru&cityId=21");
        open();
        adPage(0);
        tap(R.id.noAdTxv);
        // Each row holds name, mobile and subject followed by the expected error; the nine-digit
        // number in row 3 fails the validity check instead of the blank check.
        String[][] fields = {{"", "", "", " Name cannot be blank"}, {"Asha", "", "", " Mobile No. cannot be blank"},
                {"Asha", "987654321", "", "Enter valid Mobile No."}, {"Asha", "9876543210", "", "Subject cannot be blank"}};
        // This array runs parallel to fields: the TextInputLayout whose error each row checks,
        // with the mobile layout used twice.
        int[] layouts = {R.id.tilName, R.id.tilMobNo, R.id.tilMobNo, R.id.tilSub};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) d.findViewById(R.id.edtName)).setText(fields[i][0]);
            ((EditText) d.findViewById(R.id.edtMobNo)).setText(fields[i][1]);
            ((EditText) d.findViewById(R.id.edtSub)).setText(fields[i][2]);
            tap(R.id.btnSubmit);
            assertEquals(fields[i][3], ((android.support.design.widget.TextInputLayout) d.findViewById(layouts[i])).getError());
        }
        ((EditText) d.findViewById(R.id.edtSub)).setText("Ads please");
        ((EditText) d.findViewById(R.id.edtComment)).setText("More ads in Bengaluru");
        tap(R.id.btnSubmit);
        Intent mail = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail URI is decoded before the compare, so the subject and body, with their newlines
        // and the user's number, are checked as plain text.
        assertEquals("mailto:info@portal.example?subject=Ads please\nAshaRaoMs:919876543210&body=Name: Asha\nMobile No.: 9876543210"
                + "\nComment: More ads in Bengaluru", android.net.Uri.decode(mail.getDataString()));
    }

    @Test
    public void theQuizOpensTheContestPageTheServerNames() throws Exception {
        dashboard();
        tap(R.id.txvEarnRedeem);
        tap(R.id.quiz_earn_sub);
        // The quiz loads in a web view whose URL carries the city id and the user id.
        String url = shadowOf((WebView) d.getSupportFragmentManager().findFragmentById(R.id.frameFragment).getView()).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/android/quiz.aspx?cityId=12&userid=919876543210"));
        // AppRunner.get fetches the same URL, and the page text must name the city's contest.
        assertTrue(AppRunner.get(url).contains("Quiz contest in Panaji"));
    }

    @Test
    public void referringSharesTheReferralCodeAndSaysWhenAnAppIsMissing() throws Exception {
        dashboard();
        tap(R.id.txtReferNEarn);
        tap(R.id.whatsapp_refer);
        Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share intent is aimed at one app's package and ends with the user's referral code.
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Referral Code: 919876543210"));
        // With activity checking on, a start whose intent no activity resolves fails, which drives
        // the not-installed toast on the next tap.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(R.id.twitter_refer);
        assertEquals("Twitter not Installed", ShadowToast.getTextOfLatestToast());
    }

    /** Home, Earn and redeem, then the card (Shop and earn, or Download app), then the first store of the first section. */
    private void partner(int card, int layout) throws Exception {
        dashboard();
        tap(R.id.txvEarnRedeem);
        tap(card);
        // The outer list's item 0 is a section, and that section's nested topstores list is laid
        // out the same way to reach its first store.
        RecyclerView row = item(d.findViewById(R.id.recyclerview_shopearn_downloadapp), 0).findViewById(R.id.topstores);
        item(row, 0).findViewById(layout).performClick();
        runner.idle(1000);
    }

    @Test
    public void aPartnerStoreShowsItsOffersAndOpensItsCashBackLinkForTheUser() throws Exception {
        partner(R.id.shop_earn_sub, R.id.layoutParentRecylr);
        // The store page lists reward, terms and about tabs, then the offer, its end date and its
        // terms.
        assertTrue(screen(), screen().contains("Reward|Store T&C|About us|8|8% cash back on clothing|31-Dec-2030|Cash back on paid orders only."));
        tap(R.id.text_bottom_detail_shopearn);
        String link = shadowOf(d).getNextStartedActivity().getDataString();
        // The link's subid is the user's number, an underscore and digits.
        assertTrue(link, link.matches("http://www\\.stylehub\\.example/\\?subid=919876543210_\\d+"));
        d.findViewById(R.id.text_bottom_detail_shopearn).performClick();
        // The store is popped before the 1.5 s wait, so the link that arrives afterwards must not
        // start anything.
        d.getSupportFragmentManager().popBackStackImmediate(); // the store closes before the link arrives
        runner.idle(1500);
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void aPartnerAppOpensItsCashBackLinkForTheUser() throws Exception {
        partner(R.id.download_app_earn_sub, R.id.layoutParentDownloadApp);
        // The partner app page shows the app name, platform, offer and description in order.
        assertTrue(screen(), screen().contains("PayQuick|Android app|50 INR on first payment|Pay bills from your phone."));
        tap(R.id.botoom_for_screen);
        String link = shadowOf(d).getNextStartedActivity().getDataString();
        assertTrue(link, link.matches("http://www\\.payquick\\.example/install\\?subid=919876543210_\\d+"));
    }

    @Test
    public void localShopListsTheDealsOfTheUsersCity() throws Exception {
        dashboard();
        tap(R.id.txvEarnRedeem);
        tap(R.id.local_shop_earn_sub);
        // endsWith checks that the deals are the last items on screen, each with price and points.
        assertTrue(screen(), screen().endsWith("|Family Dinner for 4|999.00 INR|Points: 900|Monthly Grocery Pack|2000.00 INR|Points: 2200"));
    }

    /** Drawer, Scan QR code: the camera permission granted, the scanner on a phone with a camera. */
    private QrScannerFragment scanner() throws Exception {
        dashboard();
        // The camera feature and one camera entry are added before the drawer item so the scanner
        // finds a camera.
        shadowOf(d.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        NavigationView drawer = d.findViewById(R.id.navigation_view);
        d.onNavigationItemSelected(drawer.getMenu().findItem(R.id.info));
        runner.follow(1000);
        return (QrScannerFragment) d.getSupportFragmentManager().findFragmentById(R.id.frameFragment);
    }

    private void scan(QrScannerFragment scanner, String text) throws Exception {
        // No corner points are passed, since only the decoded text is used.
        scanner.onQRCodeRead(text, new PointF[0]); // the decoded text, as QRCodeReaderView hands it over
        runner.idle(1500);
    }

    @Test
    public void aScannedCodeAddsItsPointsOnceAndALinkOpensTheBrowser() throws Exception {
        QrScannerFragment scanner = scanner();
        // The first scan raises the balance from 1250 to 1275, and a repeat of the same code is
        // refused with the balance unchanged.
        scan(scanner, "MYCITY-QR-25");
        assertEquals("Points added to your profile successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("(Points: 1275)", points());
        scan(scanner, "MYCITY-QR-25");
        assertEquals("QR code already used", ShadowToast.getTextOfLatestToast());
        assertEquals("(Points: 1275)", points());
        // Text that starts with a web link is opened as a link without any points request.
        scan(scanner, "http://www.ashastores.example/offer");
        assertEquals("http://www.ashastores.example/offer", shadowOf(d).getNextStartedActivity().getDataString());
        shadowOf(d.getApplication()).checkActivities(true); // no app here opens a view of anything
        // Text that only contains "http" later on is neither a link nor accepted as a code.
        scan(scanner, "Ask for http offers at the counter");
        assertEquals("Invalid QR code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCodeWithQuotesReachesTheServerWhole() throws Exception {
        QrScannerFragment scanner = scanner();
        // The success toast shows that the code, quotes included, reached the server and was
        // accepted.
        scan(scanner, "ASHA \"DIWALI\" 10");
        assertEquals("Points added to your profile successfully", ShadowToast.getTextOfLatestToast());
        // A code whose argument is quoted still resolves to a link.
        scan(scanner, "**U\"ASHA\"");
        assertEquals("http://www.ashastores.example/", shadowOf(d).getNextStartedActivity().getDataString());
    }

    @Test
    public void anAppCodeIsDecodedByTheServerAndActedOn() throws Exception {
        QrScannerFragment scanner = scanner();
        // Codes starting with "**" are resolved by the server, and the letter after them picks the
        // action: follow, URL, enquiry, catalogue, ad images or order.
        scan(scanner, "**F88");
        assertEquals(" Follow successfully !", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        scan(scanner, "**U88");
        assertEquals("http://www.ashastores.example/", shadowOf(d).getNextStartedActivity().getDataString());
        // The resolved URL is opened as returned, with its port kept or, as in the next scan, with
        // no scheme added.
        scan(scanner, "**U8080");
        assertEquals("http://www.ashastores.example:8080/offer", shadowOf(d).getNextStartedActivity().getDataString());
        scan(scanner, "**UWWW"); // url:www.ashastores.example, no scheme
        assertEquals("www.ashastores.example", shadowOf(d).getNextStartedActivity().getDataString());
        scan(scanner, "**E201");
        // The enquiry dialog receives the product id from the code in its arguments.
        assertEquals("201", d.getSupportFragmentManager().findFragmentByTag("tag_catalog_enquiry_dialog").getArguments()
                .getString("extra_shopping_catalog_product_id"));
        scan(scanner, "**C88");
        assertTrue(screen(), screen().contains("Basmati Rice 5 kg") && screen().contains("Sunflower Oil 1 L"));
        scan(scanner, "**A601");
        assertEquals("[http://D12.portal.example/media/festival.jpg]",
                String.valueOf(shadowOf(d).getNextStartedActivity().getStringArrayListExtra("extra_image_path_list")));
        // An unknown "**" code gets the same toast as an invalid plain code.
        scan(scanner, "**NOSUCHCODE");
        assertEquals("Invalid QR code", ShadowToast.getTextOfLatestToast());

        scan(scanner, "**O201"); // ord:201;2
        View buy = ((android.support.v4.app.DialogFragment) d.getSupportFragmentManager().findFragmentByTag("tag_buy_now_dialog")).getView();
        // The order dialog opens with the quantity from the code already filled in.
        assertEquals("2", ((android.widget.EditText) buy.findViewById(R.id.edtQuantity)).getText().toString());
        ((android.widget.EditText) buy.findViewById(R.id.edtAddress)).setText("12 Market Road, Panaji");
        buy.findViewById(R.id.txvAddToCart).performClick();
        // Add to cart saves the line in the local cart under the vendor id with the quantity as
        // its unit.
        assertEquals("2", new ProductCartStore(d).getCartProducts("88").get(0).getUnit());
        buy.findViewById(R.id.txvSubmit).performClick();
        // Submit and then check out lead to the payment web view, whose page shows the amount and
        // the ordered item.
        buy.findViewById(R.id.txvCheckOut).performClick();
        runner.idle(1500);
        assertTrue(d.getSupportFragmentManager().findFragmentById(R.id.frameFragment) instanceof PaymentWebViewFragment);
        String page = AppRunner.get(shadowOf((android.webkit.WebView) d.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(page, page.contains("Amount: 900.0 INR") && page.contains("Items: 201<"));
    }

    @Test
    public void offlineTheScannerSaysSoAndClosingTheMessageClosesTheApp() throws Exception {
        QrScannerFragment scanner = scanner();
        // The network is cut after the scanner opens, so only the scan itself meets the offline
        // check.
        AppRunner.offline(d, true);
        scan(scanner, "MYCITY-QR-50");
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry", shadowOf(offline).getTitle());
        // OK on the Sorry dialog finishes the Dashboard within the 200 ms idle.
        offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runner.idle(200);
        assertTrue(d.isFinishing());
    }
}

/*
 * Drives the city directory, Shop and earn and favourites screens of the Dashboard under
 * Robolectric, tapping real views and checking the shown fragment, visible text, toasts, dialogs
 * and started intents. Each test opens a fresh Dashboard through ShopSteps with its own AppRunner.
 * After each tap the test calls settle or idle so that loads and fragment transactions finish
 * before the checks run. Some tests read back server state, or seed it, with ShopSteps.post before
 * or after acting on the screen.
 */
package com.garterex.mycity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.garterex.mycity.AppRunner;
import com.garterex.mycity.R;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.fragment.MerchantDirectoryInfoFragment;
import com.garterex.mycity.ui.fragment.ShoppingCatalogFragment;
import com.garterex.mycity.ui.fragment.ShoppingCatalogFragment2;
import com.garterex.mycity.ui.fragment.VendorCatalogFragment;
import com.garterex.mycity.ui.fragment.VendorListFragment;
import com.garterex.mycity.ui.fragment.VendorSearchFragment;
import com.garterex.mycity.ui.fragment.VendorSearchFragment2;
import com.garterex.mycity.ui.fragment.WebViewFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J15 to J21: the city directory, vendor search, the vendor card, Shop & earn, favourites and a vendor's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryJobsTest {

    /**
     * JUnit builds a new instance for every test, so each test gets its own runner and no state
     * carries over between tests.
     */
    private final AppRunner runner = new AppRunner();
    /**
     * Each test or helper sets this when it opens the Dashboard, and every later view lookup goes
     * through it.
     */
    private DashboardActivity d;

    @After
    public void stop() throws Exception {
        // Runs after every test, including failed ones, so the runner is always stopped.
        runner.stop();
    }

    /**
     * Used by the J15 and J16 tests and by openVendorCard, so all of them begin at the directory's
     * first list.
     */
    private void openDirectory() throws Exception {
        d = ShopSteps.dashboard(runner);
        d.findViewById(R.id.txvCityDirectory).performClick();
        // The 300 ms idle lets the directory fragment attach before the tests look up lsvCategory
        // or edtSearchString in it.
        runner.idle(300);
    }

    @Test
    public void j15DirectoryGoesFromServiceToCategoryToVendorCard() throws Exception {
        openDirectory();
        // lsvCategory first lists services and then, after a tap, the chosen service's categories,
        // which is why later row indexes refer to the second level.
        ShopSteps.tapRow(d, R.id.lsvCategory, 0); // Shop
        ShopSteps.settle(runner);
        assertTrue(ShopSteps.shown(d) instanceof VendorSearchFragment);
        assertTrue(runner.visibleText().contains("Restaurants"));
        ShopSteps.tapRow(d, R.id.lsvCategory, 2); // Restaurants
        ShopSteps.settle(runner);
        assertTrue(ShopSteps.shown(d) instanceof VendorListFragment);
        assertTrue(runner.visibleText().contains("Pizza Corner"));
        // The vendor list is filtered by category, so vendors that belong to other categories must
        // not appear.
        assertTrue(!runner.visibleText().contains("Asha Stores") && !runner.visibleText().contains("Bangalore Bakes"));
        // Tapping row 0 opens that vendor's card, which is checked by its fragment type and
        // address text.
        ShopSteps.tapRow(d, R.id.vendorsList, 0);
        runner.idle(300);
        assertTrue(ShopSteps.shown(d) instanceof MerchantDirectoryInfoFragment);
        assertTrue(runner.visibleText().contains("3 Beach Lane, Panaji"));
    }

    @Test
    public void j16TypedTextBringsSuggestionsAndTheSearchFindsTheVendor() throws Exception {
        openDirectory();
        EditText box = (EditText) d.findViewById(R.id.edtSearchString);
        // Typing alone triggers the suggestions; settle waits for them, and the list mixes a
        // vendor name (row 0) with a product name (row 1).
        box.setText("Piz");
        ShopSteps.settle(runner);
        ListView tips = (ListView) d.findViewById(R.id.lsvTips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("Pizza Corner", tips.getAdapter().getItem(0));
        assertEquals("Margherita Pizza", tips.getAdapter().getItem(1));
        box.setText("Pizza C"); // filters locally
        // The count is checked with no settle or idle after the new text, so the narrowing to one
        // row cannot wait for a reply.
        assertEquals(1, tips.getAdapter().getCount());
        // Picking a suggestion copies its text into the search box, and the search then runs on
        // that exact text.
        ShopSteps.tapRow(d, R.id.lsvTips, 0);
        assertEquals("Pizza Corner", box.getText().toString());
        d.findViewById(R.id.imgSearch).performClick();
        ShopSteps.settle(runner);
        assertTrue(ShopSteps.shown(d) instanceof VendorListFragment);
        assertTrue(runner.visibleText().contains("Pizza Corner"));
    }

    @Test
    public void j15j16DirectoryChecks() throws Exception {
        openDirectory();
        // Searching with an empty box only shows a toast; the test does not settle because no load
        // is expected.
        d.findViewById(R.id.imgSearch).performClick();
        assertEquals("Enter search key to simplify vendor shop", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.edtSearchString)).setText("no such shop");
        d.findViewById(R.id.imgSearch).performClick();
        ShopSteps.settle(runner);
        assertEquals("No matching result found, please refine your search!", ShadowToast.getTextOfLatestToast());
        // The same row index is tapped twice: first it picks a service, then a category of that
        // service that has no vendors.
        ShopSteps.tapRow(d, R.id.lsvCategory, 1); // Institution
        ShopSteps.settle(runner);
        ShopSteps.tapRow(d, R.id.lsvCategory, 1); // Schools: nobody listed
        ShopSteps.settle(runner);
        // With no vendors, the search fragment stays on screen and only the no-result toast
        // appears.
        assertTrue(ShopSteps.shown(d) instanceof VendorSearchFragment);
        assertEquals("No matching result found, please refine your search!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j15OfflineCategoryTapShowsTheSorryDialogAndItsOkClosesTheApp() throws Exception {
        openDirectory();
        ShopSteps.tapRow(d, R.id.lsvCategory, 0);
        ShopSteps.settle(runner);
        // The network is cut after the first tap has loaded the categories, so only the second tap
        // meets the offline check.
        AppRunner.offline(d, true);
        ShopSteps.tapRow(d, R.id.lsvCategory, 1);
        // The dialog shows at once on the tap, so the test reads it without settling.
        android.app.AlertDialog sorry = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry", shadowOf(sorry).getTitle());
        assertEquals(d.getString(R.string.initial_network_message), shadowOf(sorry).getMessage());
        // Pressing OK must finish the Dashboard, which the 100 ms idle lets happen before
        // isFinishing is read.
        sorry.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        runner.idle(100);
        assertTrue(d.isFinishing());
    }

    /**
     * category is a row of the first service's category list and vendor is a row of the resulting
     * vendor list, both zero-based.
     */
    private void openVendorCard(int category, int vendor) throws Exception {
        openDirectory();
        ShopSteps.tapRow(d, R.id.lsvCategory, 0);
        ShopSteps.settle(runner);
        ShopSteps.tapRow(d, R.id.lsvCategory, category);
        ShopSteps.settle(runner);
        ShopSteps.tapRow(d, R.id.vendorsList, vendor);
        runner.idle(300);
    }

    @Test
    public void j17FollowRateAndCatalogueOfAFeaturedVendor() throws Exception {
        openVendorCard(1, 0); // Grocery: Asha Stores
        // The follow is checked three ways: the toast, the label switching to UnFollow, and the
        // city's menu list on the server now naming the vendor.
        d.findViewById(R.id.txvSubscribe).performClick();
        ShopSteps.settle(runner);
        assertEquals("Asha Stores subscribed successfully !", ShadowToast.getTextOfLatestToast());
        assertTrue(runner.visibleText().contains("UnFollow"));
        assertTrue(ShopSteps.post("addmenu", "\"cityid\":\"12\"").contains("\"vendorid\":\"88\""));

        d.findViewById(R.id.imgRateIt).performClick();
        runner.idle(300);
        // The rating dialog is found by its fragment tag, and its views are reached through
        // getView.
        DialogFragment rating = (DialogFragment) d.getSupportFragmentManager().findFragmentByTag("tag_rating_vendor_dialog");
        ((RatingBar) rating.getView().findViewById(R.id.ratingVendor)).setRating(4);
        rating.getView().findViewById(R.id.txvSubmit).performClick();
        ShopSteps.settle(runner);
        assertEquals("Vendor rated successfully", ShadowToast.getTextOfLatestToast());
        // A vendor search for the same city reads the stored rating back, which proves the 4 stars
        // were sent.
        assertTrue(ShopSteps.post("vendor_list", "\"cityid\":\"12\",\"searchstring\":\"Asha\"").contains("\"rating\":\"4\""));

        d.findViewById(R.id.imgShare).performClick();
        // Share goes through a chooser, so the real send intent is the one carried in
        // EXTRA_INTENT.
        Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("View Vendor 'Asha Stores' full catalogue"));

        // For this featured vendor txvCallCatalog opens the catalogue, while for a plain vendor
        // the same view places a call.
        d.findViewById(R.id.txvCallCatalog).performClick();
        ShopSteps.settle(runner);
        assertTrue(ShopSteps.shown(d) instanceof ShoppingCatalogFragment2);
        assertTrue(runner.visibleText().contains("Basmati Rice 5 kg"));
    }

    @Test
    public void j17CallAndAddContactOfAPlainVendor() throws Exception {
        openVendorCard(2, 0); // Restaurants: Pizza Corner, not featured
        assertTrue(runner.visibleText().contains("Call Vendor"));
        // The permission is granted before the click, so the tap starts ACTION_CALL directly
        // without asking for permission first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE); // the user allows calls
        d.findViewById(R.id.txvCallCatalog).performClick();
        runner.idle(300);
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:919800000089", call.getDataString());

        d.findViewById(R.id.txvAddContact).performClick();
        runner.follow(300); // the user allows WRITE_CONTACTS
        // Add contact is started for a result, and feeding RESULT_OK back below is what triggers
        // the success toast.
        Intent insert = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("919800000089", insert.getStringExtra("phone"));
        shadowOf(d).receiveResult(insert, Activity.RESULT_OK, null);
        assertEquals("Contact Added Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j18ShopAndEarnListsOnlyVendorsWithAnOfferAndOpensTheirCatalogue() throws Exception {
        // This route lists only vendors that have an offer, shown with the offer text; row 0 opens
        // the vendor's catalogue.
        d = ShopSteps.shopAndEarn(runner);
        assertTrue(ShopSteps.shown(d) instanceof VendorSearchFragment2);
        assertTrue(runner.visibleText().contains("Asha Stores"));
        assertTrue(runner.visibleText().contains("10% off on Sundays"));
        ShopSteps.tapRow(d, R.id.lsvFeaturedVendors, 0);
        ShopSteps.settle(runner);
        assertTrue(ShopSteps.shown(d) instanceof ShoppingCatalogFragment2);
        assertTrue(runner.visibleText().contains("Sunflower Oil 1 L"));
    }

    @Test
    public void j19MerchantDirectoryAsksTheLocationAndListsVendorsWithOffersDownToTheirCatalogue() throws Exception {
        // The path is Earn points, then Shop and earn, then the directory icon, which leads to the
        // location-aware merchant directory.
        d = ShopSteps.dashboard(runner);
        d.findViewById(R.id.txvEarnPoints).performClick();
        runner.idle(300);
        d.findViewById(R.id.shop_earn_sub).performClick();
        ShopSteps.settle(runner);
        d.findViewById(R.id.imgDirectory).performClick();
        runner.idle(300);
        LocationManager lm = (LocationManager) d.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the category tap so that the fix simulated after the permission
        // step reaches the app.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShopSteps.tapRow(d, R.id.lsvMainCategory, 0); // Business
        runner.follow(500); // the user allows the location
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(15.49);
        here.setLongitude(73.82);
        // Only once this fix arrives do the vendors load, each listed with a distance that ends in
        // " Km".
        shadowOf(lm).simulateLocation(here);
        ShopSteps.settle(runner);
        assertTrue(ShopSteps.shown(d) instanceof VendorSearchFragment);
        ShopSteps.tapRow(d, R.id.lsvCategory, 0); // All: Pizza Corner has no shop offer
        ShopSteps.settle(runner);
        // visibleText is passed as the failure message so that a failing run shows what was on
        // screen.
        assertTrue(runner.visibleText().toString(), runner.visibleText().contains("Asha Stores"));
        assertTrue(!runner.visibleText().contains("Pizza Corner"));
        assertTrue(runner.visibleText().toString(), runner.visibleText().stream().anyMatch(t -> t.endsWith(" Km")));
        ShopSteps.tapRow(d, R.id.vendorsList, 0);
        ShopSteps.settle(runner);
        // In this directory a vendor row opens ShoppingCatalogFragment rather than the vendor card
        // used in J15.
        assertTrue(ShopSteps.shown(d) instanceof ShoppingCatalogFragment);
    }

    @Test
    public void j20j21FavouritesOpenACatalogueBySubCategoryAndUnfollow() throws Exception {
        d = ShopSteps.dashboard(runner);
        // The two follows are posted before the drawer opens, so the favourites list is built with
        // both vendors.
        ShopSteps.post("SubVendor", "\"vendorid\":\"89\",\"substatus\":\"Y\""); // followed earlier (J17)
        ShopSteps.post("SubVendor", "\"vendorid\":\"88\",\"substatus\":\"Y\"");
        ShopSteps.drawer(d, R.id.myFavourite);
        ShopSteps.settle(runner);
        // The list puts a city guide menu in row 0 and followed vendors after it.
        assertTrue(runner.visibleText().contains("City guide"));
        assertTrue(runner.visibleText().contains("Pizza Corner"));
        ShopSteps.tapRow(d, R.id.dashboardList, 1); // Pizza Corner has no web site: its catalogue
        ShopSteps.settle(runner);
        assertTrue(ShopSteps.shown(d) instanceof VendorCatalogFragment);
        View contact = d.findViewById(R.id.txvContactUs);
        assertTrue(((android.widget.TextView) contact).getText().toString().contains("Contact number: 919800000089"));
        // The check only needs the contact tab to flip the visibility, whatever state it starts
        // in.
        int before = contact.getVisibility();
        d.findViewById(R.id.homemenuContactTab).performClick();
        assertTrue(contact.getVisibility() != before);
        ((android.view.ViewGroup) d.findViewById(R.id.catsubLL)).getChildAt(0).performClick(); // "Pizzas"
        runner.idle(300);
        assertTrue(ShopSteps.shown(d) instanceof ShoppingCatalogFragment2);
        assertTrue(runner.visibleText().contains("Margherita Pizza"));
        // Two pops undo the catalogue and the sub-category screen and return to the favourites
        // list.
        d.getSupportFragmentManager().popBackStackImmediate();
        d.getSupportFragmentManager().popBackStackImmediate();
        runner.idle(300);
        ListView menus = (ListView) d.findViewById(R.id.dashboardList);
        // getView with a null convertView builds a fresh row for position 1, and its unfollow
        // button's listener is triggered directly.
        menus.getAdapter().getView(1, null, menus).findViewById(R.id.imageViewUnfollow).performClick();
        ShopSteps.settle(runner);
        assertEquals("Pizza Corner unsubscribed successfully !", ShadowToast.getTextOfLatestToast());
        assertTrue(!runner.visibleText().contains("Pizza Corner"));
        // After the unfollow, row 1 holds the other followed vendor, which has a web site and so
        // asks browse or catalogue first.
        ShopSteps.tapRow(d, R.id.dashboardList, 1); // Asha Stores has a web site: browse or catalogue
        runner.idle(300);
        ((DialogFragment) d.getSupportFragmentManager().findFragmentByTag("tag_catalog_enquiry_dialog")).getView()
                .findViewById(R.id.rdBtnCatalogs).performClick();
        ShopSteps.settle(runner);
        assertTrue(ShopSteps.shown(d) instanceof VendorCatalogFragment);
        // containsAll requires the vendor name and both sub-category names at once, in any order.
        assertTrue(runner.visibleText().containsAll(java.util.List.of("Asha Stores", "Grains", "Oils")));
        d.getSupportFragmentManager().popBackStackImmediate();
        runner.idle(300);
        // A menu row with no vendor opens its web page in WebViewFragment.
        ShopSteps.tapRow(d, R.id.dashboardList, 0); // a menu without vendor: its web page
        ShopSteps.settle(runner);
        assertTrue(ShopSteps.shown(d) instanceof WebViewFragment);
    }
}

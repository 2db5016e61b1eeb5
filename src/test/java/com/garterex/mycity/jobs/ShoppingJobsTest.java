/*
 * Covers the shop flows of the app under Robolectric. A vendor catalogue is reached through
 * search, then tests work its product pager, the enquiry and buy dialogs, product detail, the cart
 * and checkout into the payment page. Tests share the runner and the Dashboard field d, which
 * openCatalogue, openProductFromBanner or the test itself sets. Dialogs are found by their
 * DialogFragment tags and pager pages by their position tags. Server effects are checked by
 * fetching the vendor console page or the page the payment WebView loaded. Cart effects are
 * checked by reading ProductCartStore.
 */
package com.garterex.mycity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.garterex.mycity.AppRunner;
import com.garterex.mycity.R;
import com.garterex.mycity.system.db.tables.ProductCartStore;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.fragment.CartFragment;
import com.garterex.mycity.ui.fragment.PaymentWebViewFragment;
import com.garterex.mycity.ui.fragment.ProductDetailFragment;
import com.garterex.mycity.ui.fragment.ShoppingCatalogFragment;
import com.garterex.mycity.util.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J28 to J35: a vendor's catalogue pager, enquiries, buying, product detail, the cart, checkout and the payment page. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingJobsTest {

    /**
     * A fresh runner for each test, stopped in stop().
     */
    private final AppRunner runner = new AppRunner();
    /**
     * Set by the opening helpers or the test. page, dialogView and the assertions all dereference
     * it.
     */
    private DashboardActivity d;
    /** The vendor's console page, where the stand-in lists the enquiries and orders its vendors received. */
    private static final String ORDERS = "http://D12.portal.example/android/broadcast.aspx?userid=919876543210";

    @After
    public void stop() throws Exception {
        runner.stop();
    }

    /** Earn points, Shop & earn, search the vendor by name and open its catalogue. */
    private void openCatalogue(String vendor) throws Exception {
        // Starts from the vendors with an offer, then searches by name and opens the first result.
        d = ShopSteps.shopAndEarn(runner);
        ((EditText) d.findViewById(R.id.edtSearchString)).setText(vendor);
        d.findViewById(R.id.imgSearch).performClick();
        // Settling waits for the search answer, so the list holds the matching vendor before its
        // row is tapped.
        ShopSteps.settle(runner);
        ShopSteps.tapRow(d, R.id.vendorsList, 0);
        ShopSteps.settle(runner);
        // Fails early if the first row did not open a catalogue.
        assertTrue(ShopSteps.shown(d) instanceof ShoppingCatalogFragment);
    }

    private View page(int pos) {
        // ViewPager children are not kept in adapter order, and only pages near the current one
        // exist. The page is therefore found by its position tag.
        ViewPager pager = (ViewPager) d.findViewById(R.id.shoppingViewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // equals on the boxed position returns false for a child without a tag, so untagged
            // children never match.
            if (Integer.valueOf(pos).equals(pager.getChildAt(i).getTag())) return pager.getChildAt(i);
        }
        // Fails the test when the page for this position has not been created.
        throw new AssertionError("no page " + pos);
    }

    private View dialogView(String tag) {
        // Returns the content view of the dialog fragment with this tag. If no fragment has that
        // tag, this throws a NullPointerException.
        return ((DialogFragment) d.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    @Test
    public void j28CataloguePagerHeaderPagesAndContactCard() throws Exception {
        openCatalogue("Asha");
        // The header shows the vendor's name and its offer line.
        assertTrue(runner.visibleText().containsAll(java.util.List.of("Asha Stores", "10% off on Sundays")));
        assertTrue(runner.visibleText().toString(), runner.visibleText().contains("Basmati Rice 5 kg"));
        ViewPager pager = (ViewPager) d.findViewById(R.id.shoppingViewpager);
        // The right arrow on the first page moves the pager on by one, to item 1.
        page(0).findViewById(R.id.imgRight).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(runner.visibleText().contains("Sunflower Oil 1 L"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE); // the user allows calls
        d.findViewById(R.id.imgCall).performClick();
        runner.idle(300);
        // Robolectric records the started call intent instead of dialling.
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:919876543210", call.getDataString());
        // Tapping the header opens the contact card dialog.
        d.findViewById(R.id.lnrHeader).performClick();
        runner.idle(300);
        View card = dialogView("tag_contact_vendor_dialog");
        assertEquals("Call : 919876543210", ((android.widget.TextView) card.findViewById(R.id.txvContactNumber)).getText().toString());
        // Copying the address is confirmed only by a toast.
        card.findViewById(R.id.txvCopy).performClick();
        assertEquals("Address copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j29ProductEnquiryIsSentAndMarkedOnThePage() throws Exception {
        openCatalogue("Asha");
        // Opens the enquiry dialog for the product on the first page.
        page(0).findViewById(R.id.imgSendEnquiry).performClick();
        runner.idle(300);
        View enquiry = dialogView("tag_catalog_enquiry_dialog");
        enquiry.findViewById(R.id.txvSend).performClick();
        // An empty message is refused with a toast and nothing is sent.
        assertEquals("Please enter some message to send !", ShadowToast.getTextOfLatestToast());
        ((EditText) enquiry.findViewById(R.id.edtMessageContent)).setText("Do you deliver on Sunday?");
        enquiry.findViewById(R.id.txvSend).performClick();
        ShopSteps.settle(runner);
        assertEquals("Thanks ! Enquiry has been sent to vendor successfully.", ShadowToast.getTextOfLatestToast());
        // After a successful send, the page swaps the send icon for the sent mark.
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.imgEnquirySent).getVisibility());
        assertEquals(View.GONE, page(0).findViewById(R.id.imgSendEnquiry).getVisibility());
        // The vendor console must list the enquiry with the user's number and the message text.
        assertTrue(AppRunner.get(ORDERS).contains("prod_enq from 919876543210: Do you deliver on Sunday?"));
    }

    @Test
    public void j30j35BuyNowAddsToTheCartChecksOutAndOpensTheUnpaidPaymentPage() throws Exception {
        openCatalogue("Asha");
        page(0).findViewById(R.id.imgBuyNow).performClick();
        runner.idle(300);
        View buy = dialogView("tag_buy_now_dialog");
        buy.findViewById(R.id.txvSubmit).performClick();
        // Submitting before anything is in the cart is refused with the checkout hint.
        assertEquals("Please first add product in cart, Than checkout. ", ShadowToast.getTextOfLatestToast());
        ((EditText) buy.findViewById(R.id.edtAddress)).setText("");
        buy.findViewById(R.id.txvAddToCart).performClick();
        assertEquals("Please enter shipping address !", ShadowToast.getTextOfLatestToast());
        ((EditText) buy.findViewById(R.id.edtAddress)).setText("12 Market Road, Panaji");
        ((EditText) buy.findViewById(R.id.edtQuantity)).setText("2");
        buy.findViewById(R.id.txvAddToCart).performClick();
        // With an address and a quantity of 2, the product is stored in the cart.
        assertEquals("Prodact add in cart sucessfully, please checkout.", ShadowToast.getTextOfLatestToast());
        // Reading the cart for the key 88 returns this single entry.
        assertEquals(1, new ProductCartStore(d).getCartProducts("88").size());
        assertEquals("450.0", new ProductCartStore(d).getCartProducts("88").get(0).getPrice()); // the unit price, as the cart reads it
        buy.findViewById(R.id.txvSubmit).performClick();
        // The total is unit price times quantity: 450.0 x 2 = 900.0.
        assertTrue(((android.widget.TextView) buy.findViewById(R.id.textTotalamount)).getText().toString().equals("Total Amount: 900.0"));
        buy.findViewById(R.id.txvCheckOut).performClick();
        ShopSteps.settle(runner);
        // Checkout empties the cart when it hands over to the payment page.
        assertEquals(0, new ProductCartStore(d).getCartCount());
        assertTrue(ShopSteps.shown(d) instanceof PaymentWebViewFragment);
        String url = shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl();
        String page = AppRunner.get(url);
        // The payment page reports the amount, the product id and that nothing has been paid.
        assertTrue(page, page.contains("Amount: 900.0 INR") && page.contains("Items: 201") && page.contains("Status: unpaid"));
        ShopSteps.settle(runner);
        assertTrue(ShopSteps.shown(d) instanceof PaymentWebViewFragment); // nothing paid: the app stays on the page
    }

    @Test
    public void j30BuyNowOfAProductNotPaidOnlineSendsEachOrderToTheSellerAtTheUsersAddress() throws Exception {
        AppPreferences.setAddress(RuntimeEnvironment.getApplication(), "House 9, Altinho"); // as the profile saves it
        openCatalogue("Asha");
        // Two orders in a row check that the dialog fills in the address again on each opening.
        for (int order = 0; order < 2; order++) {
            page(1).findViewById(R.id.imgBuyNow).performClick(); // Sunflower Oil is not paid online
            runner.idle(300);
            View buy = dialogView("tag_buy_now_dialog");
            // The dialog prefills the stored address followed by city and state.
            assertEquals("House 9, Altinho, Panaji, Goa", ((EditText) buy.findViewById(R.id.edtAddress)).getText().toString());
            buy.findViewById(R.id.txvAddToCart).performClick();
            buy.findViewById(R.id.txvSubmit).performClick();
            // Add, submit and checkout use the prefilled address and the default quantity.
            buy.findViewById(R.id.txvCheckOut).performClick();
            ShopSteps.settle(runner);
            // For a product not paid online, checkout ends with this toast instead of opening the
            // payment page.
            assertEquals("We submitted your order to Seller. An executive will contact you soon. Thanks",
                    ShadowToast.getTextOfLatestToast());
        }
        // The console shows quantity 1 and the full address. The trailing < ties the match to the
        // end of the address in the page markup.
        assertTrue(AppRunner.get(ORDERS).contains("buy_now from 919876543210: 1 | House 9, Altinho, Panaji, Goa<"));
    }

    @Test
    public void j31CityDealIsBoughtThroughItsOwnDialogAtTheUsersAddress() throws Exception {
        AppPreferences.setAddress(RuntimeEnvironment.getApplication(), "House 9, Altinho");
        // The deals vendor's buy dialog uses its own field and button ids.
        openCatalogue("Deals");
        for (int order = 0; order < 2; order++) {
            page(0).findViewById(R.id.imgBuyNow).performClick();
            runner.idle(300);
            View buy = dialogView("tag_buy_now_dialog");
            EditText address = (EditText) buy.findViewById(R.id.edtAddressCityDealDialog);
            assertEquals("House 9, Altinho, Panaji, Goa", address.getText().toString());
            // Only the first round checks the empty address. The second submits the prefilled one
            // straight away.
            if (order == 0) {
                address.setText("");
                buy.findViewById(R.id.txvSubmitCityDealDialog).performClick();
                assertEquals("Please enter shipping address !", ShadowToast.getTextOfLatestToast());
                address.setText("House 9, Altinho, Panaji, Goa");
            }
            ((EditText) buy.findViewById(R.id.edtQuantityCityDealDialog)).setText("2");
            buy.findViewById(R.id.txvSubmitCityDealDialog).performClick();
            ShopSteps.settle(runner);
            assertEquals("We submitted your order to Seller. An executive will contact you soon. Thanks",
                    ShadowToast.getTextOfLatestToast());
        }
    }

    private void openProductFromBanner() throws Exception {
        d = ShopSteps.dashboard(runner);
        // Waits for the home banners to load before the first one is read.
        ShopSteps.settle(runner);
        ViewPager banners = (ViewPager) d.findViewById(R.id.viewPager);
        banners.getChildAt(0).findViewById(R.id.imgBanner).performClick(); // deep link product,201
        ShopSteps.settle(runner);
        // The banner link must open the product detail screen.
        assertTrue(ShopSteps.shown(d) instanceof ProductDetailFragment);
    }

    @Test
    public void j32j33ProductDetailBuyNowFillsTheCartWhereQuantityChanges() throws Exception {
        openProductFromBanner();
        assertTrue(runner.visibleText().containsAll(java.util.List.of("Basmati Rice 5 kg", "Asha Stores")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE); // the user allows calls
        d.findViewById(R.id.txvCall).performClick();
        runner.idle(300);
        assertEquals("tel:919876543210", shadowOf(d).getNextStartedActivity().getDataString());
        // Following the vendor sends a subscription that is confirmed by toast.
        d.findViewById(R.id.txvFollow).performClick();
        ShopSteps.settle(runner);
        assertEquals("Asha Stores subscribed successfully !", ShadowToast.getTextOfLatestToast());
        // Buy now on the detail screen puts the product in the cart and opens the cart screen.
        d.findViewById(R.id.txvBuyNow).performClick();
        runner.idle(300);
        assertTrue(ShopSteps.shown(d) instanceof CartFragment);
        // Cart rows show the unit price and the quantity.
        assertTrue(runner.visibleText().toString(), runner.visibleText().contains("450.00 INR x 1"));
        d.findViewById(R.id.txvPlus).performClick();
        runner.idle(300);
        assertTrue(runner.visibleText().toString(), runner.visibleText().contains("450.00 INR x 2"));
        // Plus raises the total to 450 x 2 = 900.
        assertTrue(runner.visibleText().contains("900 INR"));
        d.findViewById(R.id.txvMinus).performClick();
        d.findViewById(R.id.txvMinus).performClick(); // not below 1
        runner.idle(300);
        assertTrue(runner.visibleText().contains("450.00 INR x 1"));
        // Removing the last row empties the cart store and hides the view rltCart.
        d.findViewById(R.id.txvRemove).performClick();
        runner.idle(300);
        assertEquals(0, new ProductCartStore(d).getCartCount());
        assertEquals(View.GONE, d.findViewById(R.id.rltCart).getVisibility());
        d.findViewById(R.id.txvBuy).performClick();
        runner.idle(300);
        // Buying from an empty cart only shows the empty message.
        assertTrue(runner.visibleText().contains("Cart is Empty !"));
    }

    @Test
    public void j32ALinkedProductSwipesThroughItsFourImages() throws Exception {
        ShopSteps.dashboard(runner);
        // A view intent for a product link opens the Dashboard straight into that product's
        // detail.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shopservices.example/product?id=204"));
        d = (DashboardActivity) runner.open(link.setClass(RuntimeEnvironment.getApplication(), DashboardActivity.class));
        ShopSteps.settle(runner);
        ViewPager images = (ViewPager) d.findViewById(R.id.imagesPager);
        // Swipes to items 1, 2 and 3 in turn, idling after each so the pages can load.
        for (int i = 1; i < 4; i++) {
            images.setCurrentItem(i);
            runner.idle(500);
        }
        // The pager must end on index 3, the fourth image.
        assertEquals(3, images.getCurrentItem());
        assertTrue(ShopSteps.shown(d) instanceof ProductDetailFragment);
    }

    @Test
    public void j34j35CheckoutSendsTheOrderAndShowsTheUnpaidPaymentPage() throws Exception {
        openProductFromBanner();
        d.findViewById(R.id.txvBuyNow).performClick();
        runner.idle(300);
        // Buying from the cart opens the address dialog, a support AlertDialog.
        d.findViewById(R.id.txvBuy).performClick();
        android.support.v7.app.AlertDialog address = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) address.findViewById(R.id.edtAddress)).setText("12 Market Road, Panaji");
        // Confirming sends the order with the entered address.
        address.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShopSteps.settle(runner);
        assertTrue(ShopSteps.shown(d) instanceof PaymentWebViewFragment);
        String url = shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl();
        String page = AppRunner.get(url);
        // The trailing comma matches 201 as a whole entry, not as the start of a longer id.
        assertTrue(page, page.contains("Items: 201,") && page.contains("Status: unpaid"));
        assertEquals(1, new ProductCartStore(d).getCartCount()); // kept until the payment succeeds
    }

    @Test
    public void j34CheckoutChecks() throws Exception {
        // Seeds the cart before the Dashboard starts, with two products under different vendor
        // ids.
        ProductCartStore cart = new ProductCartStore(org.robolectric.RuntimeEnvironment.getApplication());
        cart.insertCartItem("201", "", "", "450.00 INR", "", "", "", "", "88", "Asha Stores", "Y", "", "", "", "1", "Basmati Rice 5 kg", true);
        cart.insertCartItem("203", "", "", "250.00 INR", "", "", "", "", "89", "Pizza Corner", "N", "", "", "", "1", "Margherita Pizza", false);
        d = ShopSteps.dashboard(runner);
        d.findViewById(R.id.rltCart).performClick();
        runner.idle(300);
        // The cart total is 450 + 250 = 700.
        assertTrue(runner.visibleText().contains("700 INR"));
        d.findViewById(R.id.txvBuy).performClick();
        runner.idle(300);
        assertTrue(runner.visibleText().toString(), org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // Products from two vendors block checkout with this dialog.
        assertEquals("Vendor mismatch", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ((android.support.v7.widget.RecyclerView) d.findViewById(R.id.lstCart)).getChildAt(0).findViewById(R.id.txvRemove).performClick();
        runner.idle(300);
        d.findViewById(R.id.txvBuy).performClick();
        android.support.v7.app.AlertDialog address = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The total now follows the remaining item: 250.
        assertTrue(runner.visibleText().contains("250 INR"));
        assertEquals(View.GONE, address.findViewById(R.id.chkCOD).getVisibility()); // Pizza Corner offers no cash on delivery
        ((EditText) address.findViewById(R.id.edtAddress)).setText("");
        // An empty address is refused and the dialog shows an error.
        address.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        runner.idle(300);
        assertTrue(runner.visibleText().contains("Enter a proper address"));
    }
}

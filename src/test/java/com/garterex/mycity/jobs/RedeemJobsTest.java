/*
 * Runs the redemption and recharge flows for a stub user under Robolectric. Each outcome is
 * checked by the latest toast and by the Dashboard's points label. Tests navigate by clicking menu
 * views. For product lists they force a layout pass on the RecyclerView so a row can be tapped.
 * The balance reads 1250 wherever it is left unchanged, so 950, 1230 and 650 are 1250 less 300, 20
 * and 600 points. All recharge tests go through one helper that fills and submits the Mobile tab.
 */
package com.garterex.mycity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.garterex.mycity.AppRunner;
import com.garterex.mycity.R;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.fragment.EarnPointFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J43 to J45 and J53: the redeem menu, deals and the redemption shop, paid articles, recharge and bills. */
@RunWith(RobolectricTestRunner.class)
public class RedeemJobsTest {

    /**
     * A fresh runner for each test, stopped in stop().
     */
    private final AppRunner runner = new AppRunner();
    private DashboardActivity d;

    @After
    public void stop() throws Exception {
        runner.stop();
    }

    /** The Dashboard of a registered user (by stub number), with the balance the server reported. */
    private void dashboard(String user) throws Exception {
        d = runner.dashboard(user, 1000);
    }

    private void tap(int id) throws Exception {
        // Searches the whole activity, so the id must be unique among the views on screen.
        d.findViewById(id).performClick();
        runner.idle(1500);
    }

    private void tapProduct(int position) throws Exception {
        RecyclerView list = d.findViewById(R.id.lstProducts);
        // A RecyclerView has view holders only after measure and layout, which do not run on their
        // own here. A zero spec is UNSPECIFIED and the 4000-pixel height leaves room for every
        // row. Without this, findViewHolderForAdapterPosition returns null and the click throws.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layoutParent).performClick();
        runner.idle(1000);
    }

    private void redeemNow() throws Exception {
        tap(R.id.txvBuyNow);
        // The buy button only raises a confirmation. Its positive button is pressed to go ahead
        // with the redemption.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runner.idle(1500);
    }

    private String screen() {
        return String.join("|", runner.visibleText());
    }

    private String points() {
        // Reads a static label on DashboardActivity, so it shows whatever balance the app last
        // displayed.
        return DashboardActivity.pointsText.getText().toString();
    }

    @Test
    public void aProductOfTheRedemptionShopIsRedeemedForItsPoints() throws Exception {
        dashboard("919876543210");
        d.findViewById(R.id.txvRedeemPoints).performClick();
        runner.idle(500);
        tap(R.id.phy_product_sub_redeem);
        // The physical products list alternates each name with its points.
        assertTrue(screen(), screen().contains("Steel Water Bottle|300 Points|Bluetooth Speaker|2400 Points|Smart Watch|9000 Points"));
        tapProduct(0);
        redeemNow();
        assertEquals("Product is redeemed successfully!", ShadowToast.getTextOfLatestToast());
        // 1250 less the 300 points of the first product leaves 950.
        assertEquals("(Points: 950)", points());
    }

    @Test
    public void aDealSlabListsItsDealsAndADealAboveTheBalanceIsRefused() throws Exception {
        dashboard("919876543210");
        tap(R.id.txvEarnRedeem);
        tap(R.id.deal_sub_redeem);
        tap(R.id.txvVendors); // the slab 1001-5000
        assertTrue(screen(), screen().endsWith("|Monthly Grocery Pack|2200 Points"));
        tapProduct(0);
        redeemNow();
        assertEquals("You don't have sufficient balance!", ShadowToast.getTextOfLatestToast());
        // The 2200-point deal exceeds the 1250 balance, so nothing is deducted.
        assertEquals("(Points: 1250)", points());
    }

    @Test
    public void anArticleIsChargedOnceAndThenOpensFreely() throws Exception {
        dashboard("919876543210");
        d.findViewById(R.id.txvRedeemPoints).performClick();
        runner.idle(500);
        tap(R.id.learn_sub_redeem);
        assertTrue(screen(), screen().contains("Daily Articles|Image|City Clinic|Your points will deduct|Cost|20"));
        // Pager pages carry their position as a tag. The 0 is boxed to an Integer, so this picks
        // the first article page.
        View page = ((EarnPointFragment) d.getSupportFragmentManager().findFragmentById(R.id.frameFragment)).getView().findViewWithTag(0);
        page.findViewById(R.id.imgDownloadPlayView).performClick();
        runner.idle(1500);
        assertEquals("You have been charged 20 points.", ShadowToast.getTextOfLatestToast());
        // The first open charges 20 points: 1250 - 20 = 1230.
        assertEquals("(Points: 1230)", points());
        Intent viewer = shadowOf(d).getNextStartedActivity();
        assertEquals("http://D12.portal.example/media/health.jpg", viewer.getStringArrayListExtra("extra_image_path_list").get(0));
        // Clearing the recorded toasts lets the null assertion prove that the second tap shows
        // none.
        ShadowToast.reset();
        page.findViewById(R.id.imgDownloadPlayView).performClick();
        runner.idle(1500);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("(Points: 1230)", points());
        // The second open starts the same viewer again with no new charge.
        assertEquals(viewer.getComponent(), shadowOf(d).getNextStartedActivity().getComponent());
    }

    /** Fills the Mobile tab of the recharge screen, opened from Home, and submits it. */
    private void recharge(String number, String amount, int provider, boolean usePoints) throws Exception {
        // Opens the recharge screen only if the form is not already there, so repeated calls reuse
        // one form.
        if (d.findViewById(R.id.edtRcMobNo) == null) tap(R.id.txvRechargeMain);
        ((EditText) d.findViewById(R.id.edtRcMobNo)).setText(number);
        ((EditText) d.findViewById(R.id.edtRcAmount)).setText(amount);
        ((Spinner) d.findViewById(R.id.spinnerProvider)).setSelection(provider);
        ((CheckBox) d.findViewById(R.id.checkBoxRcAdjustpoint)).setChecked(usePoints);
        ((View) d.findViewById(R.id.edtRcMobNo).getParent()).findViewById(R.id.txvSubmit).performClick();
        runner.idle(2000);
    }

    @Test
    public void aRechargeCoveredByThePointsIsPaidWithPoints() throws Exception {
        dashboard("919876543210");
        recharge("9822001122", "50", 1, true);
        // 600 points are debited for a recharge of 50, leaving 650.
        assertEquals("Recharge Successful, 600 points has been debited from your account.", ShadowToast.getTextOfLatestToast());
        assertEquals("(Points: 650)", points());
    }

    @Test
    public void aRechargeBeyondThePointsPaysTheRestOnlineAndTheBillingPageStaysUnpaid() throws Exception {
        dashboard("919876543210");
        recharge("9822001122", "150", 2, true);
        // The payment page is read by fetching the URL the WebView last loaded.
        String url = shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl();
        String shown = AppRunner.get(url);
        // The points cover part of the amount and the rest is due online. The page still reports
        // it unpaid.
        assertTrue(shown, shown.contains("Amount: 46.0 INR, points: 1248") && shown.contains("Status: unpaid"));
        // No points are taken while the payment stays unpaid.
        assertEquals("(Points: 1250)", points());
    }

    @Test
    public void theRechargeFormChecksItsFieldsAndTheBalance() throws Exception {
        dashboard("919800011122"); // a number the server has no points for
        // Each row holds the number, the amount, the provider position and the expected toast.
        // Provider 0 counts as no selection, and the last row passes every field check and fails
        // on this user's empty balance.
        String[][] cases = {{"", "50", "1", "Please enter mobile number"}, {"9822001122", "", "1", "Please enter amount"},
                {"9822001122", "50", "0", "Please select a provider"}, {"9822001122", "50", "1", "Insuffient points credit in your account"}};
        for (String[] c : cases) {
            // Points are always requested, so the last case reaches the balance check.
            recharge(c[0], c[1], Integer.parseInt(c[2]), true);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        ((ViewPager) d.findViewById(R.id.viewpager)).setCurrentItem(1);
        ((View) d.findViewById(R.id.spinnerProviderDTH).getParent()).findViewById(R.id.txvSubmit).performClick();
        // Asserted without idling, so this check runs synchronously on the click.
        assertEquals("Please enter Subscriber id", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Exercises the vendor side of the dashboard end to end: listing, registering, editing and
 * deleting the user's businesses, uploading a logo, and managing catalogue products, ads and
 * articles. Tests reach a screen through ShopSteps, act on views of the shared dashboard field,
 * and then check the result twice: in the visible text and in what the back end answers to direct
 * requests made with AppRunner.post. Files are written to external storage and picked through the
 * app's own file explorer by pickInExplorer. Queued uploads are sent only once
 * runner.runServices() runs the pending services, after which uploaded() downloads the stored file
 * so its bytes can be compared with the original.
 */
package com.garterex.mycity.jobs;

import static com.garterex.mycity.AppRunner.post;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garterex.mycity.AppRunner;
import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.filemanager.FileExplorerActivity;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.activity.MyWb1;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The vendor area: my businesses (J75-J78), logo (J79), catalogue (J80-J83), ads and articles (J84, J85), upload service B06. */
@RunWith(RobolectricTestRunner.class)
public class VendorAreaJobsTest {

    /**
     * JSON member naming the logged-in vendor user; it is appended to direct server requests so
     * they act as that user.
     */
    private static final String ME = "\"userid\":\"919876543210\"";
    private final AppRunner runner = new AppRunner();
    /**
     * The screen every helper acts on; myBusinesses or openAshaStores must set it before click,
     * type or rowAction are used.
     */
    private DashboardActivity dashboard;

    @After
    public void stop() throws Exception {
        runner.stop();
    }

    private void click(int id) throws Exception {
        dashboard.findViewById(id).performClick();
        // The two-second idle after each click lets server round trips and screen changes settle
        // before the next check.
        runner.idle(2000);
    }

    private void type(int id, String text) {
        ((EditText) dashboard.findViewById(id)).setText(text);
    }

    private String shown() {
        // Each visible string sits on its own line, so a check for a name followed by a line break
        // matches only when the name ends its line.
        return String.join("\n", runner.visibleText());
    }

    /** Home (vendor mode, J71) → Vendor Area → my businesses. */
    private ListView myBusinesses() throws Exception {
        dashboard = ShopSteps.dashboard(runner, R.string.mode_vendor);
        click(R.id.txvVendorArea);
        return dashboard.findViewById(R.id.listVendors);
    }

    private void openAshaStores(int entry) throws Exception {
        // Reaches the chosen option of the first owned business and keeps the dashboard that the
        // step returns.
        dashboard = ShopSteps.myBusinessOption(runner, entry);
    }

    private void rowAction(int list, int row, int action) throws Exception {
        ListView view = dashboard.findViewById(list);
        // The row view is built from the adapter rather than taken from the list, and the action
        // is clicked on it; this relies on the adapter wiring its click handlers in getView.
        view.getAdapter().getView(row, null, view).findViewById(action).performClick();
        runner.idle(2000);
    }

    /** Answers the file explorer the screen opened (J86) by picking the file there, as the user would. */
    static void pickInExplorer(AppRunner runner, Activity caller, String... path) throws Exception {
        // The screen must have started the file explorer for a result; any other target fails
        // here.
        Intent asked = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(FileExplorerActivity.class.getName(), asked.getComponent().getClassName());
        Activity explorer = Robolectric.buildActivity(FileExplorerActivity.class, asked).setup().get();
        GridView grid = explorer.findViewById(R.id.grdFiles);
        for (String name : path) {
            int at = 0;
            while (!((com.garterex.mycity.filemanager.FileItem) grid.getAdapter().getItem(at)).getName().equals(name)) at++;
            grid.performItemClick(null, at, 0);
        }
        // The explorer's result code and intent are handed back to the caller, as onActivityResult
        // would receive them.
        shadowOf(caller).receiveResult(asked, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
        // The caller becomes the runner's current screen again, so later runner calls act on it.
        runner.current = caller;
        runner.idle(300);
    }

    /** The file the back end stores under this field of its answer, as the app would download it. */
    static byte[] uploaded(String answer, String field) throws Exception {
        // Only an http address under /android/upload/ counts, so an empty or different field fails
        // the assertion with the whole answer shown.
        java.util.regex.Matcher url = java.util.regex.Pattern.compile("\"" + field + "\":\"(http[^\"]+/android/upload/[^\"]+)\"").matcher(answer);
        assertTrue(answer, url.find());
        try (java.io.InputStream in = new java.net.URL(url.group(1)).openStream()) {
            // Downloads the stored file through a plain URL stream, which the try block closes.
            return in.readAllBytes();
        }
    }

    static File picture(String dir, String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        file.getParentFile().mkdirs();
        // A blank 64 by 48 JPEG. Tests read its bytes and compare them with the upload, so it must
        // be written before the screen opens.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    @Test
    public void myBusinessesListTheVendorsIOwnAndOpenTheirOptions() throws Exception {
        ListView list = myBusinesses();
        assertEquals("Asha Stores", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txvVendorName)).getText());
        list.performItemClick(null, 0, 0);
        runner.idle(500);
        // Opening a business shows its option list, checked here by two of its entries.
        assertTrue(shown(), dashboard.findViewById(R.id.txvCatalogue).isShown() && dashboard.findViewById(R.id.txvArticle).isShown());
    }

    @Test
    public void aRegisteredBusinessJoinsMyBusinesses() throws Exception {
        myBusinesses();
        click(R.id.fabManagerVendor);
        // Retailer is the category chosen; the server is later expected to file it under category
        // 5 and service type 101.
        click(R.id.txvRetailer);
        type(R.id.edtName, "Asha Bakery");
        // A name alone is refused, and the address error shows on its input layout rather than as
        // a toast.
        click(R.id.btnDone);
        assertEquals("Firm Address cannot be blank", ((TextInputLayout) dashboard.findViewById(R.id.tilAddress)).getError());
        type(R.id.edtVendorAddress, "3 Church Square");
        type(R.id.edtContactName, "Asha Rao");
        type(R.id.edtContactNumber, "9822012345");
        click(R.id.btnDone);
        assertEquals("Vendor Registered successfully. Our verification will activate it shortly", ShadowToast.getTextOfLatestToast());
        click(R.id.txvVendorArea);
        assertTrue(shown(), shown().contains("Asha Bakery"));
        // The server's own list, not just the screen, must hold the new business with a numeric
        // id.
        assertTrue(post("{\"reqtype\":\"myvendorlist\"," + ME + "}")
                .matches(".*\"CatID\":\"5\",\"ServiceTypeID\":\"101\",\"vendorid\":\"\\d+\",\"vendorname\":\"Asha Bakery\".*"));
        // Searched in city 12, the new business must carry the contact number that was typed.
        assertTrue(post("{\"reqtype\":\"vendor_list\",\"cityid\":\"12\",\"searchstring\":\"Asha Bakery\"," + ME + "}")
                .contains("\"contactno\":\"9822012345\""));
    }

    @Test
    public void aBusinessIsEditedAndDeletedFromItsLongPressMenu() throws Exception {
        ListView list = myBusinesses();
        // The long-press handler is called directly for row 0; item 0 of its menu opens the edit
        // form, already filled in.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        runner.idle(2000);
        assertEquals("Asha Stores", ((EditText) dashboard.findViewById(R.id.edtName)).getText().toString());
        type(R.id.edtName, "Asha Super Stores");
        type(R.id.edtVendorAddress, "12 Market Road");
        type(R.id.edtContactName, "Asha Rao");
        click(R.id.btnDone);
        click(R.id.txvVendorArea);
        assertTrue(shown(), shown().contains("Asha Super Stores"));
        list = dashboard.findViewById(R.id.listVendors);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Item 1 of the same menu deletes; with the only business gone, reopening the area reports
        // that there are none.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        runner.idle(2000);
        click(R.id.txvVendorArea);
        assertEquals("No vendors registered for your account!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEditOfABusinessTheServerNoLongerHasFails() throws Exception {
        ListView list = myBusinesses();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        runner.idle(2000);
        // The business is deleted on the server behind the open form, so saving the edit fails.
        post("{\"reqtype\":\"addvendor\",\"action\":\"delete\",\"vendorid\":\"88\"," + ME + "}");
        type(R.id.edtVendorAddress, "12 Market Road");
        type(R.id.edtContactName, "Asha Rao");
        click(R.id.btnDone);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        // The form stays up after the failure.
        assertTrue(dashboard.findViewById(R.id.btnDone).isShown());
    }

    @Test
    public void advancedOptionsOpenTheServersBroadcastPage() throws Exception {
        myBusinesses();
        click(R.id.txvAdvancedOptions);
        Activity page = runner.follow(3000);
        assertEquals(MyWb1.class, page.getClass());
        // The page address carries the user id as a query parameter.
        assertEquals("https://D12.vendorhub.example/android/broadcast.aspx?userid=919876543210",
                page.getIntent().getStringExtra("extra_web_url"));
    }

    @Test
    public void aLogoPickedInTheFileExplorerBecomesTheVendorIcon() throws Exception {
        picture("DCIM", "logo.jpg");
        openAshaStores(R.id.txvCatalogueLogo);
        // Gives the logo option time to open the file explorer before the pick.
        runner.follow(500);
        pickInExplorer(runner, dashboard, "DCIM", "logo.jpg");
        runner.idle(2000);
        assertEquals("Logo uploaded Successfully", ShadowToast.getTextOfLatestToast());
        // The old logo address must be gone from the server's list once the new logo is stored.
        assertFalse(post("{\"reqtype\":\"myvendorlist\"," + ME + "}").contains("media/asha.png"));
    }

    @Test
    public void theCatalogueShowsMyProducts() throws Exception {
        openAshaStores(R.id.txvCatalogue);
        assertTrue(shown(), shown().contains("Basmati Rice 5 kg") && shown().contains("Sunflower Oil 1 L"));
    }

    @Test
    public void anAddedProductIsQueuedLocallyThenUploadedWithItsPicture() throws Exception {
        byte[] lamp = Files.readAllBytes(picture("MyCityMedia/sent/Images", "lamp.jpg").toPath()); // a picture sent before, picked again
        openAshaStores(R.id.txvCatalogue);
        click(R.id.fabAddMore);
        type(R.id.edtProdName, "Oil Lamp");
        type(R.id.edtPoints, "15");
        type(R.id.edtQuantity, "1 piece");
        type(R.id.edtRate, "90");
        click(R.id.imgAttach);
        // Choosing image in the attach dialog opens the file explorer.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rdBtnImage).performClick();
        runner.follow(500);
        pickInExplorer(runner, dashboard, "MyCityMedia", "sent", "Images", "lamp.jpg");
        assertEquals("Image Attached", ((TextView) dashboard.findViewById(R.id.txvFileName)).getText().toString());
        click(R.id.txvAddToCatalogue);
        assertEquals("Uploading...", ShadowToast.getTextOfLatestToast());
        // Until the service runs, the row shows locally with its name on its own line and an
        // Uploading status.
        assertTrue(shown(), shown().contains("Oil Lamp\n") && shown().contains("Uploading..."));
        // Picking a file does not move or delete it from its folder.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "MyCityMedia/sent/Images/lamp.jpg").exists());
        // The queued upload runs only here; before this, the server has no such product.
        runner.runServices();
        runner.idle(3000);
        assertFalse(shown(), shown().contains("Uploading..."));
        String catalogue = post("{\"reqtype\":\"prod_list\",\"vendorid\":\"88\"," + ME + "}");
        // The server shows the rate with INR appended.
        assertTrue(catalogue, catalogue.contains("\"prodname\":\"Oil Lamp\"") && catalogue.contains("90 INR"));
        // The stored picture must match the picked file byte for byte.
        assertTrue(java.util.Arrays.equals(lamp, uploaded(catalogue, "imageurl")));
    }

    @Test
    public void aProductNeedsANameTenPointsAndAFile() throws Exception {
        openAshaStores(R.id.txvCatalogue);
        click(R.id.fabAddMore);
        click(R.id.txvAddToCatalogue);
        assertEquals("Product name is required field!", ShadowToast.getTextOfLatestToast());
        type(R.id.edtProdName, "Oil Lamp");
        // Both too few points and an 11-digit value, larger than an int can hold, are refused with
        // the minimum-points message.
        for (String points : new String[] {"9", "99999999999"}) {
            type(R.id.edtPoints, points);
            click(R.id.txvAddToCatalogue);
            assertEquals("Minimum 10 Points per Unit is required.", ShadowToast.getTextOfLatestToast());
        }
        type(R.id.edtPoints, "10");
        click(R.id.txvAddToCatalogue);
        assertEquals("Please attach a product image, video, or pdf", ShadowToast.getTextOfLatestToast());
        // Failed checks must queue nothing in the local upload table.
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(
                MyCityApplication.getDatabaseHelper(dashboard).getReadableDatabase(), "catalogue_upload_table"));
    }

    @Test
    public void anEditedProductIsSentWithoutANewFile() throws Exception {
        openAshaStores(R.id.txvCatalogue);
        // The edit action of row 0 loads that product into the add form, relabelled for an update.
        rowAction(R.id.listProduct, 0, R.id.txvEdit);
        assertEquals("Update Product", ((TextView) dashboard.findViewById(R.id.txvAddToCatalogue)).getText().toString());
        assertEquals("Basmati Rice 5 kg", ((EditText) dashboard.findViewById(R.id.edtProdName)).getText().toString());
        type(R.id.edtProdName, "Basmati Rice 10 kg");
        type(R.id.edtPoints, "30");
        // No new file is attached; the update is still queued and then sent by the service.
        click(R.id.txvAddToCatalogue);
        assertEquals("Updating...", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(), shown().contains("Basmati Rice 10 kg\n") && shown().contains("Updating..."));
        runner.runServices();
        runner.idle(3000);
        assertFalse(shown(), shown().contains("Updating..."));
        String catalogue = post("{\"reqtype\":\"prod_list\",\"vendorid\":\"88\"," + ME + "}");
        assertTrue(catalogue, catalogue.contains("\"prodname\":\"Basmati Rice 10 kg\""));
    }

    @Test
    public void aDeletedProductLeavesTheServersCatalogue() throws Exception {
        openAshaStores(R.id.txvCatalogue);
        rowAction(R.id.listProduct, 0, R.id.txvDelete);
        assertEquals("Product deleted successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(shown().contains("Basmati Rice 5 kg"));
        // The product is gone from the server as well as from the list.
        assertFalse(post("{\"reqtype\":\"prod_list\",\"vendorid\":\"88\"," + ME + "}").contains("Basmati"));
    }

    @Test
    public void offlineADeleteIsRefusedAndTheAppCloses() throws Exception {
        openAshaStores(R.id.txvCatalogue);
        // Going offline after the catalogue has loaded makes the delete fail its network check.
        AppRunner.offline(dashboard, true);
        rowAction(R.id.listProduct, 0, R.id.txvDelete);
        AlertDialog sorry = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry", shadowOf(sorry).getTitle().toString());
        sorry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runner.idle(300);
        assertTrue(dashboard.isFinishing());
        // The refused delete leaves the server's catalogue unchanged.
        assertTrue(post("{\"reqtype\":\"prod_list\",\"vendorid\":\"88\"," + ME + "}").contains("Basmati"));
    }

    @Test
    public void myAdsAreListedAndDeleted() throws Exception {
        openAshaStores(R.id.txvAdvertisement);
        assertTrue(shown(), shown().contains("Post Advertisement") && shown().contains("Festival offer at Asha Stores"));
        // Ads use the same row ids as products, and deleting one reports with the product message.
        rowAction(R.id.listProduct, 0, R.id.txvDelete);
        assertEquals("Product deleted successfully", ShadowToast.getTextOfLatestToast());
        // An empty JSON array means the only ad was removed.
        assertEquals("[]", post("{\"reqtype\":\"postadlist\",\"vendorid\":\"88\"}"));
    }

    @Test
    public void aPostedArticleIsUploadedByTheServiceWithItsPicture() throws Exception {
        byte[] tips = Files.readAllBytes(picture("MyCityMedia/sent/Images", "tips.jpg").toPath()); // a picture sent before, picked again
        openAshaStores(R.id.txvArticle);
        assertTrue(shown(), shown().contains("Professional Article"));
        click(R.id.fabAddMore);
        type(R.id.edtAdName, "Five kitchen tips");
        click(R.id.txvPublish);
        // Points are checked before the file, so a name alone is refused.
        assertEquals("Please assign points to upload Ad!", ShadowToast.getTextOfLatestToast());
        type(R.id.edtEpoint, "5");
        click(R.id.imgAttach);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rdBtnImage).performClick();
        runner.follow(500);
        pickInExplorer(runner, dashboard, "MyCityMedia", "sent", "Images", "tips.jpg");
        click(R.id.txvPublish);
        assertEquals("Uploading...", ShadowToast.getTextOfLatestToast());
        // The queued row shows name, points and status on consecutive lines.
        assertTrue(shown(), shown().contains("Five kitchen tips\n5\nUploading..."));
        runner.runServices();
        runner.idle(3000);
        assertFalse(shown(), shown().contains("Uploading..."));
        String articles = post("{\"reqtype\":\"postprofadlist\",\"vendorid\":\"88\"}");
        assertTrue(articles, articles.contains("\"adname\":\"Five kitchen tips\""));
        // The article's stored picture, found under its url field, must equal the picked file.
        assertTrue(java.util.Arrays.equals(tips, uploaded(articles, "url")));
    }
}

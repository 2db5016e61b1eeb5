/*
 * Exercises the classified-ads screens reached from the Dashboard: category and sub-category
 * lists, a post's media, enquiries, deleting, and posting with or without a picture. The helpers
 * build on each other. openClassifieds taps the Dashboard card. openSellList goes on into Sell and
 * one sub-category. postWithPicture fills the requirement form and answers the file explorer's
 * result with a file. Uploads don't run by themselves: runUpload finds the upload intent the app
 * started and runs the IntentService by hand. Afterwards the latest toast and
 * ClassifiedUploadStore show the outcome, and ShopSteps.post calls the stub server to seed or
 * check data.
 */
package com.garterex.mycity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.garterex.mycity.AppRunner;
import com.garterex.mycity.R;
import com.garterex.mycity.service.upload.ClassifiedsFileUploadService;
import com.garterex.mycity.system.db.tables.ClassifiedUploadStore;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.activity.VideoActivity;
import com.garterex.mycity.ui.activity.ViewPagerActivity;
import com.garterex.mycity.ui.fragment.ClassifiedListFragment;
import com.garterex.mycity.ui.fragment.ClassifiedPostFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J22 to J27: classified categories and lists, a post's media, an enquiry, deleting, posting and quick posting. */
@RunWith(RobolectricTestRunner.class)
public class ClassifiedJobsTest {

    private final AppRunner runner = new AppRunner();
    /**
     * Set by openClassifieds or directly by a test; every helper that reads it needs one of those
     * to have run first.
     */
    private DashboardActivity d;

    @After
    public void stop() throws Exception {
        runner.stop();
    }

    private void openClassifieds() throws Exception {
        d = ShopSteps.dashboard(runner);
        d.findViewById(R.id.txvClassified).performClick();
        // Settling after the tap gives the category load time to finish before the caller reads
        // the screen.
        ShopSteps.settle(runner);
    }

    /** Sell, then the sub-category at pos (0 Cars, 1 Bikes). */
    private ListView openSellList(int pos) throws Exception {
        openClassifieds();
        d.findViewById(R.id.txvSell).performClick();
        runner.idle(300);
        ShopSteps.tapRow(d, R.id.lsv_classsified_sub_cat, pos);
        ShopSteps.settle(runner);
        // The list of the sub-category just opened; row() builds entries from its adapter.
        return (ListView) d.findViewById(R.id.lsvPosts);
    }

    private View row(ListView posts, int pos) {
        // The adapter is asked for a new view of the row, with no recycled view, so rows can be
        // read and clicked even if the ListView never laid them out.
        return posts.getAdapter().getView(pos, null, posts);
    }

    /** Runs the upload the app started, as Android runs an IntentService, and lets its answer arrive. */
    private void runUpload() throws Exception {
        // Started services are popped in order, and any that are not the upload service are
        // skipped. If no upload was started, getNextStartedService runs out and returns null, and
        // the loop fails with a NullPointerException.
        Intent started;
        do {
            started = shadowOf(d).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(ClassifiedsFileUploadService.class.getName()));
        // handleIntent runs the service's work synchronously on the test thread with the exact
        // intent the app sent.
        Robolectric.buildIntentService(ClassifiedsFileUploadService.class, started).create().handleIntent();
        ShopSteps.settle(runner);
    }

    @Test
    public void j22CategoriesSubCategoriesAndTheListOfPosts() throws Exception {
        openClassifieds();
        assertTrue(runner.visibleText().containsAll(java.util.List.of("Buy", "Sell", "Rent", "Job Offer")));
        d.findViewById(R.id.txvSell).performClick();
        runner.idle(300);
        assertTrue(runner.visibleText().containsAll(java.util.List.of("Cars", "Bikes")));
        ShopSteps.tapRow(d, R.id.lsv_classsified_sub_cat, 0);
        ShopSteps.settle(runner);
        assertTrue(ShopSteps.shown(d) instanceof ClassifiedListFragment);
        assertTrue(runner.visibleText().contains("Hatchback 2015, good condition, call after 6"));
        assertTrue(runner.visibleText().contains("Posted By : Ravi K"));
        assertTrue(runner.visibleText().contains("Send Enquiry"));
        // The Cars list leaves out the Bikes post, so lists are filtered by sub-category.
        assertFalse(runner.visibleText().contains("Scooter 2019, one owner"));
    }

    @Test
    public void j22ListChecks() throws Exception {
        openClassifieds();
        d.findViewById(R.id.txvJobOffer).performClick(); // no sub-categories, nothing posted
        ShopSteps.settle(runner);
        assertTrue(ShopSteps.shown(d) instanceof ClassifiedListFragment);
        assertEquals("No posts to display!!", ShadowToast.getTextOfLatestToast());
        // Popping returns to the category screen so its category list can be used next.
        d.getSupportFragmentManager().popBackStackImmediate();
        ShopSteps.tapRow(d, R.id.lsvCategory, 2); // Sell from the category list: no sub-category chosen
        ShopSteps.settle(runner);
        assertTrue(runner.visibleText().contains("Hatchback 2015, good condition, call after 6"));
        d.findViewById(R.id.txvSubmit).performClick();
        // Quick posting is refused when the list was reached without choosing a sub-category.
        assertEquals("Please select category!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j23APostsImageOpensTheViewerAndItsVideoThePlayer() throws Exception {
        ListView posts = openSellList(1);
        assertTrue(runner.visibleText().contains("Scooter 2019, one owner"));
        row(posts, 0).findViewById(R.id.imgClassifiedType).performClick(); // the newest: a video
        Intent video = shadowOf(d).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://D12.portal.example/media/bike703.mp4", video.getStringExtra("extra_video_file_path"));
        // getNextStartedActivity consumes each intent it returns, so this second tap's intent is
        // read next.
        row(posts, 1).findViewById(R.id.imgClassifiedType).performClick();
        Intent image = shadowOf(d).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), image.getComponent().getClassName());
        // Images are passed as a list of paths; the post's picture is its first element.
        assertEquals("http://D12.portal.example/media/scooter.jpg", image.getStringArrayListExtra("extra_image_path_list").get(0));
    }

    @Test
    public void j24EnquiryOnSomeoneElsesPost() throws Exception {
        ListView posts = openSellList(0);
        // On someone else's post this button sends an enquiry; on the user's own post it deletes
        // (see j25).
        row(posts, 0).findViewById(R.id.txvEnquiryDelete).performClick();
        runner.idle(300);
        DialogFragment enquiry = (DialogFragment) d.getSupportFragmentManager().findFragmentByTag("tag_classified_enquiry_dialog");
        enquiry.getView().findViewById(R.id.txvSend).performClick();
        // An empty message is refused before anything is sent.
        assertEquals("Please enter some message to send !", ShadowToast.getTextOfLatestToast());
        ((EditText) enquiry.getView().findViewById(R.id.edtMessageContent)).setText("Is it still available?");
        enquiry.getView().findViewById(R.id.txvSend).performClick();
        ShopSteps.settle(runner);
        assertEquals("Thanks ! Enquiry has been sent successfully.", ShadowToast.getTextOfLatestToast());
        // After a successful send the dialog is removed.
        assertFalse(enquiry.isAdded());
    }

    @Test
    public void j25DeletingMyOwnPostAfterConfirming() throws Exception {
        runner.startServer();
        // The post is seeded on the stub server before the list loads, so it shows as the first
        // row with a Delete button.
        ShopSteps.post("postclassified", "\"action\":\"add\",\"catid\":\"103\",\"subcatid\":\"7\",\"cityid\":\"12\",\"desc\":\"Sedan+for+sale\",\"filetype\":\"T\"");
        ListView posts = openSellList(0);
        assertEquals("Sedan for sale", ((android.widget.TextView) row(posts, 0).findViewById(R.id.txvDescription)).getText().toString());
        row(posts, 0).findViewById(R.id.txvEnquiryDelete).performClick(); // reads "Delete"
        runner.idle(300);
        // The delete confirmation is shown under the share-location dialog's tag.
        DialogFragment confirm = (DialogFragment) d.getSupportFragmentManager().findFragmentByTag("tag_share_location_dialog");
        assertEquals("Are you sure you want to delete this classified?",
                ((android.widget.TextView) confirm.getView().findViewById(R.id.txvDescription)).getText().toString());
        confirm.getView().findViewById(R.id.txvYes).performClick();
        ShopSteps.settle(runner);
        assertEquals("Classified has been deleted successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(runner.visibleText().contains("Sedan for sale"));
        // The server is checked too: its list for category 103, with no sub-category given, no
        // longer contains the post.
        assertFalse(ShopSteps.post("classified", "\"catid\":\"103\",\"cityid\":\"12\",\"olderno\":\"-1\"").contains("Sedan"));
    }

    @Test
    public void j25DeletingAPostTheServerNoLongerHasShowsItsAnswer() throws Exception {
        runner.startServer();
        ShopSteps.post("postclassified", "\"action\":\"add\",\"catid\":\"103\",\"subcatid\":\"7\",\"cityid\":\"12\",\"desc\":\"Sedan+for+sale\",\"filetype\":\"T\"");
        ListView posts = openSellList(0);
        // The first "id" value is cut from the raw JSON text: split after "id":" and keep
        // everything up to the next quote. For ..."id":"55",... this gives 55.
        String id = ShopSteps.post("classified", "\"catid\":\"103\",\"subcatid\":\"7\",\"cityid\":\"12\",\"olderno\":\"-1\"").split("\"id\":\"")[1].split("\"")[0];
        // The server copy is deleted after the app has shown the list, so the app still shows the
        // row it is about to delete.
        ShopSteps.post("enq_delete", "\"adid\":\"" + id + "\""); // already deleted on the server
        row(posts, 0).findViewById(R.id.txvEnquiryDelete).performClick();
        runner.idle(300);
        ((DialogFragment) d.getSupportFragmentManager().findFragmentByTag("tag_share_location_dialog")).getView()
                .findViewById(R.id.txvYes).performClick();
        ShopSteps.settle(runner);
        assertEquals("Classified not found", ShadowToast.getTextOfLatestToast());
        // The server's "not found" answer is shown as a toast, and the row is kept in the list.
        assertTrue(runner.visibleText().contains("Sedan for sale"));
    }

    @Test
    public void j27AQuickPostInAFreshRunIsMarkedSent() throws Exception {
        // a fresh run of the app: the posting form was never opened
        ClassifiedPostFragment.titleEdit = ClassifiedPostFragment.descriptionEdit = null;
        // These static fields keep their values across tests in one run, so they are cleared to
        // match a run where the form never opened.
        ClassifiedPostFragment.imageAdapter = null;
        java.lang.reflect.Field context = ClassifiedsFileUploadService.class.getDeclaredField("appContext");
        // setAccessible lets the field be written whatever its declared access.
        context.setAccessible(true);
        context.set(null, null);
        openSellList(1); // Bikes
        ((EditText) d.findViewById(R.id.edtMsgDescription)).setText("Helmet for sale");
        d.findViewById(R.id.txvPost).performClick();
        runUpload();
        assertEquals("File uploaded successfully.", ShadowToast.getTextOfLatestToast());
        // After the upload succeeds, no unsent row remains for category 103.
        assertEquals(0, new ClassifiedUploadStore(d).getUnsentClassifieds("103").size());
    }

    @Test
    public void requirementWaitsForTheCategories() throws Exception {
        d = ShopSteps.dashboard(runner);
        // With the device offline, the category load fails before Requirement is tapped.
        AppRunner.offline(d, true);
        d.findViewById(R.id.txvClassified).performClick(); // "Sorry": the categories can't load
        ShopSteps.settle(runner);
        d.findViewById(R.id.txvRequirement).performClick();
        runner.idle(300);
        // The posting form isn't opened while the categories are missing.
        assertFalse(ShopSteps.shown(d) instanceof ClassifiedPostFragment);
    }

    /** Requirement: Sell, Bikes, a title, the description and this picture picked in the file manager, then Post. */
    private void postWithPicture(String description, File picked) throws Exception {
        // A camera feature is reported before the form opens, so the attach dialog is reached with
        // that feature present.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        openClassifieds();
        d.findViewById(R.id.txvRequirement).performClick();
        runner.idle(300);
        assertTrue(ShopSteps.shown(d) instanceof ClassifiedPostFragment);
        ((Spinner) d.findViewById(R.id.spnrCategory)).setSelection(2); // Sell
        runner.idle(300);
        ((Spinner) d.findViewById(R.id.spnrSubCategory)).setSelection(1); // Bikes
        runner.idle(300);
        ((EditText) d.findViewById(R.id.edtTitle)).setText("Scooter");
        d.findViewById(R.id.btnPost).performClick();
        // A title alone is not enough: posting needs a description or an attached file.
        assertEquals("Either attach a file or enter some text message", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.edtDescription)).setText(description);
        // Parent folders are created first, then RED's decoded bytes are written where the file
        // explorer's answer will point.
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), Base64.getDecoder().decode(RED));
        d.findViewById(R.id.imgAttach).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.rdBtnFileManager).performClick();
        runner.follow(300); // the user allows storage
        // The file explorer was started for a result; the test answers as the explorer would, with
        // the picked file's Uri.
        Intent explorer = shadowOf(d).getNextStartedActivityForResult().intent;
        shadowOf(d).receiveResult(explorer, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        d.findViewById(R.id.btnPost).performClick();
        // "Sending..." shows that the post passed validation and an upload was started.
        assertEquals("Sending...", ShadowToast.getTextOfLatestToast());
    }

    /** A one-pixel red PNG. */
    private static final String RED = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * This is where the tests expect the app's sent copy of red.png; deleting it before runUpload
     * makes the upload fail.
     */
    private static File sent() {
        return new File(Environment.getExternalStorageDirectory(), "MyCityMedia/sent/Images/red.png");
    }

    @Test
    public void j26PostingARequirementWithAPictureSentBeforeUploadsTheWholePicture() throws Exception {
        postWithPicture("Red scooter, 2020", sent()); // picked again where the earlier copy lies
        runUpload();
        assertEquals("File uploaded successfully.", ShadowToast.getTextOfLatestToast());
        // After success the form's description field is emptied.
        assertEquals("", ((EditText) d.findViewById(R.id.edtDescription)).getText().toString());
        String list = ShopSteps.post("classified", "\"catid\":\"103\",\"subcatid\":\"8\",\"cityid\":\"12\",\"olderno\":\"-1\"");
        assertTrue(list, list.contains("\"classdesc\":\"Red+scooter%2C+2020\"") && list.contains("\"filetype\":\"I\""));
        // The bytes behind the post's filepath, as VendorAreaJobsTest.uploaded reads them, must
        // equal every byte written.
        assertTrue(java.util.Arrays.equals(Base64.getDecoder().decode(RED), VendorAreaJobsTest.uploaded(list, "filepath")));
    }

    @Test
    public void j26AnUploadThatFailsLeavesItsRowMarkedFailed() throws Exception {
        postWithPicture("Blue scooter", new File(Environment.getExternalStorageDirectory(), "DCIM/red.png"));
        // The picture is picked from DCIM, but the sent copy is then removed.
        sent().delete(); // the copy is gone before the upload runs
        runUpload();
        assertEquals("File upload failed.", ShadowToast.getTextOfLatestToast());
        // A failed upload stays in the store as unsent, with status 3.
        assertEquals(3, new ClassifiedUploadStore(d).getUnsentClassifieds("103").get(0).getStatus());
    }

    @Test
    public void j27QuickPostFromASubCategoryIsListedThereBesideAFailedUpload() throws Exception {
        postWithPicture("Blue scooter", new File(Environment.getExternalStorageDirectory(), "DCIM/red.png"));
        sent().delete();
        runUpload(); // fails: its row stays in the Sell list as unsent
        // AppRunner tracks a current activity; it is pointed back at the Dashboard so visibleText
        // and settle read this screen again.
        runner.current = d; // back from the file explorer
        d.getSupportFragmentManager().popBackStackImmediate();
        d.findViewById(R.id.txvSell).performClick();
        runner.idle(300);
        ShopSteps.tapRow(d, R.id.lsv_classsified_sub_cat, 1); // Bikes
        ShopSteps.settle(runner);
        ((EditText) d.findViewById(R.id.edtMsgDescription)).setText("Helmet for sale");
        AppRunner.offline(d, true);
        d.findViewById(R.id.txvPost).performClick();
        // While offline the quick post is refused with a toast before anything is stored.
        assertEquals("Device is out of network coverage!", ShadowToast.getTextOfLatestToast());
        AppRunner.offline(d, false);
        d.findViewById(R.id.txvPost).performClick();
        assertEquals("Sending...", ShadowToast.getTextOfLatestToast());
        // The quick post is listed at once as the user's own, before its upload runs.
        assertTrue(runner.visibleText().contains("Posted By : Me"));
        // Two unsent rows: the failed picture post and the new quick post.
        assertEquals(2, new ClassifiedUploadStore(d).getUnsentClassifieds("103").size());
        runUpload();
        String list = ShopSteps.post("classified", "\"catid\":\"103\",\"subcatid\":\"8\",\"cityid\":\"12\",\"olderno\":\"-1\"");
        // Once the upload has run, the helmet post is on the server under sub-category 8, Bikes.
        assertTrue(list, list.contains("\"classdesc\":\"Helmet+for+sale\""));
    }
}

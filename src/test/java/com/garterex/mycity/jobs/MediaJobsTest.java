/*
 * Robolectric tests drive the file explorer, the camera attachment on the catalogue form, the
 * image viewer and the video player through their activities. They check toasts, result codes,
 * result intents and started services. Files are written to emulated external storage before the
 * activity under test is built, so the explorer and the player find them when they start. Timed
 * idles on the shared runner let posted work and countdowns run before each assertion.
 */
package com.garterex.mycity.jobs;

import static com.garterex.mycity.AppRunner.post;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.media.ExifInterface;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import com.garterex.mycity.AppRunner;
import com.garterex.mycity.R;
import com.garterex.mycity.filemanager.FileExplorerActivity;
import com.garterex.mycity.filemanager.FileItem;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.activity.VideoActivity;
import com.garterex.mycity.ui.activity.ViewPagerActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The file explorer (J86), the camera (J87), the image viewer (J88) and the video player (J89). */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own runner, which stop()
     * shuts down afterwards.
     */
    private final AppRunner runner = new AppRunner();

    @After
    public void stop() throws Exception {
        runner.stop();
    }

    /**
     * Collects the names of all adapter items in adapter order; every item must be a FileItem or
     * the cast throws.
     */
    private static List<String> names(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) out.add(((FileItem) grid.getAdapter().getItem(i)).getName());
        return out;
    }

    @Test
    public void theExplorerShowsOnlyFoldersHoldingTheAskedTypeAndReturnsThePickedPath() throws Exception {
        // This path is the result the explorer must return at the end of the test.
        File photo = VendorAreaJobsTest.picture("DCIM/Camera", "a.jpg");
        // A video next to the photo, which the type-0 listing must leave out (see the sorted
        // assertion below).
        new File(photo.getParentFile(), "clip.mp4").createNewFile();
        // A folder holding only an mp3, so the top level must not list it.
        new File(Environment.getExternalStorageDirectory(), "Music").mkdirs();
        new File(Environment.getExternalStorageDirectory(), "Music/song.mp3").createNewFile();
        // setLength grows the file without writing data: 10 * 1048576 + 1 = 10485761 bytes, one
        // byte over the explorer's 10 MB limit.
        try (RandomAccessFile big = new RandomAccessFile(new File(photo.getParentFile(), "big.png"), "rw")) {
            big.setLength(10L * 1048576 + 1);
        }
        Intent asked = new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class).putExtra("extra_file_type", 0);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class, asked).setup().get();
        GridView grid = explorer.findViewById(R.id.grdFiles);
        // Only DCIM is listed, because Music has no file of the asked type.
        assertEquals(List.of("DCIM"), names(grid));
        // The first click opens DCIM and the second opens Camera; each is the single entry at
        // index 0.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 0, 0);
        // Sorted, because the adapter order is not part of the check; clip.mp4 must be absent.
        assertEquals(List.of("a.jpg", "big.png"), names(grid).stream().sorted().toList());
        grid.performItemClick(null, names(grid).indexOf("big.png"), 0);
        assertEquals("Files greater than 10 mb are not allowed to send!", ShadowToast.getTextOfLatestToast());
        // Back goes up one level to DCIM, whose only child is Camera.
        explorer.onBackPressed();
        assertEquals(List.of("Camera"), names(grid));
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, names(grid).indexOf("a.jpg"), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
        // The result Uri is parsed from the plain file path, not built as a file: Uri.
        assertEquals(Uri.parse(photo.getPath()), shadowOf(explorer).getResultIntent().getData());
    }

    @Test
    public void aCameraPictureIsTurnedUprightSavedAndUploadedAsTheProductImage() throws Exception {
        // Declaring a camera lets the Camera option go on to launch a capture intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        DashboardActivity dashboard = ShopSteps.myBusinessOption(runner, R.id.txvCatalogue);
        dashboard.findViewById(R.id.fabAddMore).performClick();
        // Lets the add-product form appear before its fields are filled.
        runner.idle(500);
        ((EditText) dashboard.findViewById(R.id.edtProdName)).setText("Clay Pot");
        ((EditText) dashboard.findViewById(R.id.edtPoints)).setText("12");
        dashboard.findViewById(R.id.imgAttach).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rdBtnCamera).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rdBtnVideo).performClick();
        // The video branch only shows this toast and starts nothing, so the image branch is tried
        // next.
        assertEquals("Video recording not supported on your device", ShadowToast.getTextOfLatestToast());
        dashboard.findViewById(R.id.imgAttach).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rdBtnCamera).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rdBtnImage).performClick();
        Intent camera = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes its picture, taken sideways, at the Uri it was given
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Writes a real 64x48 JPEG with the JVM's ImageIO, which Robolectric can run, so that
        // ExifInterface has a file to tag.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", shot);
        ExifInterface exif = new ExifInterface(shot.getPath());
        // Rotate-90 marks the picture as sideways; the app must turn it upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The result data is null, so the app has to read the picture from the EXTRA_OUTPUT Uri it
        // supplied.
        shadowOf(dashboard).receiveResult(camera, Activity.RESULT_OK, null);
        runner.idle(300);
        dashboard.findViewById(R.id.txvAddToCatalogue).performClick();
        assertEquals("Uploading...", ShadowToast.getTextOfLatestToast());
        // The upload is a started service; it is found by the file path extra rather than by its
        // class.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(i -> i.hasExtra("extra_file_path")).findFirst().get();
        File saved = new File(upload.getStringExtra("extra_file_path"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decodes only the bounds. Width 48 and height 64 prove the 64x48 picture was rotated a
        // quarter turn before it was saved.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), size);
        assertEquals(48, size.outWidth);
        assertEquals(64, size.outHeight);
        // Runs the queued upload, then the product list from the server must contain the new
        // product.
        runner.runServices();
        runner.idle(3000);
        assertTrue(post("{\"reqtype\":\"prod_list\",\"vendorid\":\"88\",\"userid\":\"919876543210\"}").contains("\"prodname\":\"Clay Pot\""));
    }

    @Test
    public void aCatalogueImageOpensInTheZoomableViewer() throws Exception {
        DashboardActivity dashboard = ShopSteps.myBusinessOption(runner, R.id.txvCatalogue);
        ListView products = dashboard.findViewById(R.id.listProduct);
        // Clicks the thumbnail on a freshly drawn row 0, whose listener is bound to the first
        // product.
        products.getAdapter().getView(0, null, products).findViewById(R.id.imgPrdThmnl).performClick();
        Activity viewer = runner.follow(1000);
        assertEquals(ViewPagerActivity.class, viewer.getClass());
        assertEquals(List.of("http://D12.portal.example/media/rice.jpg"), viewer.getIntent().getStringArrayListExtra("extra_image_path_list"));
        // Gives the viewer time to load the remote image into its first page.
        runner.idle(3000);
        android.support.v4.view.ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertNotNull(((android.widget.ImageView) pager.getChildAt(0)).getDrawable());
    }

    @Test
    public void anEarnAdImageReturnsItsPositionOnlyAfterTheCountdown() throws Exception {
        DashboardActivity dashboard = ShopSteps.dashboard(runner, R.string.mode_user);
        // Position 4 is the value the viewer must hand back once the countdown is over.
        dashboard.openImageViewer(new ArrayList<>(List.of("http://D12.portal.example/media/festival.jpg")), 4);
        Activity viewer = runner.follow(1000);
        runner.idle(2000);
        assertTrue(viewer.findViewById(R.id.txvTimer).isShown());
        // Leaving while the timer still shows gives RESULT_CANCELED and no position.
        viewer.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());

        // Reopens the same intent and waits 8 s, long enough for the countdown to end and hide the
        // timer.
        viewer = runner.open(shadowOf(dashboard).getNextStartedActivityForResult().intent);
        runner.idle(8000);
        assertFalse(viewer.findViewById(R.id.txvTimer).isShown());
        viewer.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // After the countdown, back returns RESULT_OK with the position under this extra.
        assertEquals(4, shadowOf(viewer).getResultIntent().getIntExtra("extra_image_is_callback_needed", -1));
    }

    @Test
    public void theVideoPlayerStreamsPlaysLocalFilesAndEndsAnAdWithItsPosition() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // With buffering required, the http address is set as the video URI, and back during
        // buffering only shows a toast.
        VideoActivity stream = Robolectric.buildActivity(VideoActivity.class, new Intent(app, VideoActivity.class)
                .putExtra("extra_video_buffering_required", true).putExtra("extra_video_file_path", "http://D12.portal.example/media/clip.mp4")).setup().get();
        VideoView view = stream.findViewById(R.id.video_player_view);
        assertEquals("http://D12.portal.example/media/clip.mp4", shadowOf(view).getVideoURIString());
        stream.onBackPressed();
        assertEquals("Buffering...", ShadowToast.getTextOfLatestToast());
        com.garterex.mycity.ui.activity.AdVideoActivity qrAd = Robolectric.buildActivity(com.garterex.mycity.ui.activity.AdVideoActivity.class,
                new Intent(app, com.garterex.mycity.ui.activity.AdVideoActivity.class).putExtra("extra_video_file_path", "http://D12.portal.example/media/qr.mp4")).setup().get();
        assertEquals("http://D12.portal.example/media/qr.mp4", shadowOf((VideoView) qrAd.findViewById(R.id.video_player_view)).getVideoURIString());

        // The player resolves a bare file name to this folder, as the path assertion below shows.
        File local = new File(Environment.getExternalStorageDirectory(), "MyCityMedia/videos/ad.mp4");
        local.getParentFile().mkdirs();
        local.createNewFile();
        VideoActivity ad = Robolectric.buildActivity(VideoActivity.class, new Intent(app, VideoActivity.class)
                .putExtra("extra_video_file_path", "ad.mp4").putExtra("extra_media_controller_required", false)
                .putExtra("extra_video_item_position", 3)).setup().get();
        view = ad.findViewById(R.id.video_player_view);
        assertEquals(local.getPath(), shadowOf(view).getVideoPath());
        // Calling the prepared listener by hand is what starts playback in the shadow view.
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        assertTrue(view.isPlaying());
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        // On completion the player returns result code 1001 and echoes the item position 3.
        assertEquals(1001, shadowOf(ad).getResultCode());
        assertEquals(3, shadowOf(ad).getResultIntent().getIntExtra("extra_video_item_position", -1));

        ad = Robolectric.buildActivity(VideoActivity.class, new Intent(app, VideoActivity.class)
                .putExtra("extra_video_file_path", "ad.mp4")).setup().get();
        // A playback error shows a toast, finishes the activity and deletes the local file.
        shadowOf((VideoView) ad.findViewById(R.id.video_player_view)).getOnErrorListener().onError(null, 1, 0);
        assertEquals("Some error occured, Please reload video!", ShadowToast.getTextOfLatestToast());
        assertTrue(ad.isFinishing());
        assertFalse(local.exists());
    }
}

/*
 * Checks that DownloadService saves the file named by "FILEPATH" under external storage and
 * reports progress to the broadcast action that matches the "IS_EARN_POINT" flag. The download
 * helper registers a receiver for just one action and runs the service against the stub server.
 * Its receiver writes each broadcast into a shared two-slot array, so the asserts see only the
 * final broadcast. The ad test also checks the saved file's length.
 */
package com.garterex.mycity.service.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.garterex.mycity.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.Main;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Slot 0 holds the list position and slot 1 the progress percent from the latest broadcast.
     * JUnit creates a fresh instance for each test, so both slots start at -1 every time.
     */
    private final int[] last = {-1, -1};

    /** Downloads FILEPATH for list position 3 and returns the file where the players look for it. */
    private File download(String action, boolean earnPoint) throws Exception {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The position is read back so the test can confirm the service returns the
                // caller's "POSITION" value rather than a fixed one.
                last[0] = intent.getIntExtra("POSITION", -1);
                last[1] = intent.getIntExtra("PROGRESS", 0);
            }
        }, new IntentFilter(action));
        Main server = Main.start(AppRunner.PORT);
        try {
            Intent intent = new Intent().putExtra("POSITION", 3)
                    .putExtra("FILEPATH", "http://D12.portal.example/media/pizza602.mp4");
            // The message-video test leaves the flag out entirely, so this covers the absent extra
            // rather than an explicit false.
            if (earnPoint) {
                intent.putExtra("IS_EARN_POINT", true);
            }
            Robolectric.buildService(DownloadService.class).create().get().onHandleIntent(intent);
            // Any broadcasts still queued on the main looper are delivered here, before the server
            // stops and before the asserts read the array.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop();
        }
        // The file is located by its expected path rather than taken from the service, so the ad
        // test shows the video landed exactly there.
        return new File(Environment.getExternalStorageDirectory(), "MyCityMedia/videos/pizza602.mp4");
    }

    @Test
    public void adVideoIsSavedAndItsEndReportedToTheEarnPointScreen() throws Exception {
        File file = download("earn_pount_video_download", true);
        assertTrue(file.length() > 0);
        assertEquals(3, last[0]);
        // Each broadcast overwrites the array, so progress 100 here means the last report had
        // reached completion.
        assertEquals(100, last[1]);
    }

    @Test
    public void messageVideoProgressGoesToTheMessageScreen() throws Exception {
        download("DOWNLOAD_SERVICE", false);
        assertEquals(3, last[0]);
        assertEquals(100, last[1]);
    }
}

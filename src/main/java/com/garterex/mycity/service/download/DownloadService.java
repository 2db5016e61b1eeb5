/*
 * Streams one file per intent from its URL into the app's media folder and reports progress by
 * local broadcast: values 0 to 99 while bytes arrive, then 100 once the streams are closed. On any
 * failure the partial file is removed and no 100 is sent, so receivers see completion only for
 * whole files.
 */
package com.garterex.mycity.service.download;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the video at FILEPATH to MyCityMedia/videos/<last path segment> on external storage and
 * broadcasts its progress (POSITION, PROGRESS in percent, 100 when done) as
 * "earn_pount_video_download" for an ad (IS_EARN_POINT) or "DOWNLOAD_SERVICE" for a message.
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int position = intent.getIntExtra("POSITION", -1);
        String filePath = intent.getStringExtra("FILEPATH");
        String action = intent.getBooleanExtra("IS_EARN_POINT", false) ? "earn_pount_video_download" : "DOWNLOAD_SERVICE";
        // mkdirs leaves an existing folder as it is. Its result is not checked, so a folder that
        // cannot be made shows up as an exception when the file is opened, which the catch below
        // handles.
        File folder = new File(Environment.getExternalStorageDirectory().toString() + "/MyCityMedia/videos");
        folder.mkdirs();
        // The file name is everything after the last slash: a/b/clip.mp4 gives clip.mp4, and a
        // path with no slash is used whole.
        File file = new File(folder, filePath.substring(filePath.lastIndexOf("/") + 1));
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(filePath).openConnection();
            long total = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int sent = -1;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                // Progress is scaled to 99 so that 100 only ever marks the end: 505000 of 1000000
                // bytes gives 49. When the length is unknown (-1), progress stays 0 until the end.
                int progress = total > 0 ? (int) (done * 99 / total) : 0;
                // A broadcast is sent only when the percentage changes, so at most about 100 go
                // out however many chunks arrive.
                if (progress != sent) {
                    sendProgress(action, position, progress);
                    sent = progress;
                }
            }
            out.close();
            in.close();
            connection.disconnect();
            sendProgress(action, position, 100);
        } catch (Exception e) {
            e.printStackTrace();
            // A partial file would be taken for a finished download.
            closeQuietly(out);
            out = null;
            file.delete();
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private void sendProgress(String action, int position, int progress) {
        Intent intent = new Intent(action);
        intent.putExtra("POSITION", position);
        intent.putExtra("PROGRESS", progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}

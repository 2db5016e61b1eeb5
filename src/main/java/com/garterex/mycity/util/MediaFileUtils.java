package com.garterex.mycity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files under the app's media folders on external storage ("/MyCityMedia/...", relative to the
 * storage root, as the callers name them).
 */
public class MediaFileUtils {

    // Captured images go where uploads of images are taken from, so they need no copy.
    private static final String CAPTURED_IMAGES_DIR = "/MyCityMedia/sent/Images";

    public static void createDirectories(String imagesDir, String videoDir, String pdfDir) {
        File root = Environment.getExternalStorageDirectory();
        new File(root, imagesDir).mkdirs();
        new File(root, videoDir).mkdirs();
        new File(root, pdfDir).mkdirs();
    }

    /**
     * Copies the file into destinationDir (an absolute folder) under its own name. False when the
     * copy fails. A file already there under that name is left as it is.
     */
    public static boolean copyFile(String sourcePath, String destinationDir) {
        File source = new File(sourcePath);
        File destination = new File(destinationDir, source.getName());
        if (destination.exists()) {
            return true;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(destination);
            IoUtils.copyStream(in, out, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeSilently(in);
            IoUtils.closeSilently(out);
        }
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /**
     * Saves the bitmap as a JPEG named after name and returns its path, the one
     * getCapturedImagePath(name) gives.
     */
    public static String saveCapturedImage(Context context, Bitmap bitmap, String name) throws IOException {
        File file = new File(getCapturedImagePath(name));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    public static String getCapturedImagePath(String timeStamp) {
        return new File(Environment.getExternalStorageDirectory() + CAPTURED_IMAGES_DIR, timeStamp + ".jpg")
                .getAbsolutePath();
    }

    public static Bitmap loadCapturedImage(String path) {
        return BitmapFactory.decodeFile(path);
    }
}

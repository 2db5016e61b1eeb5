package com.garterex.mycity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes image files subsampled to a requested size, so large photos fit in memory.
 */
public class BitmapLoader {

    /**
     * The screen width in pixels, the width images are decoded for.
     */
    public static int getImageTargetWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Decodes at the largest power-of-two reduction that keeps the width at least reqWidth, or
     * returns null when the file can't be decoded.
     */
    public static Bitmap decodeFile(File file, int reqWidth) {
        return decodeFileSized(file, reqWidth, 0);
    }

    /**
     * Like decodeFile, keeping both the width and the height at least as large as requested: a
     * 1000 x 600 image for 300 x 200 is decoded at half size, 500 x 300.
     */
    public static Bitmap decodeFileSized(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}

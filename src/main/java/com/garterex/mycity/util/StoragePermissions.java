package com.garterex.mycity.util;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Class responsible for requesting storage permissions.
 */
public class StoragePermissions {

    /**
     * Requests the {@code android.permission.READ_EXTERNAL_STORAGE} permission with request code 4.
     */
    public static void requestReadStorage(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
    }

    /**
     * Requests the {@code android.permission.WRITE_EXTERNAL_STORAGE} permission with request code 5.
     */
    public static void requestWriteStorage(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
    }
}

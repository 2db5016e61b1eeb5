/*
 * Requests one runtime permission at a time for the most recently passed Activity and reports the
 * outcome to a single callback. getInstance stores the Activity and returns the shared instance,
 * and setCallback then requestPermission either reports an existing grant or asks the system,
 * first showing a Snackbar rationale when the platform suggests one. The Activity must forward its
 * onRequestPermissionsResult here, where request code 1026 is matched and the first grant result
 * is reported; a denial also offers a Snackbar action that opens this app's settings page. Results
 * reach the callback on the main thread 200 ms later.
 */
package com.garterex.mycity.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.garterex.mycity.R;

import java.lang.ref.WeakReference;

public class PermissionHelper {
    private static PermissionHelper instance;
    /**
     * Weak, so the static field does not keep a finished Activity alive; each getInstance call
     * replaces it.
     */
    private static WeakReference<Activity> activity;

    private PermissionCallback callback;
    /**
     * Used for every request; results carrying any other code are ignored by
     * onRequestPermissionsResult.
     */
    private int requestCode = 1026;
    private String rationaleMessage = "Please Grant Permissions";

    private PermissionHelper() {
    }

    public interface PermissionCallback {
        void onPermissionResult(boolean result, int requestCode);
    }

    /**
     * The instance is shared, so a callback set by one screen stays until it is delivered or
     * replaced.
     */
    public static PermissionHelper getInstance(Activity activity) {
        PermissionHelper.activity = new WeakReference<Activity>(activity);
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    // Notifies the callback on the main thread after a short delay
    private void deliverResult(final boolean result) {
        // Posting to the main Looper lets this run from any thread; callback is read only when the
        // Runnable fires, so a callback set during the 200 ms delay is the one notified.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // Delivered once, then let go, so the static helper keeps no activity alive.
                    PermissionCallback delivered = callback;
                    callback = null;
                    delivered.onPermissionResult(result, requestCode);
                }
            }
        }, 200);
    }

    public PermissionHelper setCallback(PermissionCallback callback) {
        this.callback = callback;
        return instance;
    }

    public void onRequestPermissionsResult(int requestCode, String permission[], int[] grantResults) {
        if (requestCode == this.requestCode) {
            // Only the first entry is checked, matching the one-element array sent by
            // requestPermission; an empty array counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                deliverResult(true);
            } else {
                deliverResult(false);
                // The denial is reported first, then the Snackbar appears only if the Activity is
                // still reachable.
                final Activity activity = PermissionHelper.activity.get();
                if (activity == null) {
                    return;
                }
                Snackbar.make(activity.findViewById(android.R.id.content), "Enable Permissions from settings", Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // "package:" plus this app's package name opens its own details screen.
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        activity.startActivity(intent);
                    }
                }).show();
            }
        }
    }

    public void requestPermission(final String permission) {
        final Activity activity = PermissionHelper.activity.get();
        if (activity == null) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // When true, the system request waits for the user to tap the Snackbar action, so no
            // result is delivered before that tap.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                Snackbar.make(activity.findViewById(android.R.id.content), rationaleMessage, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok_capitalize, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                    }
                }).show();
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        } else {
            // Already granted: reports true without showing any prompt.
            deliverResult(true);
        }
    }
}

/*
 * Keeps one progress dialog in a static field: show creates it on first use, or only updates the
 * message of the one already built. dismiss closes it and clears the field, so the next show
 * builds a fresh dialog for whatever context is passed.
 */
package com.garterex.mycity.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

public class LoadingDialog {
    /**
     * Static, so the Context the dialog was built with stays referenced until dismiss clears this.
     */
    private static ProgressDialog progressDialog;

    public static void dismiss() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared even when closing throws, so a later show never reuses a dialog tied to a
            // finished screen.
            progressDialog = null;
        }
    }

    public static void show(String message, Context context, boolean indeter) {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Static pass-throughs to LoadingDialog's single progress dialog.
 */
package com.garterex.mycity.utils;

import android.content.Context;

import com.garterex.mycity.util.LoadingDialog;

public class ProgressDialogUtils {

    public static void showProgressDialog(String message, Context context, boolean cancelable) {
        LoadingDialog.show(message, context, cancelable);
    }

    /**
     * Dismisses whichever dialog the last showProgressDialog opened.
     */
    public static void dismissDialog() {
        LoadingDialog.dismiss();
    }
}

/*
 * Thin pass-through to AlertHelper's dialog with one OK button.
 */
package com.garterex.mycity.utils;

import android.content.Context;

import com.garterex.mycity.callbacks.StringSelectionCallback;
import com.garterex.mycity.util.AlertHelper;

public class DialogUtils {

    /**
     * Not cancellable; the callback gets the OK button's label.
     */
    public static void showNeutralDialog(Context context, String title, String message, StringSelectionCallback callback) {
        AlertHelper.showMessageDialogWithCallback(context, title, message, callback);
    }
}

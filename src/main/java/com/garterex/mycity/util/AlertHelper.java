package com.garterex.mycity.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.garterex.mycity.callback.OnStringSelectedListener;

/**
 * Alert dialogs. The framework AlertDialog is used, so any Activity context serves whatever its
 * theme. Dialogs with a listener can't be cancelled, so the listener always runs.
 */
public class AlertHelper {

    public static void showMessageDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * One OK button; the listener gets its label.
     */
    public static void showMessageDialogWithCallback(Context context, String title, String message,
                                                     OnStringSelectedListener listener) {
        String ok = context.getString(android.R.string.ok);
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(ok, labelListener(listener, ok)).show();
    }

    /**
     * Two buttons; the listener gets the label of the one pressed.
     */
    public static void showChoiceDialog(Context context, OnStringSelectedListener listener, String title,
                                        String message, String positiveLabel, String negativeLabel) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(positiveLabel, labelListener(listener, positiveLabel))
                .setNegativeButton(negativeLabel, labelListener(listener, negativeLabel)).show();
    }

    private static DialogInterface.OnClickListener labelListener(final OnStringSelectedListener listener,
                                                                 final String label) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onStringSelected(label);
            }
        };
    }
}

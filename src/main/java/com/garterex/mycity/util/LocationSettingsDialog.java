/*
 * Builds an alert with OK and Cancel. OK starts the system location-source settings screen, and
 * Cancel just closes the dialog.
 */
package com.garterex.mycity.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Tells the user location is off and offers to open the location settings.
 */
public class LocationSettingsDialog {

    /**
     * Used both to show the dialog and to start settings, so it should be an Activity.
     */
    private Context context;

    public LocationSettingsDialog(Context context) {
        this.context = context;
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("Location is off")
                .setMessage("Turn on location in the settings to share where you are.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The location settings open over the app, which stays behind them.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

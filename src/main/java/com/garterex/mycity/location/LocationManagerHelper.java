/*
 * Puts a permission check in front of a location lookup. setCallback asks PermissionHelper for
 * fine location; once it is granted, requestLocation picks the best enabled provider and asks it
 * for one fix. That fix reaches the callback together with a latitude,longitude string. The one
 * shared instance keeps the context of the latest getInstance caller, and that Activity hosts both
 * the permission request and the settings dialog.
 */
package com.garterex.mycity.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.garterex.mycity.util.LocationSettingsDialog;
import com.garterex.mycity.util.PermissionHelper;

/**
 * One-shot location lookups on Android's LocationManager. Setting the callback starts a lookup
 * (after asking for the location permission through PermissionHelper, whose result the calling
 * Activity forwards); the callback then gets the first fix on the main thread.
 */
public class LocationManagerHelper {

    private static LocationManagerHelper instance;

    private Context context;
    private LocationType locationType = LocationType.LAT_LONG;

    private LocationManagerHelper() {
    }

    /**
     * The context must be an Activity: permission and settings requests are shown on it.
     */
    public static LocationManagerHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerHelper();
        }
        // The context is replaced on every call, so the helper works on the latest caller's
        // context.
        instance.context = context;
        return instance;
    }

    public void setLocationType(LocationType locationType) {
        this.locationType = locationType;
    }

    public void setCallback(final LocationCallback callback) {
        PermissionHelper.getInstance((Activity) context).setCallback(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionResult(boolean granted, int requestCode) {
                // If the permission is refused, nothing more happens and the callback is never
                // called.
                if (granted) {
                    requestLocation(callback);
                }
            }
        }).requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Asks the user to switch location on.
     */
    public void requestEnableLocation() {
        new LocationSettingsDialog(context).showSettingsAlert();
    }

    private void requestLocation(final LocationCallback callback) {
        // The type is read once here, so a setLocationType call made while the fix is pending does
        // not change how this fix is reported.
        final LocationType type = locationType;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // Passing true limits the choice to enabled providers, so null means no provider is on and
        // the user is sent to the settings dialog instead.
        String provider = manager.getBestProvider(criteria, true);
        if (provider == null) {
            requestEnableLocation();
            return;
        }
        // Only one update is requested. Passing the main looper makes the listener, and so the
        // callback, run on the main thread.
        manager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // A fix at latitude 12.5 and longitude 77.25 gives "12.5,77.25".
                String value = type == LocationType.LAT_LONG
                        ? location.getLatitude() + "," + location.getLongitude() : null;
                callback.onLocationReceived(location, value);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }
}

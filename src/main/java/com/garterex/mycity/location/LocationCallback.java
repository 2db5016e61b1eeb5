package com.garterex.mycity.location;

import android.location.Location;

/**
 * Receives the result of a location request. Callers override one of the two names; the helper
 * calls onLocationReceived, which hands on to onLocationReady unless overridden.
 */
public abstract class LocationCallback {

    public void onLocationReceived(Location location, String value) {
        onLocationReady(location, value);
    }

    public void onLocationReady(Location location, String value) {
    }
}

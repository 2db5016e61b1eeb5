package com.garterex.mycity.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

public class GeoUtils {

    /**
     * Great-circle distance in kilometres, to one decimal: every caller shows it with " Km".
     */
    public static float distanceInKm(float lat1, float lng1, float lat2, float lng2) {
        float[] metres = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, metres);
        return Math.round(metres[0] / 100) / 10f;
    }

    /**
     * The newest last-known fix of the enabled providers, or 0,0 (which callers read as "no
     * location") when there is none or location permission is not granted.
     */
    public static LatLng getCurrentLatLng(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return best == null ? new LatLng(0, 0) : new LatLng(best.getLatitude(), best.getLongitude());
    }
}

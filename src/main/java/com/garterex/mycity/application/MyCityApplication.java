package com.garterex.mycity.application;

import android.app.Application;
import android.content.Context;

import com.garterex.mycity.image.ImageLoader;
import com.garterex.mycity.system.db.CityDatabaseHelper;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds what the whole app shares: the database helper, whether a screen is in the foreground,
 * and the user's last known position.
 */
public class MyCityApplication extends Application {

    private static boolean inForeground;

    private CityDatabaseHelper databaseHelper;
    private LatLng location = new LatLng(0, 0);

    public static void activityResumed() {
        inForeground = true;
    }

    public static void activityPaused() {
        inForeground = false;
    }

    public static boolean isAppInForeground() {
        return inForeground;
    }

    /**
     * The one helper all tables open their database through.
     */
    public static synchronized CityDatabaseHelper getDatabaseHelper(Context context) {
        MyCityApplication application = (MyCityApplication) context.getApplicationContext();
        if (application.databaseHelper == null) {
            application.databaseHelper = new CityDatabaseHelper(application);
        }
        return application.databaseHelper;
    }

    /**
     * A loader of the caller's own, so its placeholder and size settings stay with that caller.
     */
    public static ImageLoader getImageLoader(Context context) {
        return new ImageLoader(context);
    }

    public com.nostra13.universalimageloader.core.ImageLoader getUniversalImageLoader() {
        com.nostra13.universalimageloader.core.ImageLoader imageLoader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
        return imageLoader;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setUserLocation(LatLng location) {
        setLocation(location);
    }

    public void setLatLng(LatLng location) {
        setLocation(location);
    }

    public void setCurrentLatLng(LatLng location) {
        setLocation(location);
    }

    public LatLng getCurrentLatLng() {
        return location;
    }

    public LatLng getCurrentLocation() {
        return location;
    }

    public LatLng getUserLocation() {
        return location;
    }
}

/*
 * Reports connectivity by delegating to DeviceInfo.isNetworkConnected.
 */
package com.garterex.mycity.utils;

import android.content.Context;

import com.garterex.mycity.util.DeviceInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return DeviceInfo.isNetworkConnected(context);
    }
}

package com.garterex.mycity.utils;

import android.content.Context;

import com.garterex.mycity.util.AppPreferences;

public class UserUtils {

    /**
     * The stored city/state string; callers take the id after "cityId=".
     */
    public static String getCityId(Context context) {
        return AppPreferences.getCityStateInfo(context);
    }

    /**
     * The user id is the phone number, as in every other request.
     */
    public static String getUserId(Context context) {
        return AppPreferences.getPhoneNumber(context);
    }

    public static String getRegistrationId(Context context) {
        return AppPreferences.getRegistrationId(context);
    }

    public static String getUserMode(Context context) {
        return AppPreferences.getUserMode(context);
    }

    public static void changeUserMode(Context context, String mode) {
        AppPreferences.setUserMode(context, mode);
    }
}

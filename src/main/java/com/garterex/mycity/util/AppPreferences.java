/*
 * Keeps the app's small persistent values (phone number, verification and registration flags,
 * country, state and city JSON, addresses, user info, points and settings) in one private
 * SharedPreferences file, each under a fixed string key. Every setter opens an editor on that
 * file, puts one value and commits it, and every getter reads the same key with a fixed fallback.
 * The registered-user text is parsed by getName as "key=value&" pairs, and the city/state text is
 * split by VendorActions to build server addresses. The alias methods near the end forward to
 * these accessors, so both names read and write the same stored value.
 */
package com.garterex.mycity.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds all the static methods related to shared preferences
 */
public class AppPreferences {
    
    /**
     * Saves the number under "extra_phone_num"; getPhoneNumber, getUserId and the subscribe
     * request in VendorActions read it back.
     */
    public static void setPhoneNumber(Context context, String number) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("extra_phone_num", number);
        // commit writes the change before returning, so a getter called right after sees the new
        // value; the same holds for every setter here.
        editor.commit();
    }
    
    public static String getPhoneNumber(Context context) {
        // Returns "" when no number has been saved yet.
        return getPrefs(context).getString("extra_phone_num", "");
    }
    
    /**
     * Stores the int as its decimal text, e.g. 4821 becomes "4821", under the same
     * "extra_password" key that getPassword reads as a String.
     */
    public static void setRandomInt(Context context, int random) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("extra_password", String.valueOf(random));
        editor.commit();
    }
    
    public static void setVerified(Context context, boolean verify) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("extra_is_verified", verify);
        editor.commit();
    }
    
    public static boolean isVerified(Context context) {
        // false until setVerified(true) has been stored.
        return getPrefs(context).getBoolean("extra_is_verified", false);
    }
    
    public static void setRegistered(Context context, boolean flag) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("extra_is_registered", flag);
        editor.commit();
    }
    
    public static boolean isRegistered(Context context) {
        return getPrefs(context).getBoolean("extra_is_registered", false);
    }
    
    public static String getRegistrationId(Context context) {
        // Falls back to "UNKNOWN" instead of "", so a missing id reads as non-empty text.
        return getPrefs(context).getString("extra_registration_id", "UNKNOWN");
    }
    
    public static String getPassword(Context context) {
        // Returns the text saved by setRandomInt, or "" before it has run.
        return getPrefs(context).getString("extra_password", "");
    }
    
    public static void setRegistrationId(Context context, String regId) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("extra_registration_id", regId);
        editor.commit();
    }
    
    /**
     * firstTime must not be null: putBoolean takes a primitive, and unboxing null throws
     * NullPointerException.
     */
    public static void setFirstTime(Context context, Boolean firstTime) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("firstTime", firstTime);
        editor.commit();
    }
    
    public static Boolean getFirstTime(Context context) {
        // Defaults to true, so a fresh install reports first time until setFirstTime(false) is
        // stored.
        return getPrefs(context).getBoolean("firstTime", true);
    }
    
    public static void setCountryJson(Context context, String json) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("extra_country_json", json);
        editor.commit();
    }
    
    public static String getCountryJson(Context context) {
        return getPrefs(context).getString("extra_country_json", "");
    }
    
    public static void setCountryInfo(Context context, String countryInfo) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("extra_country_info", countryInfo);
        editor.commit();
    }
    
    public static String getCountryInfo(Context context) {
        return getPrefs(context).getString("extra_country_info", "");
    }
    
    public static void setStateJson(Context context, String json) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("extra_state_json", json);
        editor.commit();
    }
    
    public static String getStateJson(Context context) {
        return getPrefs(context).getString("extra_state_json", "");
    }
    
    public static void setCityJson(Context context, String json) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("extra_city_json", json);
        editor.commit();
    }
    
    public static String getCityJson(Context context) {
        return getPrefs(context).getString("extra_city_json", "");
    }
    
    public static void setFcmIdUpdated(Context context, boolean flag) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("extra_is_fcmid_updated_new", flag);
        editor.commit();
    }
    
    public static boolean isFcmIdUpdated(Context context) {
        // false until setFcmIdUpdated(true) has been stored under this key.
        return getPrefs(context).getBoolean("extra_is_fcmid_updated_new", false);
    }
    
    public static void setEarnPoints(Context context, int points) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt("extra_earn_points", points);
        editor.commit();
    }
    
    public static int getEarnPoints(Context context) {
        // 0 when no points have been saved.
        return getPrefs(context).getInt("extra_earn_points", 0);
    }
    
    /**
     * VendorActions splits this text on "cityId=" and puts what follows into the server host name,
     * so the stored text must contain that marker.
     */
    public static void setCityStateInfo(Context context, String cityState) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("extra_city_state_info", cityState);
        editor.commit();
    }
    
    public static String getCityStateInfo(Context context) {
        return getPrefs(context).getString("extra_city_state_info", "");
    }
    
    public static void setNotificationSound(Context context, boolean flag) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("extra_notification_sound", flag);
        editor.commit();
    }
    
    public static boolean isNotificationSound(Context context) {
        // Sound is on by default until set to false.
        return getPrefs(context).getBoolean("extra_notification_sound", true);
    }
    
    public static void setUserAddress(Context context, String address) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("extra_user_address", address);
        editor.commit();
    }
    
    public static String getUserAddress(Context context) {
        return getPrefs(context).getString("extra_user_address", "");
    }
    
    public static void setShippingAddress(Context context, String address) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("extra_shipping_address", address);
        editor.commit();
    }
    
    public static String getShippingAddress(Context context) {
        return getPrefs(context).getString("extra_shipping_address", "");
    }
    /**
     * Reads the same key and default as getShippingAddress, so both return the same value.
     */
    public static String getShippingAddressBackup(Context context) {
        return getPrefs(context).getString("extra_shipping_address", "");
    }
    /**
     * Also the same key and default as getShippingAddress.
     */
    public static String getShippingAddressFallback(Context context) {
        return getPrefs(context).getString("extra_shipping_address", "");
    }
    
    public static void setUserMode(Context context, String mode) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("extra_user_mode", mode);
        editor.commit();
    }
    
    public static String getUserMode(Context context) {
        return getPrefs(context).getString("extra_user_mode", "");
    }
    
    public static void setRegisteredUserInfo(Context context, String regUserInfo) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("extra_registered_user_info", regUserInfo);
        editor.commit();
    }
    
    public static String getRegisteredUserInfo(Context context) {
        return getPrefs(context).getString("extra_registered_user_info", "");
    }
    
    /**
     * Writes any key into the same file as the fixed keys above, so passing one of them, such as
     * "extra_phone_num", replaces that stored value.
     */
    public static void setString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    public static String getString2(Context context, String key, String defaultValue) {
        // defaultValue is returned only when the key is absent, not when it holds "".
        return getPrefs(context).getString(key, defaultValue);
    }
    
    public static void setProfilePic(Context context, String profilePic) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("profilePic", profilePic);
        editor.commit();
    }
    public static String getProfilePic(Context context) {
        return getPrefs(context).getString("profilePic", "");
    }
    
    public static void setSplashPrefs(Context context, String json) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("prefs_splash", json);
        editor.commit();
    }
    
    public static String getSplashPrefs(Context context) {
        return getPrefs(context).getString("prefs_splash", "");
    }
    
    /**
     * Builds "first last" from the registered-user text, which must be "&"-separated "key=value"
     * pairs.
     */
    public static String getName(Context context) {
        // An unset value is "", which fails both checks below and gives "".
        String info = getRegisteredUserInfo(context);
        // Both markers must be present, otherwise "" is returned.
        if (!info.contains("firstName=") || !info.contains("lastName=")) return "";
        // Takes the text after each marker up to the next "&": "firstName=x&lastName=y&age=3"
        // gives "x y".
        return info.split("firstName=")[1].split("&")[0] + " " + info.split("lastName=")[1].split("&")[0];
    }
    
    // Other names the screens use for the accessors above, each on the same key.
    public static String getUserId(Context context) { return getPhoneNumber(context); }
    public static String getRegId(Context context) { return getRegistrationId(context); }
    public static String getRegNo(Context context) { return getRegistrationId(context); }
    public static String getCityInfo(Context context) { return getCityStateInfo(context); }
    /**
     * Returns the raw city/state text, not just an id; VendorActions extracts the id itself.
     */
    public static String getCityIdParam(Context context) { return getCityStateInfo(context); }
    public static String getStateCityInfo(Context context) { return getCityStateInfo(context); }
    /**
     * Returns the stored city/state text unchanged; the URL is built by callers from it.
     */
    public static String getCityUrl(Context context) { return getCityStateInfo(context); }
    public static void setStateCityInfo(Context context, String cityState) { setCityStateInfo(context, cityState); }
    public static String getCountryData(Context context) { return getCountryInfo(context); }
    public static String getCountryListJson(Context context) { return getCountryJson(context); }
    public static void setCountryListJson(Context context, String json) { setCountryJson(context, json); }
    public static String getStateListJson(Context context) { return getStateJson(context); }
    public static void setStateListJson(Context context, String json) { setStateJson(context, json); }
    public static String getCityListJson(Context context) { return getCityJson(context); }
    public static void setCityListJson(Context context, String json) { setCityJson(context, json); }
    public static String getAddress(Context context) { return getUserAddress(context); }
    public static void setAddress(Context context, String address) { setUserAddress(context, address); }
    public static int getPoints(Context context) { return getEarnPoints(context); }
    /**
     * getFirstTime cannot return null because getBoolean returns a primitive, so this unboxing
     * does not throw.
     */
    public static boolean isFirstTime(Context context) { return getFirstTime(context); }
    public static void saveString(Context context, String key, String value) { setString(context, key, value); }
    /**
     * Writes the same key as setRegisteredUserInfo, so getName parses what this stores.
     */
    public static void setUserDetails(Context context, String regUserInfo) { setRegisteredUserInfo(context, regUserInfo); }
    public static void setPersonalInfo(Context context, String regUserInfo) { setRegisteredUserInfo(context, regUserInfo); }
    public static String getPersonalInfo(Context context) { return getRegisteredUserInfo(context); }
    public static String getUserInfo(Context context) { return getRegisteredUserInfo(context); }
    public static String getNameParams(Context context) { return getRegisteredUserInfo(context); }
    
    /**
     * Among these methods only setString or saveString with this key can write it; "" when absent.
     */
    public static String getEmail(Context context) {
        return getPrefs(context).getString("extra_email", "");
    }
    
    /**
     * Every accessor goes through this one file name, so all keys share one namespace;
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("mycity_shared_prefrences", Context.MODE_PRIVATE);
    }
    
}

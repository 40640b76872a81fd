/*
 * Wraps one SharedPreferences file, "config", opened in private mode, with typed put and get
 * helpers; the string fields are key names. Most helpers reach the file through
 * MyApplication.getInstance(), while the Context overloads read the same file through the given
 * context. Missing keys read as -1 for longs, false for booleans and 0 for ints, unless the caller
 * passes a default.
 */
package com.belrerio.mema.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrerio.mema.MyApplication;

public class SPUtils {
    private static final String PREFERENCE_NAME = "config";

    public static final String Key_route_permissions = "Key_route_permissions";
    public static final String Key_strava_cer = "Key_strava_cer";
    public static final String Key_read_mul = "Key_read_mul";
    public static String POWERVALUE_TIMESTAMP = "powerValue_timestamp";
    public static String HRVALUE_TIMESTAMP = "HRValue_timestamp";

    public static String IS_AGREE_PRIVACY = "IS_AGREE_PRIVACY";


    public static String APP_TIMESTAMP="app_timestamp";

    /**
     * commit writes synchronously and returns whether the write succeeded, unlike the other put
     * methods, which use apply and return nothing.
     */
    public static boolean putLong(String key, long value) {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(key, value);
        return edit.commit();
    }

    public static long getLong(String key) {
        // -1 means the key is absent, but it cannot be told apart from a stored -1.
        return getLong(MyApplication.getInstance(), key, -1);
    }


    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getLong(key, defaultValue);
    }

    public static String IS_AGREE_PRIVACY_FIRST = "IS_AGREE_PRIVACY_FIRST";


    /**
     * apply updates the in-memory copy at once, so an immediate get sees the value, while the disk
     * write happens later.
     */
    public static void putBoolean(String key, boolean value) {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static boolean getBoolean(String key) {
        return getBoolean(MyApplication.getInstance(), key, false);
    }


    /**
     * Same as getBoolean(key), but with a default chosen by the caller.
     */
    public static boolean getBoolean(String key, boolean value) {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static int getInt(String key) {
        return getInt(MyApplication.getInstance(), key, 0);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }

    public static void putStr(String key, String value) {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * Returns the value argument when the key is absent.
     */
    public static String geStr(String key, String value) {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, value);
    }

}

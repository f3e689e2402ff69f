/*
 * Typed getters and setters over the app's default SharedPreferences, each fetching the shared
 * instance afresh. Setters use apply, so the next get sees the new value at once while the disk
 * write finishes in the background.
 */
package com.quanotra.baselivewallpaper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reading a key that was stored under another type throws ClassCastException, so each key must
     * always keep one type.
     */
    public static boolean getBooleanPreference(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getStringPreference(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setStringPreference(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getIntPreference(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setIntPreference(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLongPreference(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void setLongPreference(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}

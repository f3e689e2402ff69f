/*
 * Wraps the app's stored settings as static getter and setter pairs over PrefUtils, each pair
 * sharing one preference key, so every screen reads and writes the same values through a Context.
 * Each getter returns its default until the matching setter first runs: ZOOM for the effect, five
 * minutes for the change interval, and true for the first-run and rate-dialog flags.
 */
package com.quanotra.baselivewallpaper;

import android.content.Context;

import com.quanotra.baselivewallpaper.model.KindEffect;
import com.quanotra.baselivewallpaper.utils.PrefUtils;

public class Config {

    /**
     * Plain int codes; the effect saved under PREF_CURRENT_EFFECT holds KindEffect values, not
     * these constants.
     */
    public final static int FIREFLY_EFFECT = 1;
    public final static int PANNING_EFFECT = 2;

    /**
     * Off by default; toggleAutoChangeBg stores the value the caller passes rather than flipping
     * the stored one.
     */
    public static boolean isAutoChangeBg(Context context) {
        return PrefUtils.getBooleanPreference(context, "PREF_AUTO_CHANGE_BG", false);
    }

    public static void toggleAutoChangeBg(Context context, boolean val) {
        PrefUtils.setBooleanPreference(context, "PREF_AUTO_CHANGE_BG", val);
    }

    public static String getCurrentWallName(Context context) {
        return PrefUtils.getStringPreference(context, "PREF_CURRENT_WALL_NAME", "");
    }

    public static void setCurrentWallName(Context context, String wall) {
        PrefUtils.setStringPreference(context, "PREF_CURRENT_WALL_NAME", wall);
    }

    /**
     * Returns the KindEffect int written by setCurrentEffect, or ZOOM's value before any effect
     * has been saved.
     */
    public static int getCurrentEffect(Context context) {
        return PrefUtils.getIntPreference(context, "PREF_CURRENT_EFFECT",
                KindEffect.ZOOM.getValue());
    }

    public static void setCurrentEffect(Context context, int effect) {
        PrefUtils.setIntPreference(context, "PREF_CURRENT_EFFECT", effect);
    }

    /**
     * The label is derived from the stored effect int, not from PREF_WALL_EFFECT, so
     * setWallpaperEffect does not change what this returns.
     */
    public static String getWallpaperEffectText(Context context) {
        return KindEffect.getEffectName(context, getCurrentEffect(context));
    }

    public static void setWallpaperEffect(Context context, String effectName) {
        PrefUtils.setStringPreference(context, "PREF_WALL_EFFECT", effectName);
    }


    /**
     * Returns "wallpaper" until a caller stores a real asset file name here.
     */
    public static String getFirstWallpaperName(Context context) {
        return PrefUtils.getStringPreference(context, "PREF_FIRST_WALLPAPER_NAME",
                "wallpaper");
    }

    public static void setFirstWallpaperName(Context context, String name) {
        PrefUtils.setStringPreference(context, "PREF_FIRST_WALLPAPER_NAME", name);
    }

    public static boolean isKnocklockEnable(Context context) {
        return PrefUtils.getBooleanPreference(context, "PREF_KNOCK_LOCK", false);
    }


    public static void toggleKnocklock(Context context, boolean val) {
        PrefUtils.setBooleanPreference(context, "PREF_KNOCK_LOCK", val);
    }

    /**
     * Defaults to true, so a fresh install counts as first run until a caller writes false.
     */
    public static boolean isInitGalleryFirstTime(Context context) {
        return PrefUtils.getBooleanPreference(
                context, "PREF_INIT_DATA_FIRSTTIME", true);
    }

    public static void toggleInitGalleryFirstTime(Context context, boolean val) {
        PrefUtils.setBooleanPreference(context, "PREF_INIT_DATA_FIRSTTIME", val);
    }

    public static void setCurrentPosWallpaper(Context context, int pos) {
        PrefUtils.setIntPreference(context, "PREF_POS_WALL_INFO", pos);
    }

    /**
     * Returns 0 when nothing is stored, and resetCurrentPosWall also writes 0, so a reset reads
     * the same as never set.
     */
    public static int getCurrrentPosWall(Context context) {
        return PrefUtils.getIntPreference(context, "PREF_POS_WALL_INFO", 0);
    }

    public static void resetCurrentPosWall(Context context) {
        setCurrentPosWallpaper(context, 0);
    }

    /**
     * The default label comes from a string resource resolved on each call, so it follows the
     * device language until a text is saved. It is stored apart from the numeric interval under
     * PREF_TIME_LONG, and only callers keep the two in step.
     */
    public static String getTimeText(Context context) {
        return PrefUtils.getStringPreference(context, "PREF_TIME_TEXT",
                context.getString(R.string.text_5_minutes));
    }

    public static void setTimeText(Context context, String text) {
        PrefUtils.setStringPreference(context, "PREF_TIME_TEXT", text);
    }

    /**
     * Interval in milliseconds; the default is 5 * 60 * 1000 = 300000 ms, five minutes.
     */
    public static long getTimeIntervalLong(Context context) {
        return PrefUtils.getLongPreference(context,
                "PREF_TIME_LONG", (5 * 60 * 1000));
    }

    public static void setTimeIntervalLong(Context context, long time) {
        PrefUtils.setLongPreference(context, "PREF_TIME_LONG", time);
    }

    public static boolean isInitFirstTime(Context context) {
        return PrefUtils.getBooleanPreference(context, "PREF_INIT_FIRSTTIME", true);
    }

    public static void toggleInitFirstTime(Context context, boolean val) {
        PrefUtils.setBooleanPreference(context, "PREF_INIT_FIRSTTIME", val);
    }

    public static void setPremiumByRedeemCode(Context context, boolean flag) {
        PrefUtils.setBooleanPreference(context, "PREF_PREMIUM_REDEEM_CODE", flag);
    }

    public static boolean isPremiumRedeemCode(Context context) {
        return PrefUtils.getBooleanPreference(context, "PREF_PREMIUM_REDEEM_CODE", false);
    }

    /**
     * Holds the action list as one serialized string; an empty result means nothing has been
     * saved, which callers test with TextUtils.isEmpty.
     */
    public static String getListAction(Context context) {
        return PrefUtils.getStringPreference(context, "PREF_LIST_ACTION", "");
    }

    public static void setListAction(Context context, String text) {
        PrefUtils.setStringPreference(context, "PREF_LIST_ACTION", text);
    }

    /**
     * True until disableShowDialogRate runs, and nothing in this class sets it back to true.
     */
    public static boolean isNeedShowDialogRate(Context context) {
        return PrefUtils.getBooleanPreference(context, "PREF_SHOW_DIALOG_RATE", true);
    }

    public static void disableShowDialogRate(Context context) {
        PrefUtils.setBooleanPreference(context, "PREF_SHOW_DIALOG_RATE", false);
    }


    /**
     * Written by togglePurcharse and separate from the redeem-code flag under
     * PREF_PREMIUM_REDEEM_CODE; neither getter consults the other.
     */
    public static boolean isPurcharse(Context context) {
        return PrefUtils.getBooleanPreference(context, "PREF_IS_PURCHARSE", false);
    }

    public static void togglePurcharse(Context context, boolean isPurcharse) {
        PrefUtils.setBooleanPreference(context, "PREF_IS_PURCHARSE", isPurcharse);
    }
}

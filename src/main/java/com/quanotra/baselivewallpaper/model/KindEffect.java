/*
 * Maps each wallpaper effect to the integer saved in Config, and finds its display name in a
 * string array indexed by declaration order.
 */
package com.quanotra.baselivewallpaper.model;

import android.content.Context;

import com.quanotra.baselivewallpaper.R;

/**
 * The wallpaper effects, declared in the order of R.array.wallpaper_effect.
 */
public enum KindEffect {
    /**
     * Values differ from ordinals: FIREFLIES is 1 but ordinal 0, and NONE is 0 but comes last.
     */
    FIREFLIES(1), ZOOM(2), PARALLAX(3), RAIN(4), PARALAX_RAIN(5), PARALAX_STAR(6), NONE(0);

    private final int mValue;

    KindEffect(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Example: value 4 matches RAIN, ordinal 3, so the result is names[3]. An unknown value falls
     * back to NONE's name.
     */
    public static String getEffectName(Context context, int value) {
        String[] names = context.getResources().getStringArray(R.array.wallpaper_effect);
        for (KindEffect effect : values()) {
            if (effect.mValue == value) {
                return names[effect.ordinal()];
            }
        }
        return names[NONE.ordinal()];
    }
}

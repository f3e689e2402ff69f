package com.quanotra.baselivewallpaper.model;

import android.content.Context;

import com.quanotra.baselivewallpaper.R;

/**
 * The wallpaper effects, declared in the order of R.array.wallpaper_effect.
 */
public enum KindEffect {
    FIREFLIES(1), ZOOM(2), PARALLAX(3), RAIN(4), PARALAX_RAIN(5), PARALAX_STAR(6), NONE(0);

    private final int mSchema;

    KindEffect(int schema) {
        mSchema = schema;
    }

    public int getSchema() {
        return mSchema;
    }

    public static String getEffectName(Context context, int schema) {
        String[] names = context.getResources().getStringArray(R.array.wallpaper_effect);
        for (KindEffect effect : values()) {
            if (effect.mSchema == schema) {
                return names[effect.ordinal()];
            }
        }
        return names[NONE.ordinal()];
    }
}

// Stand-in for Facebook Audience Network (not served here): what FacebookUtils calls; no load fills.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {
    /**
     * Gives a blank view rather than a rendered ad.
     */
    public static View render(Context context, NativeAd nativeAd) {
        return new View(context);
    }
}

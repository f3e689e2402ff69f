// Stand-in for Facebook Audience Network (not served here): what FacebookUtils calls; no load fills.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    @Override
    public void loadAd() {
    }

    /**
     * Always false here, unlike after a real load.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}

/*
 * Shows interstitial ads no more often than once every six seconds. An AdMob interstitial is
 * loaded only when Config.isPurcharse is false, and it reloads after each close. When AdMob fails
 * to load, or is not ready at display time, the Facebook interstitial from FacebookUtils is used
 * instead.
 */
package com.quanotra.baselivewallpaper.utils;

import android.content.Context;
import android.content.ContextWrapper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quanotra.baselivewallpaper.Config;
import com.quanotra.baselivewallpaper.R;

public class AdsHelper extends ContextWrapper {

    private InterstitialAd interstitial;
    FacebookUtils fbUtils;

    public AdsHelper(Context base, boolean isDisplayAdsImmediately) {
        super(base);

        // When isPurcharse is true, interstitial stays null. fbUtils is still created, so the
        // Facebook path remains available.
        if (!Config.isPurcharse(base)) {
            initAds(isDisplayAdsImmediately);
        }
        fbUtils = new FacebookUtils(base);
    }

    public void initAds(boolean isDisplayAdsImmediately) {
        // Create the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.ad_unit_id));

        // Create ad request.
        final AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);

        // Set the AdListener.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reusing the same request queues the next ad as soon as this one closes.
                interstitial.loadAd(adRequest);
            }

            // Fall back to the Facebook interstitial when the AdMob one fails.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                fbUtils.loadInterstitialFacebookAd();
            }
        });
    }

    /**
     * Minimum gap between shown ads, in milliseconds.
     */
    private static final long TIME_TRIGGER = 6000;
    private long mTriggerTime = 0;

    public void displayInterstitial() {
        long now = System.currentTimeMillis();
        // With the last show at 10000 and now at 14000, the gap is 4000, which is under 6000, so
        // nothing is shown.
        if (now - mTriggerTime < TIME_TRIGGER)
            return;
        // The null check covers the case where initAds never ran.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
            mTriggerTime = now;
        } else if (fbUtils.isLoaded()) {
            fbUtils.showInterstitial();

            // The timestamp moves only when an ad is actually shown, so a failed attempt does not
            // start the wait.
            mTriggerTime = now;
        }
    }
}

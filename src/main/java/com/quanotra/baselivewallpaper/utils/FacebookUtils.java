/*
 * Wraps a Context so it can pass itself to the ad SDK, and creates three kinds of ad. A 50 dp
 * banner is added to its container at once. A native ad is inserted only after it loads. One
 * interstitial is held in mInterstitial between loading and showing.
 */
package com.quanotra.baselivewallpaper.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.ViewGroup;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.quanotra.baselivewallpaper.R;

public class FacebookUtils extends ContextWrapper {

    /**
     * Stays null until loadInterstitialFacebookAd runs; each later call replaces it with a new,
     * unloaded ad.
     */
    private InterstitialAd mInterstitial;

    public FacebookUtils(Context base) {
        super(base);
    }

    public void setupBanner(ViewGroup container) {
        AdView adView = new AdView(this, getString(R.string.fb_banner_id), AdSize.BANNER_HEIGHT_50);
        container.addView(adView);
        adView.loadAd();
    }

    public void setupNativeAd(final ViewGroup group) {
        final NativeAd nativeAd = new NativeAd(this, getString(R.string.fb_native_id));
        nativeAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // The rendered view is added only after a successful load, so a failed load leaves
                // the group unchanged.
                group.addView(NativeAdView.render(FacebookUtils.this, nativeAd));
            }
        });
        nativeAd.loadAd();
    }

    public void loadInterstitialFacebookAd() {
        mInterstitial = new InterstitialAd(this, getString(R.string.fb_interstitial_id));
        mInterstitial.loadAd();
    }

    public boolean isLoaded() {
        // Gives false both before any load was started and while the current ad is still loading.
        return mInterstitial != null && mInterstitial.isAdLoaded();
    }

    /**
     * Must come after loadInterstitialFacebookAd, because mInterstitial is null before that.
     */
    public void showInterstitial() {
        mInterstitial.show();
    }
}

// Stand-in for Facebook Audience Network (not served here): what FacebookUtils calls; no load fills.
package com.facebook.ads;

public interface Ad {
    void loadAd();
}

// Stand-in for Facebook Audience Network (not served here): what FacebookUtils calls; no load fills.
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {
    public NativeAd(Context context, String placementId) {
    }

    /**
     * The listener is dropped here and is never called.
     */
    public void setAdListener(AbstractAdListener listener) {
    }

    @Override
    public void loadAd() {
    }
}

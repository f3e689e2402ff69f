// Stand-in for Facebook Audience Network (not served here): what FacebookUtils calls; no load fills.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        setBackgroundColor(0xFFDDDDDD);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(0, widthSpec),
                (int) (50 * getResources().getDisplayMetrics().density));
    }

    /**
     * Empty here, while Audience Network's AdView requests a banner.
     */
    @Override
    public void loadAd() {
    }
}

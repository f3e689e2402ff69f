/*
 * Points the base live-wallpaper main screen at this package's WallpaperService. On creation it
 * gives the wallet SDK the application context and starts POA when a wallet is installed, all
 * before the base setup runs.
 */
package com.ixdalor.dragonlivewall;

import android.os.Bundle;
import android.widget.TextView;

import com.appcoins.sdk.billing.helpers.WalletUtils;
import com.appcoins.util;
import com.quanotra.baselivewallpaper.Config;
import com.quanotra.baselivewallpaper.model.KindEffect;

public class MainActivity extends com.quanotra.baselivewallpaper.ui.MainActivity {

    @Override
    protected void setLiveWall() {
        setWallpapers(this, WallpaperService.class);
    }

    @Override
    public void initWallpaperService() {
        mWallService = new WallpaperService();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The context is handed to WalletUtils before launchPOA queries it.
        setApplicationContextSDK();
        launchPOA();
        super.onCreate(savedInstanceState);

        // The flag is cleared at once, so FIREFLIES is set as the default effect only on the first
        // launch; the summary label is then refreshed to match it.
        if (Config.isInitFirstTime(this)) {
            Config.toggleInitFirstTime(this, false);
            Config.setCurrentEffect(this, KindEffect.FIREFLIES.getValue());
            ((TextView) findViewById(R.id.sum_wall_effect)).setText(Config.getWallpaperEffectText(this));
        }
    }

    public void launchPOA() {
        if (WalletUtils.hasWalletInstalled()) {
            util.startPOA(getApplication(), this);
        }
    }

    public void setApplicationContextSDK() {
        WalletUtils.setContext(getApplicationContext());
    }
}

// Stand-in for the AppCoins SDK, which no registry here serves: only the members the app calls.
package com.appcoins.sdk.billing.helpers;

import android.content.Context;
import android.content.pm.PackageManager;

public class WalletUtils {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static boolean hasWalletInstalled() {
        try {
            sContext.getPackageManager().getPackageInfo("com.appcoins.wallet", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

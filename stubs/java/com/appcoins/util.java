// Stand-in for the AppCoins SDK, which no registry here serves: proof-of-attention has no network
// here, so starting it only logs.
package com.appcoins;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

public class util {
    public static void startPOA(Application application, Activity activity) {
        Log.i("AppCoins", "startPOA " + activity.getClass().getName());
    }
}

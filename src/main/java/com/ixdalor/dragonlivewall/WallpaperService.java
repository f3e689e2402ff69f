/*
 * Supplies the broadcast action names for the firefly wallpaper service. Each name joins a fixed
 * prefix to the app_name string, which keeps the actions separate between apps built on the same
 * base. initReceiver always registers exactly these five actions, and fireflies mode is turned
 * off.
 */
package com.ixdalor.dragonlivewall;

import android.content.BroadcastReceiver;
import android.content.Context;

import ixdalor.FirelyWallpaperService;

public class WallpaperService extends FirelyWallpaperService {
    @Override
    public String getActionChangeBg(Context c) {
        // No separator is added, so an app_name of "Dragon" would give
        // "action_change_backgroundDragon".
        return "action_change_background" + c.getString(R.string.app_name);
    }

    @Override
    public String getActionChangeWallEffect(Context c) {
        return "action_change_wallpaper_effect" + c.getString(R.string.app_name);
    }

    @Override
    public String getActionAutoChangeWall(Context c) {
        return "action_toggle_auto_change_wall" + c.getString(R.string.app_name);
    }

    @Override
    public String getActionToggleKnockLock(Context c) {
        return "action_toggle_enable_knock_lock" + c.getString(R.string.app_name);
    }

    @Override
    public String getActionStop(Context c) {
        return "action_stop" + c.getString(R.string.app_name);
    }

    @Override
    public void initReceiver(Context c, BroadcastReceiver receiver, String[] actions) {
        // The actions argument is ignored and replaced by the five names built here, so callers
        // cannot change the registered set.
        super.initReceiver(c, receiver, new String[]{
                getActionChangeBg(c),
                getActionChangeWallEffect(c),
                getActionAutoChangeWall(c),
                getActionToggleKnockLock(c),
                getActionStop(c)
        });
    }

    @Override
    public boolean isFirefliesMode() {
        return false;
    }

}

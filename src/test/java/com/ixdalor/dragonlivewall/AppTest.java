/*
 * Robolectric tests that drive the main screen and the wallpaper engine together through clicks,
 * dialogs, broadcasts and preferences. The helpers tap rows and dialog buttons, read visible texts
 * and the preview's first pixel, and count pixels an engine draws away from the wallpaper colour.
 * One test also runs a local HTTP server that answers the promotion request with mBody and
 * mStatus, gated by mAnswers.
 */
package com.ixdalor.dragonlivewall;

import static com.ixdalor.dragonlivewall.Launch.idle;
import static com.ixdalor.dragonlivewall.Launch.launch;
import static com.ixdalor.dragonlivewall.Launch.preview;
import static com.ixdalor.dragonlivewall.Launch.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.quanotra.baselivewallpaper.Config;
import com.quanotra.baselivewallpaper.model.KindEffect;
import com.quanotra.baselivewallpaper.utils.AdsHelper;
import com.quanotra.baselivewallpaper.utils.FacebookUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.Semaphore;

import ixdalor.FirelyWallpaperService;
import ixdalor.FirelyWallpaperService.FirelyEngine;

/**
 * The app as a user runs it: the main screen, and the live wallpaper following it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

    /**
     * Number of fixed rows at the top of content_wrapper; the promotion rows are its children from
     * this index on.
     */
    private static final int LAYOUT_ROWS = 9;
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Each request to the test server takes one permit, so draining the permits makes requests
     * wait until some are released.
     */
    private final Semaphore mAnswers = new Semaphore(9);
    /**
     * Two entries, the second without a subtitle, which give the first expected rows.
     */
    private String mBody = "[{\"title\": \"Koi\", \"subtitle\": \"Fish\", \"pkg\": \"k.oi\"}, {\"title\": \"Fox\", \"pkg\": \"f.ox\"}]";
    /**
     * Status code the test server answers with; changed to 500 to force a failed load.
     */
    private int mStatus = 200;

    /** Taps a row and gives the dialog that it opens. */
    private static AlertDialog tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // If the tap opens no dialog, this returns whichever dialog was opened last.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void pick(AlertDialog list, int item) throws InterruptedException {
        shadowOf(list).clickOnItem(item);
        // The wait lets the effects of the pick show up before the test checks them.
        idle(500);
    }

    private static void press(int button) throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(250);
    }

    private static String text(View view, int id) {
        TextView text = view.findViewById(id);
        // A hidden text gives null, so a row with a hidden subtitle reads "Title/null".
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    private static int previewColour(MainActivity activity) throws InterruptedException {
        // The top-left pixel is compared with each wallpaper's expected colour.
        return ((BitmapDrawable) preview(activity).getDrawable()).getBitmap().getPixel(0, 0);
    }

    /** The cross-promotion rows' titles and subtitles. */
    private static String rows(MainActivity activity) {
        ViewGroup content = activity.findViewById(R.id.content_wrapper);
        String rows = "";
        // Each row adds "title/subtitle " with a trailing space, so the default body gives
        // "Koi/Fish Fox/null ".
        for (int i = LAYOUT_ROWS; i < content.getChildCount(); i++) {
            rows += text(content.getChildAt(i), R.id.txt_title) + "/" + text(content.getChildAt(i), R.id.txt_subtitle) + " ";
        }
        return rows;
    }

    @Test
    public void launchShowsPreviewEffectAndSwitch() throws Exception {
        MainActivity activity = launch();
        // A first launch shows the first effect's name, the switch off, the first wallpaper in the
        // preview, no dialog and no log under that tag.
        assertEquals("Fireflies", text(activity.getWindow().getDecorView(), R.id.sum_wall_effect));
        assertFalse(((Switch) activity.findViewById(R.id.btn_switch)).isChecked());
        assertEquals(0xFFC82828, previewColour(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowLog.getLogsForTag("AppCoins").isEmpty());

        // Saving Rain and auto change before relaunching shows that the screen reads them at
        // start; with the wallet package installed, one log line appears under the same tag.
        Config.setCurrentEffect(mContext, KindEffect.RAIN.getValue());
        Config.toggleAutoChangeBg(mContext, true);
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.appcoins.wallet";
        shadowOf(mContext.getPackageManager()).installPackage(wallet);
        activity = launch();
        assertEquals("Rain", text(activity.getWindow().getDecorView(), R.id.sum_wall_effect));
        assertTrue(((Switch) activity.findViewById(R.id.btn_switch)).isChecked());
        assertEquals(1, ShadowLog.getLogsForTag("AppCoins").size());
    }

    @Test
    public void rowsStartTheirIntents() throws Exception {
        MainActivity activity = launch();
        AlertDialog help = tap(activity, R.id.btn_how_to_use);
        // The help dialog's message contains the app's name.
        assertTrue(shadowOf(help).getMessage().toString().contains(activity.getString(R.string.app_name)));

        activity.findViewById(R.id.btn_set_livewall).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The set-wallpaper row asks the system picker for this app's WallpaperService component.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(activity, WallpaperService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        activity.findViewById(R.id.btn_more_live).performClick();
        // The more-wallpapers row opens a URI with the market scheme.
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        activity.findViewById(R.id.btn_share).performClick();
        // Share goes through a chooser whose inner intent carries text ending with the package
        // name.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getPackageName()));
    }

    @Test
    public void ratePromptButtons() throws Exception {
        launch();
        // The second launch shows the rate prompt, and neutral leaves it due for later.
        launch();
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(Config.isNeedShowDialogRate(mContext));

        MainActivity activity = launch();
        // Positive opens this app's store page, and a later launch shows no prompt.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        launch();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Clearing preferences but marking the first run as done brings the prompt back; negative
        // then turns it off without opening anything.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().clear().apply();
        Config.toggleInitFirstTime(mContext, false);
        activity = launch();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(Config.isNeedShowDialogRate(mContext));
    }

    @Test
    public void interstitialFallsBackToFacebookAtMostEverySixSeconds() {
        final int[] loadsAndShows = new int[2];
        AdsHelper helper = new AdsHelper(mContext, false);
        // A stub put in the fbUtils field of AdsHelper counts loads and shows, and reports loaded
        // once any load has happened.
        ReflectionHelpers.setField(helper, "fbUtils", new FacebookUtils(mContext) {
            @Override
            public void loadInterstitialFacebookAd() {
                loadsAndShows[0]++;
            }

            @Override
            public boolean isLoaded() {
                return loadsAndShows[0] > 0;
            }

            @Override
            public void showInterstitial() {
                loadsAndShows[1]++;
            }
        });
        helper.displayInterstitial();
        // Running the main looper lets the first call's load and show finish, giving one of each.
        shadowOf(Looper.getMainLooper()).idle();
        // Repeats right away neither load nor show again.
        helper.displayInterstitial();
        helper.displayInterstitial();
        assertEquals(1, loadsAndShows[0]);
        assertEquals(1, loadsAndShows[1]);
        // Moving the last trigger time six seconds back lets the next call show again.
        ReflectionHelpers.setField(helper, "mTriggerTime", System.currentTimeMillis() - 6000);
        helper.displayInterstitial();
        assertEquals(2, loadsAndShows[1]);
    }

    @Test
    public void purchaseHidesPremiumRowAndAds() throws Exception {
        MainActivity activity = launch();
        // Before purchase the banner container holds one ad view.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.banner_container)).getChildCount());
        tap(activity, R.id.btn_upgrade_premium);
        // Accepting the upgrade dialog alone does not mark the purchase.
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(Config.isPurcharse(mContext));

        // onProductPurchased with the configured sku hides the row at once. A relaunch then hides
        // the premium line, empties the banner and leaves no interstitial.
        activity.onProductPurchased(activity.getString(R.string.sku), null);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_upgrade_premium).getVisibility());
        activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.line_premium).getVisibility());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.banner_container)).getChildCount());
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mAdHelper"), "interstitial"));
    }

    @Test
    public void crossPromotionRowsOpenTheirStorePages() throws Exception {
        // Serves mBody with mStatus on the port of R.string.server_url.
        URI url = URI.create(mContext.getString(R.string.server_url));
        // Binding localhost on the configured port lets the app's request reach this server.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
        server.createContext(url.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                mAnswers.acquireUninterruptibly();
                // The length in chars equals the byte count only while bodies stay ASCII, as every
                // body here does.
                exchange.sendResponseHeaders(mStatus, mBody.length());
                exchange.getResponseBody().write(mBody.getBytes());
                exchange.close();
            }
        });
        server.start();
        MainActivity activity = launch();
        assertEquals("Koi/Fish Fox/null ", rows(activity));
        ((ViewGroup) activity.findViewById(R.id.content_wrapper)).getChildAt(LAYOUT_ROWS + 1).performClick();
        assertEquals("market://details?id=f.ox", shadowOf(activity).getNextStartedActivity().getDataString());

        mBody = "[{\"title\": \"Owl\", \"pkg\": \"o.wl\"}]";
        // With no permits the server holds the next request, so the new activity first shows the
        // rows saved earlier.
        mAnswers.drainPermits();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Koi/Fish Fox/null ", rows(activity));
        // Releasing permits lets the held request finish, and after the wait the rows show the new
        // body.
        mAnswers.release(9);
        idle(2000);
        assertEquals("Owl/null ", rows(activity));

        String saved = mBody;
        // A 500 answer makes the load fail, so both the rows and the saved list keep the previous
        // body.
        mStatus = 500;
        mBody = "[]";
        activity = launch();
        server.stop(0);
        assertEquals("Owl/null ", rows(activity));
        assertEquals(saved, Config.getListAction(mContext));
    }

    /** Draws a frame, checks that the wallpaper fills most of it and counts the effect's pixels. */
    private static int marks(FirelyEngine engine, int wallpaper) {
        // A 90 by 160 frame in which every pixel not equal to the wallpaper colour counts as an
        // effect mark.
        Bitmap frame = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        engine.draw(new Canvas(frame));
        int marks = 0;
        for (int i = 0; i < 90 * 160; i++) {
            marks += frame.getPixel(i % 90, i / 90) == wallpaper ? 0 : 1;
        }
        // Fewer than half of the pixels, 7200 of 14400, may differ, which shows that the picture
        // covers most of the frame.
        assertTrue(marks < 90 * 160 / 2);
        return marks;
    }

    @Test
    public void drawsSavedWallpaperAndFollowsTheMainScreen() throws Exception {
        MainActivity activity = launch();
        FirelyEngine engine = start(WallpaperService.class);
        // The engine starts with the saved first wallpaper and draws marks over it.
        assertTrue(marks(engine, 0xFFC82828) > 0);
        AlertDialog list = tap(activity, R.id.btn_change_bg);
        assertEquals("Wallpaper 3", shadowOf(list).getItems()[2].toString());
        // Picking the third item saves its file name and position 2 and updates the preview.
        pick(list, 2);
        assertEquals("wallpaper3.png", Config.getCurrentWallName(mContext));
        assertEquals(2, Config.getCurrrentPosWall(mContext));
        assertEquals(0xFF2846C8, previewColour(activity));

        list = tap(activity, R.id.btn_wall_effect);
        // Seven effect choices, one for each KindEffect constant.
        assertEquals(7, shadowOf(list).getItems().length);
        pick(list, 1);
        assertEquals("Zoom", text(activity.getWindow().getDecorView(), R.id.sum_wall_effect));
        assertEquals(KindEffect.ZOOM.getValue(), Config.getCurrentEffect(mContext));
        // With Zoom, this engine draws no marks. An engine from FirelyWallpaperService still does,
        // because its isFirefliesMode always returns true.
        assertEquals(0, marks(engine, 0xFF2846C8));
        assertTrue(marks(start(FirelyWallpaperService.class), 0xFF2846C8) > 0);
        // Item 4 is PARALAX_RAIN, whose rain brings marks back.
        pick(tap(activity, R.id.btn_wall_effect), 4);
        assertTrue(marks(engine, 0xFF2846C8) > 0);
    }

    @Test
    public void autoChangeMovesToTheNextWallpaperUntilSwitchedOff() throws Exception {
        // A 1000 ms interval puts the ticks at 1000, 2000 and 3000 ms after the switch.
        Config.setTimeIntervalLong(mContext, 1000);
        MainActivity activity = launch();
        FirelyEngine engine = start(WallpaperService.class);
        activity.findViewById(R.id.btn_auto_change_bg).performClick();
        assertTrue(((Switch) activity.findViewById(R.id.btn_switch)).isChecked());
        assertTrue(Config.isAutoChangeBg(mContext));
        idle(1500);
        // After the first tick the next file, at position 1, is saved and drawn.
        assertEquals("wallpaper2.png", Config.getCurrentWallName(mContext));
        marks(engine, 0xFF28A03C);
        idle(2000);
        // Three ticks have passed by now, the last one wrapping back to position 0; switching off
        // then keeps that picture through the final wait.
        activity.findViewById(R.id.btn_auto_change_bg).performClick();
        idle(2000);
        marks(engine, 0xFFC82828);
        assertEquals(0, Config.getCurrrentPosWall(mContext));
    }

    @Test
    public void knockLockAndStop() throws Exception {
        WallpaperService service = new WallpaperService();
        FirelyEngine engine = start(WallpaperService.class);
        // Enables knock lock through the same broadcast the engine listens for.
        mContext.sendBroadcast(new Intent(service.getActionToggleKnockLock(mContext))
                .putExtra(mContext.getString(R.string.extra), true));
        idle(250);
        // Two downs 100 ms apart fall within the double-tap timeout and lock the device.
        engine.onTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_DOWN, 5, 5, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(((KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());

        engine.onVisibilityChanged(true);
        // Becoming visible schedules the next frame on the main looper.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        mContext.sendBroadcast(new Intent(service.getActionStop(mContext)));
        idle(250);
        // The stop broadcast hides the engine, which removes the pending frame and leaves nothing
        // scheduled.
        assertEquals(0, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
    }
}

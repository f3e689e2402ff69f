/*
 * A live wallpaper whose engine paints a saved asset picture scaled to cover the surface. On top
 * it draws rain streaks, twinkling stars or glowing fireflies from one fixed set of random dots,
 * redrawing every 33 ms while visible. The engine restores the saved picture and effect from
 * Config in onCreate. It then listens for broadcasts that swap the picture, change the effect,
 * toggle auto change or knock lock, or stop drawing. Frames and auto change both run as Runnables
 * on one main-looper Handler, which onDestroy clears after unregistering the receiver.
 */
package ixdalor;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewConfiguration;

import com.quanotra.baselivewallpaper.Config;
import com.quanotra.baselivewallpaper.R;
import com.quanotra.baselivewallpaper.model.KindEffect;
import com.quanotra.baselivewallpaper.utils.BitmapUtils;

import java.io.IOException;
import java.util.Random;

/**
 * Draws the saved wallpaper with the saved effect and acts on the main screen's broadcasts.
 */
public class FirelyWallpaperService extends WallpaperService {

    private static final String TAG = "FirelyWallpaperService";
    /**
     * Milliseconds between frames, giving roughly 30 frames a second.
     */
    private static final int FRAME_DELAY = 33;
    /**
     * Number of dots shared by all effects; mDots holds three floats for each.
     */
    private static final int DOTS = 40;

    /**
     * These action strings are both registered in onCreate and matched in the receiver, so
     * overriding one changes what the engine listens for; the Context argument goes unused.
     */
    public String getActionChangeBg(Context c) {
        return "action_change_background";
    }

    public String getActionChangeWallEffect(Context c) {
        return "action_change_wallpaper_effect";
    }

    public String getActionAutoChangeWall(Context c) {
        return "action_toggle_auto_change_wall";
    }

    public String getActionToggleKnockLock(Context c) {
        return "action_toggle_enable_knock_lock";
    }

    public String getActionStop(Context c) {
        return "action_stop";
    }

    /**
     * Registers the receiver on c for every given action; the engine undoes this with
     * unregisterReceiver in onDestroy.
     */
    public void initReceiver(Context c, BroadcastReceiver receiver, String[] actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        c.registerReceiver(receiver, filter);
    }

    /**
     * Since this returns true, draw adds fireflies on top of every chosen effect.
     */
    public boolean isFirefliesMode() {
        return true;
    }

    @Override
    public Engine onCreateEngine() {
        return new FirelyEngine();
    }

    /**
     * Keeps one picture, effect and dot set per wallpaper instance. Its callbacks, receiver and
     * Runnables all run on the main thread, so they share these fields without locking.
     */
    public class FirelyEngine extends Engine {

        private final Context mContext = FirelyWallpaperService.this;
        /**
         * All scheduling, frames and auto change alike, goes through this main-looper Handler, so
         * removeCallbacksAndMessages(null) stops both.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Matrix mMatrix = new Matrix();
        // x, y and phase of each raindrop, star and firefly, from 0 to 1.
        private final float[] mDots = new float[DOTS * 3];
        /**
         * Null when the asset is missing or cannot be decoded; draw then shows black plus the
         * effect.
         */
        private Bitmap mBitmap;
        /**
         * Holds an effect value as given by KindEffect.getValue, not an ordinal.
         */
        private int mEffect;
        /**
         * The launcher's horizontal page offset, from 0 to 1. The default 0.5 centres the picture
         * until the launcher reports an offset.
         */
        private float mOffset = 0.5f;
        /**
         * Decides whether drawFrame schedules another frame, so the loop ends once the engine is
         * hidden.
         */
        private boolean mVisible;
        /**
         * Event time of a first tap still waiting for its pair, or 0 when none is waiting.
         */
        private long mLastTap;

        private final Runnable mDrawRunner = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };

        /**
         * Advances to the next file under wallpapers, wrapping round, then saves its position and
         * name and loads it. Example: with three files and saved position 2, pos becomes (2 + 1) %
         * 3 = 0.
         */
        private final Runnable mAutoChange = new Runnable() {
            @Override
            public void run() {
                try {
                    String[] files = getAssets().list("wallpapers");
                    int pos = (Config.getCurrrentPosWall(mContext) + 1) % files.length;
                    Config.setCurrentPosWallpaper(mContext, pos);
                    Config.setCurrentWallName(mContext, files[pos]);
                    loadWallpaper(files[pos]);
                } catch (IOException e) {
                    Log.e(TAG, "auto change", e);
                }
                // Reposting sits outside the try, so a failed listing does not end the cycle; only
                // setAutoChange(false) or onDestroy removes it.
                mHandler.postDelayed(this, Config.getTimeIntervalLong(mContext));
            }
        };

        private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent in) {
                String action = in.getAction();
                // Every action reads its payload from the extra named by R.string.extra. The
                // background change also reads a position from R.string.extra1, which defaults to
                // 0.
                String extra = getString(R.string.extra);
                if (action.equals(getActionChangeBg(c))) {
                    loadWallpaper(in.getStringExtra(extra));
                    Config.setCurrentPosWallpaper(c, in.getIntExtra(getString(R.string.extra1), 0));
                } else if (action.equals(getActionChangeWallEffect(c))) {
                    // A missing extra keeps the current effect.
                    mEffect = in.getIntExtra(extra, mEffect);
                } else if (action.equals(getActionAutoChangeWall(c))) {
                    // A missing extra counts as false, which cancels auto change.
                    setAutoChange(in.getBooleanExtra(extra, false));
                } else if (action.equals(getActionToggleKnockLock(c))) {
                    Config.toggleKnocklock(c, in.getBooleanExtra(extra, false));
                } else if (action.equals(getActionStop(c))) {
                    // Goes through the hidden path, which drops the pending frame; the next real
                    // visibility change starts drawing again.
                    onVisibilityChanged(false);
                }
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // A fixed seed gives every engine the same dot layout, so frames are repeatable.
            Random random = new Random(DOTS);
            for (int i = 0; i < mDots.length; i++) {
                mDots[i] = random.nextFloat();
            }
            String name = Config.getCurrentWallName(mContext);
            // Falls back to the first wallpaper from Config when no name has been saved.
            loadWallpaper(TextUtils.isEmpty(name) ? Config.getFirstWallpaperName(mContext) : name);
            mEffect = Config.getCurrentEffect(mContext);
            initReceiver(mContext, mReceiver, new String[]{getActionChangeBg(mContext),
                    getActionChangeWallEffect(mContext), getActionAutoChangeWall(mContext),
                    getActionToggleKnockLock(mContext), getActionStop(mContext)});
            // Restoring the saved setting makes auto change resume whenever the engine is
            // recreated.
            setAutoChange(Config.isAutoChangeBg(mContext));
            setTouchEventsEnabled(true);
        }

        @Override
        public void onDestroy() {
            // Pairs with the registration in onCreate; unregistering a receiver that was never
            // registered throws IllegalArgumentException.
            mContext.unregisterReceiver(mReceiver);
            mHandler.removeCallbacksAndMessages(null);
            super.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            if (visible) {
                // Drawing at once shows a frame immediately, and drawFrame then keeps reposting
                // itself while mVisible holds.
                drawFrame();
            } else {
                mHandler.removeCallbacks(mDrawRunner);
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep,
                                     int xPixels, int yPixels) {
            // Only the horizontal offset is kept; draw uses it to slide parallax pictures.
            mOffset = xOffset;
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Only finger-down events count, and only while knock lock is enabled in Config.
            if (event.getAction() != MotionEvent.ACTION_DOWN || !Config.isKnocklockEnable(mContext)) {
                return;
            }
            // A second down within the double-tap timeout of the first one locks the screen.
            if (mLastTap > 0 && event.getEventTime() - mLastTap < ViewConfiguration.getDoubleTapTimeout()) {
                // Resetting to 0 makes a third tap start a new pair instead of locking again.
                mLastTap = 0;
                // lockNow throws SecurityException unless the app is an active device admin; the
                // tap is then logged and otherwise ignored.
                try {
                    ((DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE)).lockNow();
                } catch (SecurityException e) {
                    Log.e(TAG, "the app is no device admin", e);
                }
            } else {
                mLastTap = event.getEventTime();
            }
        }

        private void loadWallpaper(String name) {
            // Replaces mBitmap even with null, so a bad name leaves a black background rather than
            // the old picture.
            mBitmap = new BitmapUtils().getBitmapFromAsset(getAssets(), "wallpapers/" + name);
        }

        private void setAutoChange(boolean on) {
            // Removing first keeps at most one pending auto change, so repeated calls never stack
            // timers.
            mHandler.removeCallbacks(mAutoChange);
            if (on) {
                mHandler.postDelayed(mAutoChange, Config.getTimeIntervalLong(mContext));
            }
        }

        private void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder.lockCanvas();
            // lockCanvas gives null while the surface is not ready; that frame is skipped, but the
            // loop still reschedules.
            if (canvas != null) {
                try {
                    draw(canvas);
                } finally {
                    // Posting in finally releases the surface even if draw throws.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Clearing before posting keeps at most one pending frame, since both
            // onVisibilityChanged and mDrawRunner call drawFrame.
            mHandler.removeCallbacks(mDrawRunner);
            if (mVisible) {
                mHandler.postDelayed(mDrawRunner, FRAME_DELAY);
            }
        }

        /**
         * Draws one frame: the wallpaper scaled to cover the canvas, then the effect.
         */
        public void draw(Canvas canvas) {
            int w = canvas.getWidth();
            int h = canvas.getHeight();
            long t = SystemClock.uptimeMillis();
            // The flags are separate so combined effects draw more than one layer: PARALAX_RAIN
            // sets rain and parallax, and PARALAX_STAR sets star and parallax.
            boolean rain = mEffect == KindEffect.RAIN.getValue()
                    || mEffect == KindEffect.PARALAX_RAIN.getValue();
            boolean star = mEffect == KindEffect.PARALAX_STAR.getValue();
            boolean parallax = star || mEffect == KindEffect.PARALLAX.getValue()
                    || mEffect == KindEffect.PARALAX_RAIN.getValue();
            boolean fireflies = isFirefliesMode() || mEffect == KindEffect.FIREFLIES.getValue();

            // Black fills whatever the picture leaves uncovered, and the whole frame when there is
            // no picture.
            canvas.drawColor(Color.BLACK);
            if (mBitmap != null) {
                float bw = mBitmap.getWidth();
                float bh = mBitmap.getHeight();
                // Parallax pictures are wider than the screen and shift with the launcher's page.
                float scale = Math.max(w * (parallax ? 1.5f : 1f) / bw, h / bh);
                if (mEffect == KindEffect.ZOOM.getValue()) {
                    // The factor swings between 1.0 and 1.2 with a period of about 18850 ms (2π ×
                    // 3000), so the picture never shrinks below covering the canvas.
                    scale *= 1.1f - 0.1f * (float) Math.cos(t / 3000.0);
                }
                mMatrix.setScale(scale, scale);
                // The spare width, negative when the picture is wider, times the offset slides it.
                // In the 1620 px example, offset 0 gives x = 0 and offset 1 gives x = -540. Other
                // effects centre horizontally with 0.5, and height is always centred.
                mMatrix.postTranslate((w - bw * scale) * (parallax ? mOffset : 0.5f),
                        (h - bh * scale) / 2);
                canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
            }
            // Width 2 matters only for the rain lines, since the circles use the default fill
            // style.
            mPaint.setStrokeWidth(2);
            for (int i = 0; i < DOTS; i++) {
                // Each dot's stored fractions scale with the canvas, so the layout stretches to
                // any surface size.
                float x = mDots[3 * i] * w;
                float y = mDots[3 * i + 1] * h;
                float phase = mDots[3 * i + 2];
                if (rain) {
                    // Each drop falls 0.5 to 1.5 px per ms depending on its phase, and the
                    // remainder by h wraps it back to the top.
                    float drop = (y + t * (0.5f + phase)) % h;
                    mPaint.setColor(0xB0C8D8F0);
                    // Each streak runs 24 px down and slants 3 px to the left.
                    canvas.drawLine(x, drop, x - 3, drop + 24, mPaint);
                }
                if (star) {
                    mPaint.setColor(Color.WHITE);
                    // Alpha stays between 50 and 250, and each star twinkles at its own phase.
                    mPaint.setAlpha((int) (150 + 100 * Math.sin(t / 300.0 + 7 * phase)));
                    // Halving y keeps the stars in the upper half of the canvas.
                    canvas.drawCircle(x, y / 2, 2, mPaint);
                }
                if (fireflies) {
                    // Each firefly wanders up to 40 px from its dot along slow sine and cosine
                    // paths.
                    float fx = x + 40 * (float) Math.sin(t / 2000.0 + 7 * phase);
                    float fy = y + 40 * (float) Math.cos(t / 2500.0 + 5 * phase);
                    // Glow ranges from 90 to 250. A faint halo at a quarter of that, 22 to 62, is
                    // drawn first, then a brighter core over it.
                    int glow = (int) (170 + 80 * Math.sin(t / 400.0 + 9 * phase));
                    mPaint.setColor(0xFFFFEE58);
                    mPaint.setAlpha(glow / 4);
                    canvas.drawCircle(fx, fy, 10, mPaint);
                    mPaint.setAlpha(glow);
                    canvas.drawCircle(fx, fy, 4, mPaint);
                }
            }
        }
    }
}

/*
 * Robolectric test that opens MainActivity with a launcher intent and waits until the preview
 * image has loaded. It then prints the visible text and switch states under content_wrapper and
 * draws the whole window into target/screen.png. Last, it creates the wallpaper engine and draws
 * one frame into target/wallpaper.png. Views are only printed or drawn after launch has run the
 * main looper long enough for asynchronous results to arrive, and the engine only draws after
 * start has called onCreate on it.
 */
package com.ixdalor.dragonlivewall;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import ixdalor.FirelyWallpaperService;

/**
 * The start (mvn -q test -Dtest=Launch): opens the main screen as the launcher does, prints it and
 * saves target/screen.png, then one frame of the live wallpaper as target/wallpaper.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class Launch {

    static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle(2000);
        preview(activity);
        return activity;
    }

    /** The preview, once Picasso has filled it. */
    static ImageView preview(MainActivity activity) throws InterruptedException {
        ImageView preview = activity.findViewById(R.id.imgview);
        // Polls at most 100 times, 250 ms of looper time each, so it gives up after 25 s of looper
        // time and returns the view even if it is still empty.
        for (int i = 0; i < 100 && preview.getDrawable() == null; i++) {
            idle(250);
        }
        return preview;
    }

    /** Lets Picasso, the server's answer and the ads' callbacks reach the main thread. */
    static void idle(long ms) throws InterruptedException {
        // Rounds ms up to whole 250 ms steps: idle(2000) makes 8 steps, which is 2 s of looper
        // time and about 0.8 s of real sleep, so background threads can post their results.
        for (long t = 0; t < ms; t += 250) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(100);
        }
    }

    /** Creates the service's engine as the system does when the wallpaper is set. */
    static FirelyWallpaperService.FirelyEngine start(Class<? extends FirelyWallpaperService> service) {
        FirelyWallpaperService.FirelyEngine engine = (FirelyWallpaperService.FirelyEngine)
                Robolectric.setupService(service).onCreateEngine();
        // Calls onCreate with the engine's own surface holder, as the system would, before the
        // engine is drawn.
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    static void save(Bitmap bitmap, String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        print(activity.findViewById(R.id.content_wrapper));
        View screen = activity.getWindow().getDecorView();
        // The decor view has already been laid out by setup, and its size follows the
        // w360dp-h740dp qualifier.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        save(bitmap, "target/screen.png");

        // The wallpaper frame is a fixed 360 by 640 pixels, whatever the screen size.
        bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        start(WallpaperService.class).draw(new Canvas(bitmap));
        save(bitmap, "target/wallpaper.png");
        System.out.println("Saved target/screen.png and target/wallpaper.png");
    }

    private static void print(View v) {
        // Views that are invisible or gone are skipped together with all of their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Switch is tested before TextView because Switch is a subclass of TextView and would
        // otherwise print its label instead of its state.
        if (v instanceof Switch) {
            System.out.println("  [" + (((Switch) v).isChecked() ? "on" : "off") + "]");
        } else if (v instanceof TextView) {
            System.out.println(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}

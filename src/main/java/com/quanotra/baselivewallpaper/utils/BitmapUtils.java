/*
 * Decodes a bitmap from an app asset and closes the stream in finally. It returns null when the
 * asset cannot be opened or read.
 */
package com.quanotra.baselivewallpaper.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    public Bitmap getBitmapFromAsset(AssetManager assetManager, String path) {
        try {
            InputStream in = assetManager.open(path);
            try {
                // decodeStream also returns null for data it cannot decode, and callers get that
                // null as well.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}

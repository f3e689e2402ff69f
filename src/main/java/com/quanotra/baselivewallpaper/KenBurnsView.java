/*
 * An image view that pans and zooms its picture on every display frame. In each onDraw it sets a
 * fresh matrix from the uptime clock, and it then asks for the next frame. Over each 20 second
 * cycle the picture grows from 1.1 to 1.3 times the size that covers the view and drifts from one
 * corner to the opposite one, then back.
 */
package com.quanotra.baselivewallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that slowly pans and zooms its picture while it is shown.
 */
public class KenBurnsView extends ImageView {

    private static final long CYCLE = 20000;
    private final Matrix mMatrix = new Matrix();

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view draws with the matrix from setImageMatrix only under the matrix scale type.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        // With no drawable, or one with no intrinsic size, no matrix is set and no next frame is
        // requested, so the animation stops until something else invalidates the view.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // k goes from 0 to 1 and back once a cycle.
            float k = (float) (1 - Math.cos(2 * Math.PI * (SystemClock.uptimeMillis() % CYCLE) / CYCLE)) / 2;
            float scale = Math.max((float) getWidth() / d.getIntrinsicWidth(),
                    (float) getHeight() / d.getIntrinsicHeight()) * (1.1f + 0.2f * k);
            mMatrix.setScale(scale, scale);
            // At k = 0 the picture's left and bottom edges meet the view's, and at k = 1 its right
            // and top edges do. Since the picture is always larger than the view, it pans
            // diagonally without leaving gaps.
            mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) * k,
                    (getHeight() - d.getIntrinsicHeight() * scale) * (1 - k));
            setImageMatrix(mMatrix);
            // Requesting the next frame here keeps onDraw running on every display frame while a
            // drawable is set.
            postInvalidateOnAnimation();
        }
        super.onDraw(canvas);
    }
}

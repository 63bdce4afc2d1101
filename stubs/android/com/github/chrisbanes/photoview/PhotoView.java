// Stand-in for PhotoView (com.github.chrisbanes.photoview), not the real library: an ImageView that fits its image
// and zooms it by pinch (1x to 3x, about the fingers) and by double tap (1x <-> 2.5x, about the tap), and pans a
// zoomed image by drag. A single tap is a click.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    static final float MIN = 1f, MID = 2.5f, MAX = 3f;
    private final Matrix base = new Matrix(), zoom = new Matrix(), draw = new Matrix();
    private final ScaleGestureDetector scaler;
    private final GestureDetector gestures;

    public PhotoView(Context context) { this(context, null); }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override public boolean onScale(ScaleGestureDetector d) {
                zoomBy(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) { return true; }

            @Override public boolean onSingleTapConfirmed(MotionEvent e) { return performClick(); }

            @Override public boolean onDoubleTap(MotionEvent e) {
                float s = getScale();
                zoomBy((s < MID - 0.01f ? MID : MIN) / s, e.getX(), e.getY());
                return true;
            }

            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScale() <= MIN) return false;
                zoom.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
    }

    /** The zoom factor over the fitted image (1 = fitted). */
    public float getScale() {
        float[] v = new float[9];
        zoom.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /** Zooms to scale (clamped to 1..3) about the view's centre. */
    public void setScale(float scale) { zoomBy(scale / getScale(), getWidth() / 2f, getHeight() / 2f); }

    void zoomBy(float factor, float x, float y) {
        float target = Math.max(MIN, Math.min(MAX, getScale() * factor));
        zoom.postScale(target / getScale(), target / getScale(), x, y);
        apply();
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        scaler.onTouchEvent(event);
        boolean handled = gestures.onTouchEvent(event);
        if (getScale() > MIN && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        return handled || super.onTouchEvent(event);
    }

    @Override public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Centres the image inside the view (as FIT_CENTER) and resets the zoom. */
    private void fit() {
        if (base == null) return; // called by the ImageView constructor, before the fields exist
        Drawable d = getDrawable();
        base.reset();
        zoom.reset();
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0)
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        apply();
    }

    /** Keeps a zoomed image covering the view where it can (no gaps at the edges), then draws with base + zoom. */
    private void apply() {
        Drawable d = getDrawable();
        if (d != null) {
            draw.set(base);
            draw.postConcat(zoom);
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            draw.mapRect(r);
            float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
            float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
            zoom.postTranslate(dx, dy);
            draw.set(base);
            draw.postConcat(zoom);
        } else draw.reset();
        setImageMatrix(draw);
    }
}

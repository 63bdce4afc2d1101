/*
 * Glide bitmap transformation that first center-crops the source to the requested size, then
 * rounds all four corners. The crop comes from TransformationUtils.centerCrop, and drawRounded
 * paints the cropped bitmap through a clamped BitmapShader into a rounded rectangle covering it,
 * so the corners become transparent. The radius is given in dp and converted to pixels once in the
 * constructor.
 */
package com.library.base.utils.imagedisplay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class RoundedTransformation extends BitmapTransformation {

    private float radius = 0;

    public RoundedTransformation(Context context, int dp) {
        super();
        // System display density; e.g. 4 dp at density 2.0 gives an 8 px radius.
        final float densityMultiplier = Resources.getSystem().getDisplayMetrics().density;
        radius = densityMultiplier * dp;

    }

    /*
     * This method is going to draw a rounded corner image and
     * let the [overlap area transparent] instead of using setXFerMode().
     */
    private Bitmap drawRounded(BitmapPool pool,Bitmap source) {
        if (source == null) return null;
        // ARGB_8888 keeps the rounded-off corners transparent; a new bitmap is made if the pool
        // yields none.
        Bitmap bmp = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (bmp == null) {
            bmp = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas c = new Canvas(bmp);
        Paint p = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        p.setShader(shader);
        p.setAntiAlias(true);
        RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
        c.drawRoundRect(rect, radius, radius, p);
        return bmp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int width, int height) {
        // After this crop the source matches the target width and height, so the full rectangle
        // below already has the right aspect.
        source = TransformationUtils.centerCrop(pool, source, width, height);
        return drawRounded(pool, source);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}

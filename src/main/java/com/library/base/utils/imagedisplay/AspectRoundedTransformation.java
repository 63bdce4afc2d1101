/*
 * Glide bitmap transformation that paints the source through a clamped BitmapShader into a rounded
 * rectangle, leaving everything outside it transparent instead of using a transfer mode. The
 * corner radius is given in dp and turned into pixels once, in the constructor. The output bitmap
 * keeps the source size, and drawRounded picks a rectangle, centered in the source, whose aspect
 * matches the requested width and height; the source strips outside it stay transparent.
 */
package com.library.base.utils.imagedisplay;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 圆角转换器
 */
public class AspectRoundedTransformation extends BitmapTransformation {

    private float radius = 0;


    public AspectRoundedTransformation(int dp) {
        super();

        // System display density, e.g. 6 dp at density 3.0 gives an 18 px radius.
        final float densityMultiplier = Resources.getSystem().getDisplayMetrics().density;


        radius = densityMultiplier * dp;

    }

    /*
     * This method is going to draw a rounded corner image and
     * let the [overlap area transparent] instead of using setXFerMode().
     * 根据你给放大缩小参数显示不同效果的圆角
     */
    private Bitmap drawRounded(BitmapPool pool ,Bitmap source, int width,  int height) {
        if (source == null) return null;
        // ARGB_8888 is needed so the cut-off corners can be transparent; a new bitmap is made if
        // the pool yields none.
        Bitmap bmp = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (bmp == null) {
            bmp = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas c = new Canvas(bmp);
        Paint p = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        p.setShader(shader);
        p.setAntiAlias(true);
        RectF rect = null;
        // A zero target dimension skips the aspect math, avoiding a division by zero, and rounds
        // the whole source.
        if (height != 0 && width != 0) {
            // Source wider than target: a 400x200 source for 100x100 gives newWidth (400-200)/2 =
            // 100, so rect is 100..300 by 0..200.
            if (source.getWidth() * height > source.getHeight() * width) {
                int newWidth = (source.getWidth() - source.getHeight() * width / height) / 2;
                rect = new RectF(newWidth, 0, source.getWidth() - newWidth, source.getHeight());
            } else if (source.getWidth() * height < source.getHeight() * width) {
                // Source taller than target: a 200x400 source for 100x100 gives newHeight 100, so
                // rect is 0..200 by 100..300.
                int newHeight = (source.getHeight() - source.getWidth() * height / width) / 2;
                rect = new RectF(0, newHeight, source.getWidth(), source.getHeight() - newHeight);
            } else {
                rect = new RectF(0, 0, source.getWidth(), source.getHeight());
            }
        } else {
            rect = new RectF(0, 0, source.getWidth(), source.getHeight());
        }
        c.drawRoundRect(rect, radius, radius, p);
        return bmp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int width, int height) {
        return drawRounded(pool, source, width, height);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

}

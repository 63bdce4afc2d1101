/*
 * Rescales the app's and an activity's display metrics so that layouts treat the screen as 375dp
 * wide. The first call records the original density and scaled density and registers a callback
 * that refreshes the scaled density when the font scale changes. Every call then computes target
 * values from those originals and writes them into both metric objects.
 */
package com.library.base.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class ScreenAdapter {

    private static float defaultDensity;           //默认设备的density
    private static float defaultScaledDensity;

    public static void adaptScreen(Activity activity, final Application application) {
        final DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
        // The zero check makes the originals come from untouched metrics, before this method
        // overwrites them.
        if (defaultDensity == 0) {
            defaultDensity = displayMetrics.density;
            defaultScaledDensity = displayMetrics.scaledDensity;
            //字体缩放改变时更新scaledDensity
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        defaultScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });
        }
        //基于宽度的适配
        float targetDensity = displayMetrics.widthPixels * 1.0f / 375f;
        // Keeps the user's font scale: with defaults of 3.0 and 3.3 and a 1080px width, target
        // density is 2.88, scaled density 3.168 and densityDpi (int)460.8 = 460.
        float targetScaledDensity = defaultScaledDensity / defaultDensity * targetDensity;
        //160是1dp的像素
        int targetDensityDpi = (int) (160 * targetDensity);
        displayMetrics.density = targetDensity;
        displayMetrics.scaledDensity = targetScaledDensity;
        displayMetrics.densityDpi = targetDensityDpi;

        DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
        activityDisplayMetrics.densityDpi = targetDensityDpi;
    }
}

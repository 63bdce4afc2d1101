/*
 * Reads screen sizes and system bar heights and converts dp and sp to pixels. All methods use the
 * application context from AppGlobals except getNavigationBarHeight, which uses the given
 * activity.
 */
package com.library.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.library.base.app.AppGlobals;

public class ScreenUtils {

    private static Context getAppContext() {
        return AppGlobals.getContext();
    }

    public static int getScreenWidth() {
        return getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight() {
        int result = -1;
        int resourceId = getAppContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getAppContext().getResources().getDimensionPixelSize(resourceId);
        }
        // A missing resource keeps -1, so callers must handle -1; a resolved size of 0 falls back
        // to 35dp.
        if (result == 0) {
            result = dpToPx(35);
        }
        return result;
    }

    public static int getScreenHeight() {
        return getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(float dp) {
        // Uses the system resources' density rather than the app context's metrics that spToPx
        // reads, and adds 0.5 to round: 35dp at density 2.75 gives (int)96.75 = 96.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) ( dp * density + 0.5f );
    }

    public static int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getAppContext().getResources()
                                                                                              .getDisplayMetrics());
    }

    public static int getNavigationBarHeight(Activity activity) {
        int navigationBarHeight = 0;
        try {
            Resources rs = activity.getResources();
            // getIdentifier returns 0 when the resource is absent, and getDimensionPixelSize then
            // throws; the catch leaves the height at 0.
            int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
            //获取NavigationBar的高度
            navigationBarHeight = rs.getDimensionPixelSize(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info("Navi height:" + navigationBarHeight);
        return navigationBarHeight;
    }
}

/*
 * Puts an activity's content under a transparent status bar, optionally with dark icons, and
 * reports the bar's height in pixels.
 */
package com.library.base.app

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * 沉浸式状态栏
 */
object ImmersionHelper {

  /**
   * ### 内容延伸到透明状态栏下
   * @param darkText 状态栏文字是否用深色 (浅色页面)
   */
  fun setImmersionBar(activity: Activity, darkText: Boolean) {
    val window = activity.window
    // The translucent flag has to go because with it the system draws its own scrim; the
    // system-bar-backgrounds flag lets the window paint the bar in statusBarColor.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = Color.TRANSPARENT
    var flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    // Dark status bar icons exist only from API 23, so older systems keep light ones.
    if (darkText && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    window.decorView.systemUiVisibility = flags
  }

  /**
   * ### 状态栏高度 (px), 0 when the system gives none
   */
  fun getStatusBarHeight(context: Context): Int {
    val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
  }
}

package com.library.base.utils

import android.app.Activity
import android.content.Intent
import com.library.base.app.ActivityFilter

/**
 * 应用进程相关
 */
class Process private constructor() {

  /**
   * ### 重启应用: every open page closes and the launcher page starts in a fresh task
   */
  fun restart(activity: Activity) {
    val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    ActivityFilter.getInstance().finishAll()
    activity.startActivity(intent)
  }

  companion object {
    val instance = Process()
  }
}

/*
 * Thin wrappers over NotificationManagerCompat that clear every notification the app posted and
 * check whether its notifications are enabled.
 */
package com.library.base.utils

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/**
 * 状态栏通知栏管理
 */
object NotificationHelper {

  @JvmField val instance = this

  //清除全部通知
  fun cancelAll(context: Context) = NotificationManagerCompat.from(context).cancelAll()

  //是否打开了通知
  fun areNotificationsEnabled(context: Context) = NotificationManagerCompat.from(
      context).areNotificationsEnabled()

}

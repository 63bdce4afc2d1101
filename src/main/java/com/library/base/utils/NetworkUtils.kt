/*
 * Reports whether the device has a network that offers internet.
 */
package com.library.base.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * 网络状态工具
 */
object NetworkUtils {

  /**
   * Exposes the object itself as a static field for Java callers.
   */
  @JvmField val instance = this

  /**
   * ### 是否有可用网络 (a connected network with internet capability)
   */
  @JvmStatic
  fun isNetworkAvailable(context: Context?): Boolean {
    val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
    val network = manager.activeNetwork
    if (network != null) {
      val caps = manager.getNetworkCapabilities(network)
      if (caps != null) return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
    // Reached when there is no active network or no capabilities for it; the older network info
    // decides, and null counts as not connected.
    @Suppress("DEPRECATION")
    return manager.activeNetworkInfo?.isConnected == true
  }
}

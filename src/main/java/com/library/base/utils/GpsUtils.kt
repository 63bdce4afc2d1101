/*
 * Reports whether location is on, with either the GPS or the network provider counting.
 */
package com.library.base.utils

import android.content.Context
import android.location.LocationManager

/**
 * 定位开关工具
 */
object GpsUtils {

  /**
   * ### 定位服务是否打开 (GPS or network provider)
   */
  fun isGpsEnable(context: Context?): Boolean {
    // A null context or missing location service gives false.
    val manager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return false
    return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
  }
}

package com.hk01.analytics_sdk

import android.content.Context
import java.util.UUID

/**
 * Utility for managing device GUID storage and the restricted site id check
 */
object DeviceIdStore {

  /**
   * Check if the site id is one of the restricted codes (9 or 10)
   */
  fun isRestrictedCode(code: Int): Boolean {
    // Only 9 and 10 match; every other site id, including 0 and negatives, returns false.
    return when (code) {
      9, 10 -> {
        true
      }
      else -> false
    }
  }

  /**
   * Get or generate device GUID
   */
  fun getDeviceGuid(context: Context): String {
    val prefs = context.getSharedPreferences("HK01", Context.MODE_PRIVATE)
    // A missing key and a stored empty string both count as absent and trigger a new GUID.
    var deviceGuid = prefs.getString("device_guid", "") ?: ""

    if (deviceGuid.isEmpty()) {
      deviceGuid = UUID.randomUUID().toString()
      prefs.edit().putString("device_guid", deviceGuid).apply()
    }

    return deviceGuid
  }
}

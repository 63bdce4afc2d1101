/*
 * Records the time of each app_state background or foreground event and, on each such event, adds
 * the time of the opposite transition to the event's parameter map. Both stored times start as the
 * moment this object is first accessed, so an event that arrives before any opposite transition
 * reports that load time.
 */
package com.hk01.analytics_sdk

import android.util.Log
import java.util.Date

object AppState {

  enum class AnalyticsCategory(val value: String) {
    APP_STATE("app_state")
  }

  enum class AnalyticsAction(val value: String) {
    APP_STATE_BACKGROUND("background"),
    APP_STATE_FOREGROUND("foreground")
  }

  enum class AnalyticsParameter(val value: String) {
    LAST_BACKGROUND_TS("last_background_ts"),
    LAST_FOREGROUND_TS("last_foreground_ts"),

  }


  /**
   * True only for category "app_state" with action "background" or "foreground".
   */
  private fun isAppStateAction(category : String, action : String): Boolean {
    return category == AnalyticsCategory.APP_STATE.value &&
            (action == AnalyticsAction.APP_STATE_BACKGROUND.value || action == AnalyticsAction.APP_STATE_FOREGROUND.value)
  }

  private var foregroundTime : Long = Date().time
  private var backgroundTime : Long = Date().time

  private fun getForegroundTime(): Long {
    return this.foregroundTime
  }
  private fun setForegroundTime(time: Long): Unit {
    this.foregroundTime = time
  }

  private fun getBackgroundTime(): Long {
    return this.backgroundTime
  }
  private fun setBackgroundTime(time: Long): Unit {
    this.backgroundTime = time
  }

  /**
   * Mutates and returns the same map; events of any other category or action pass through
   * unchanged and are not logged.
   */
  fun appendLastVisitedTime(category : String, action : String,  map: MutableMap<String, Any?>): MutableMap<String, Any?> {
    if (!isAppStateAction(category, action)) {
      return map
    }
    if (action == AnalyticsAction.APP_STATE_BACKGROUND.value) {
      setBackgroundTime(Date().time)
      // Example: foreground recorded at 400, then background at 1000 gives last_foreground_ts=400,
      // and backgroundTime becomes 1000 for the next foreground event.
      map[AnalyticsParameter.LAST_FOREGROUND_TS.value] = getForegroundTime()
    } else if (action == AnalyticsAction.APP_STATE_FOREGROUND.value) {
      setForegroundTime(Date().time)
      map[AnalyticsParameter.LAST_BACKGROUND_TS.value] = getBackgroundTime()
    }
    Log.d("AppState","appendLastVisitedTime=${map}")
    return map;
  }
}

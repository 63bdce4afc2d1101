/*
 * Registered in App on the process lifecycle, it logs and tracks foreground on ON_START, when the
 * first activity starts. On ON_STOP, after the last activity stops, it logs and tracks background.
 */
package com.selrazo.eceasy

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.library.base.utils.Logger

class ApplicationObserver : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        Logger.debug("onBackground!")
        AnalyticsTracker.instance.trackBackground()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        Logger.debug("onForeground!")
        AnalyticsTracker.instance.trackForeground()
    }

}

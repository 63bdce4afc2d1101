/*
 * Launch screen that waits 1.5 seconds, then opens the main activity if the app_indicators flag is
 * set, or the guide otherwise. initObjects closes the splash early when it is not the task root.
 * It also closes early when isReady is already set and the launching intent carries the
 * reorder-to-front flag. Otherwise it logs the splash screen to analytics.
 */
package com.selrazo.eceasy.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.ui.main.MainActivity
import com.selrazo.eceasy.util.AccountStore
import com.library.base.base.CommonActivity

class SplashActivity : CommonActivity() {

    /**
     * Set in initData. The reorder check in initObjects only applies when it is already true.
     */
    private var isReady = false

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept as a field so onDestroy can remove the exact runnable that was posted.
     */
    private val delayedLaunch = Runnable { navigateNext() }

    private fun navigateNext(){
        if (AccountStore.getMerchantBoolean("app_indicators")) {
            MainActivity.start(activity)
        } else {
            GuideActivity.start(activity)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        isReady = true
        handler.postDelayed(delayedLaunch,1500)
    }

    override fun initObjects() {
        // Close when not the task root, or when only reordered to the front
        if (!isTaskRoot) {
            finish()
            return
        }else if(isReady && intent != null &&
            intent.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0) {
            finish()
            return
        }

        setSwipeBackEnabled(false)

        AnalyticsTracker.instance.trackScreen(activity,javaClass.simpleName,TrackParams(AnalyticsScreen.splash))

        handleIntent(intent)

    }

    override fun initListeners() {

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.instance.trackActivityScreen(activity,javaClass.simpleName,TrackParams(AnalyticsScreen.splash))

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    override fun onDestroy() {
        // Cancels the pending navigation so a splash closed within 1.5 seconds does not start
        // another screen.
        handler.removeCallbacks(delayedLaunch)
        super.onDestroy()
    }

    private fun handleIntent(intent: Intent){

    }

}

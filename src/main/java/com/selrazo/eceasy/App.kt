/*
 * Application class that registers the default pull-to-refresh header and footer when constructed
 * and exposes itself through a companion singleton once onCreate runs. It initializes third-party
 * SDKs only in the main process, and it clears or trims the image loader's cache under memory
 * pressure.
 */
package com.selrazo.eceasy

import android.app.ActivityManager
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.os.Process
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.onesignal.OneSignalHelper
import com.library.base.app.AppGlobals
import com.library.base.utils.imagedisplay.ImageLoader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.bugly.crashreport.CrashReport
import io.branch.referral.Branch

class App : Application() {

    /**
     * Runs when the Application object is constructed, before onCreate, so every
     * SmartRefreshLayout created later picks up these default creators.
     */
    init {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(MaterialHeaderCreator)
        SmartRefreshLayout.setDefaultRefreshFooterCreator(FooterCreator)
    }

    companion object {

        /**
         * Reading this, or calling getApp or getContext, before onCreate assigns it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: App
            private set

        fun getApp(): App {
            return instance
        }

        fun getContext(): Context = instance
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        val processName = getProcessName(this, Process.myPid())
        // Only a process whose name equals the package name, the main process, initializes the
        // SDKs. A null name, such as when running processes can't be read, skips initialization.
        if (processName != null && processName.equals("com.selrazo.eceasy")) {
            initThirdPartySdks()
        }
    }

    /**
     * Scans the running processes for the entry whose pid matches, and returns null if the list is
     * unavailable or nothing matches.
     */
    private fun getProcessName(context: Context, pid: Int): String? {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningApps = activityManager.runningAppProcesses ?: return null
        for (procInfo in runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName
            }
        }
        return null
    }


    fun initThirdPartySdks() {

        AppGlobals.instance.init(this)

        val analyticsTracker = AnalyticsTracker.instance
        analyticsTracker.init(this)

        OneSignalHelper.instance.initOneSignal(this)

        Branch.getAutoInstance(this)
        // 10 * 1000L is 10000 ms, ten seconds.
        Branch.setPlayStoreReferrerCheckTimeout(10 * 1000L)
        val lifecycleOwner: LifecycleOwner = ProcessLifecycleOwner.get()
        lifecycleOwner.lifecycle.addObserver(ApplicationObserver())
        analyticsTracker.trackAppVersion()
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
    }


    override fun onLowMemory() {
        super.onLowMemory()
        ImageLoader.clearMemory()
    }

    /**
     * 内存管理
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // At UI_HIDDEN the memory cache is cleared completely. The trimMemory call below still
        // runs for every level, this one included.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            //界面隐藏时清除图片内存缓存
            ImageLoader.clearMemory()
        }
        ImageLoader.trimMemory(level)
    }
}

package com.selrazo.eceasy

import androidx.startup.InitializationProvider
import com.selrazo.eceasy.ui.SplashActivity
import io.branch.referral.Branch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.matomo.sdk.Matomo
import org.matomo.sdk.QueryParams
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /** Robolectric starts the manifest's App; in the main process its onCreate runs initThirdPartySdks to the end. */
    @Test
    fun onCreateStartsTheSdksInTheMainProcess() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, App.getApp())
        assertNotNull(Branch.getInstance())
        // trackAppVersion is the last analytics call of initThirdPartySdks, after OneSignal and Branch
        val hit = Matomo.getInstance(app).trackers.last().sent.last()
        assertEquals("Session", hit.get(QueryParams.EVENT_CATEGORY))
        assertEquals("AppVersion", hit.get(QueryParams.EVENT_ACTION))
    }

    /**
     * Job 1: ProcessLifecycleOwner (started by androidx.startup's provider) tells ApplicationObserver when the app
     * goes to the background and comes back. It is once per process: it keeps the first Application it was started
     * with and every App.onCreate's observer, so the config (a package that no class has) gives this test a sandbox,
     * a process, of its own.
     */
    @Test
    @Config(instrumentedPackages = ["own.process"])
    fun backgroundAndBackSendsTheAppStateEvents() {
        val sent = Matomo.getInstance(RuntimeEnvironment.getApplication()).trackers.last().sent
        fun states() = sent.filter { it.get(QueryParams.EVENT_CATEGORY) == "app_state" }.map { it.get(QueryParams.EVENT_ACTION) }
        Robolectric.setupContentProvider(InitializationProvider::class.java) // Android creates it before App.onCreate; Robolectric does not
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(listOf("foreground"), states())
        splash.pause().stop()
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS) // the process owner waits this long before "stop"
        splash.start().resume()
        assertEquals(listOf("foreground", "background", "foreground"), states())
    }
}

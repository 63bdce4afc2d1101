package com.selrazo.eceasy

import io.branch.referral.Branch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.matomo.sdk.Matomo
import org.matomo.sdk.QueryParams
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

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
}

package com.selrazo.eceasy.analytics

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.matomo.sdk.Matomo
import org.matomo.sdk.QueryParams
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalyticsTrackerTest {
    private fun sent() = Matomo.getInstance(RuntimeEnvironment.getApplication()).trackers.last().sent

    /** A screen goes to HK01AnalyticsSDK as a page view: http://<package>/<screen>[/<item id>], titled with the screen. */
    @Test
    fun activityScreenIsSentAsPageView() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AnalyticsTracker.instance.trackActivityScreen(activity, "DoctorDetailActivity",
            TrackParams(AnalyticsScreen.values().first(), itemId = "42"))
        val hit = sent().last()
        val screen = AnalyticsScreen.values().first().name
        assertEquals("http://com.selrazo.eceasy/$screen/42", hit.get(QueryParams.URL_PATH))
        assertEquals(screen, hit.get(QueryParams.ACTION_NAME))
        // every hit is stamped with its request time by the SDK's tracking callback
        assertEquals(true, hit.get(QueryParams.DATETIME_OF_REQUEST)!!.endsWith("Z"))
    }

    /** Events carry the session variables; an unknown update action sends nothing. */
    @Test
    fun eventsCarrySessionVariablesAndUnknownUpdateActionsAreDropped() {
        val before = sent().size
        AnalyticsTracker.trackAppUpdate(9, "1.0", "1.1", false)
        assertEquals(before, sent().size)
        AnalyticsTracker.trackAppUpdate(2, "1.0", "1.1", true)
        val hit = sent().last()
        assertEquals("app_update", hit.get(QueryParams.EVENT_CATEGORY))
        assertEquals("update", hit.get(QueryParams.EVENT_ACTION))
        assertEquals(true, hit.get(QueryParams.EVENT_NAME)!!.contains("\"force_update\":true"))
        assertEquals(true, hit.get(QueryParams.VISIT_SCOPE_CUSTOM_VARIABLES)!!.contains("Session ID"))
    }

    /** A searched text with a backslash is sent as JSON that reads back as the same text. */
    @Test
    fun eventTextKeepsItsBackslash() {
        AnalyticsTracker.trackSearchEvent(keyword = "C:\\temp")
        assertEquals("C:\\temp", org.json.JSONObject(sent().last().get(QueryParams.EVENT_NAME)!!).getString("keyword"))
    }
}

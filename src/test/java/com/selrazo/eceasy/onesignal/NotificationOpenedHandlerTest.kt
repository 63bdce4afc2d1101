/*
 * Checks how OneSignal pushes are routed. open wraps an optional additionalData object in an
 * opened-notification result, passes it straight to NotificationOpenedHandler, and reads back the
 * class of the next activity started on the application. push goes through
 * OneSignal.handleNotification instead, so the handlers the app registered see the push as tapped
 * or only received. Tapped type-1 pushes are followed into WebActivity, and received pushes are
 * observed through an EventBus subscriber that records the event type of each posted Bundle.
 */
package com.selrazo.eceasy.onesignal

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import com.library.base.app.ActivityFilter
import android.webkit.WebView
import com.library.base.app.EventHelper
import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal
import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.main.MainActivity
import com.selrazo.eceasy.ui.web.WebActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NotificationOpenedHandlerTest {
    /**
     * The Robolectric application; activities started from it are recorded on its shadow, where
     * open and the tests read them.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Returns null when nothing was started. nextStartedActivity also removes the intent, so each
     * call sees only its own launch.
     */
    private fun open(additionalData: String?): String? {
        val payload = JSONObject()
        // Without additionalData the payload has no such key at all, which is the first case of
        // the first test.
        if (additionalData != null) payload.put("additionalData", JSONObject(additionalData))
        NotificationOpenedHandler(app).notificationOpened(OSNotificationOpenResult(JSONObject().put("payload", payload)))
        return shadowOf(app).nextStartedActivity?.component?.className
    }

    /** A push as OneSignal delivers it to the handlers App registered. */
    private fun push(data: JSONObject, opened: Boolean) =
        OneSignal.handleNotification(OSNotification(JSONObject().put("payload", JSONObject().put("additionalData", data))), opened)

    /** No additionalData, or no type, opens the main screen. */
    @Test
    fun payloadWithoutTypeOpensMainScreen() {
        assertEquals("com.selrazo.eceasy.ui.main.MainActivity", open(null))
        assertEquals("com.selrazo.eceasy.ui.main.MainActivity", open("""{"param": "7"}"""))
    }

    /** Job 12: a tapped push of type 1 (PageRouter) opens its page in WebActivity, with the main screen under it. */
    @Test
    fun tappedPushOfType1OpensItsPageOverTheMainScreen() {
        val url = TestBackend.h5Url() + "/account/agreement"
        // Clears the activities ActivityFilter tracks before the push, so screens left by earlier
        // tests are not part of what the push starts from.
        ActivityFilter.getInstance().finishAll()
        val net = app.getSystemService(ConnectivityManager::class.java)
        // Puts the device online, as TestBackend.online does, before the push arrives.
        shadowOf(net).setNetworkCapabilities(net.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        push(JSONObject().put("type", 1).put("param", url).put("param_name", "Terms"), opened = true)
        // Drains every intent started since the push; only the set of classes is asserted, not
        // their order.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertEquals(setOf(MainActivity::class.java.name, WebActivity::class.java.name), started.map { it.component!!.className }.toSet())
        val intent = started.first { it.component!!.className == WebActivity::class.java.name }
        // Builds WebActivity from the very intent the push produced, so its extras are the ones
        // the handler set.
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        // Only the prefix is compared, so anything appended after the pushed URL is allowed.
        assertTrue(shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl.startsWith(url))
    }

    /**
     * Subscriber that adds the event type of every Bundle posted on the default bus; the list is
     * passed in so the test keeps a reference to it.
     */
    class Events(val names: MutableList<String?>) {
        @Subscribe fun onEvent(b: Bundle) { names.add(b.getString(EventHelper.eventTypeKey)) }
    }

    /** Job 11: a received push of type 8 (order changed) tells the order lists to reload; other types do nothing. */
    @Test
    fun receivedOrderPushPostsRefreshOrderAndOtherTypesAreIgnored() {
        val events = Events(ArrayList())
        EventBus.getDefault().register(events)
        try {
            push(JSONObject().put("type", 2).put("param", "D1"), opened = false)
            // A received push of type 2 posts nothing.
            assertEquals(listOf<String?>(), events.names)
            push(JSONObject().put("type", 8).put("param", "SN1"), opened = false)
            assertEquals(listOf<String?>(AppUrls.refreshOrderEvent), events.names)
        } finally {
            // Unregistered in finally, so a failed assertion does not leave it subscribed on the
            // shared default bus for later tests.
            EventBus.getDefault().unregister(events)
        }
    }
}

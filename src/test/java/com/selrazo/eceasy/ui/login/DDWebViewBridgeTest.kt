/*
 * Builds a DDWebView on a Robolectric activity, registers a JsBridgeHandler that records what
 * reaches it, and drives the LoginJsBridge found under the name "android" with raw JSON strings. A
 * true status with type refresh hands the res object to onRefresh, and a false status hands
 * message to onLoadError.
 */
package com.selrazo.eceasy.ui.login

import android.app.Activity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DDWebViewBridgeTest {
    /** Job 14: a page's send(json) on window.android reaches the handler; a failed status goes to onLoadError. */
    @Test
    fun pageMessagesReachTheHandlerThroughWindowAndroid() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val webView = DDWebView(activity)
        var refreshed: JSONObject? = null
        var error: String? = null
        webView.setJsBridgeHandler(activity, object : JsBridgeHandler() {
            override fun onRefresh(data: JSONObject?) { refreshed = data }
            override fun onLoadError(funcName: String?, msg: String?) { error = msg }
        })
        val bridge = shadowOf(webView).getJavascriptInterface("android") as LoginJsBridge
        bridge.send("""{"status":true,"type":"refresh","message":"","res":{"token":"t1"}}""")
        assertEquals("t1", refreshed?.optString("token"))
        assertNull(error)
        // The same handler is reused, so error stays null up to this send and only this message
        // can set it.
        bridge.send("""{"status":false,"type":"refresh","message":"expired"}""")
        assertEquals("expired", error)
    }
}

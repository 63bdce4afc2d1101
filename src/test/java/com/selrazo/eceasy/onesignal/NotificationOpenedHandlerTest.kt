package com.selrazo.eceasy.onesignal

import com.onesignal.OSNotificationOpenResult
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationOpenedHandlerTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(additionalData: String?): String? {
        val payload = JSONObject()
        if (additionalData != null) payload.put("additionalData", JSONObject(additionalData))
        NotificationOpenedHandler(app).notificationOpened(OSNotificationOpenResult(JSONObject().put("payload", payload)))
        return shadowOf(app).nextStartedActivity?.component?.className
    }

    /** No additionalData, or no type, opens the main screen. */
    @Test
    fun payloadWithoutTypeOpensMainScreen() {
        assertEquals("com.selrazo.eceasy.ui.main.MainActivity", open(null))
        assertEquals("com.selrazo.eceasy.ui.main.MainActivity", open("""{"param": "7"}"""))
    }
}

/*
 * Walks one signed-in account through the settings screen against TestBackend: the promotion
 * switch, the cache row and logout. promoteAuth reads promote_auth straight from the backend, so
 * each switch change is checked on the server and not only on screen. Logout runs through a
 * WebView whose page script is played by hand. The test posts the bridge's token to the session
 * endpoint, then sends the page's logout reply back through the JavaScript bridge. After that the
 * local token is empty, the server refuses the old one, and the screen finishes.
 */
package com.selrazo.eceasy.ui.setting

import android.app.Activity
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.login.DDWebView
import com.selrazo.eceasy.ui.login.LoginJsBridge
import com.selrazo.eceasy.util.AccountStore
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Job 62: settings for a signed-in user: the promotion switch, clearing the cache, and logging out through the hidden page. */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    @Before fun setUp() = TestBackend.setUp()
    /**
     * Logging out after the test clears the stored token so no signed-in state reaches later
     * tests.
     */
    @After fun tearDown() = AccountStore.logout()

    private fun promoteAuth(token: String) = TestBackend.api("POST", "user/info", token, "{}").getJSONObject("data").getJSONObject("user").getInt("promote_auth")

    @Test fun promotionCacheAndLogout() {
        val token = TestBackend.login("93000062").also { AccountStore.setToken(it) }
        TestBackend.api("POST", "user/sync", token, """{"terms_status":1}""") // terms accepted, as after the consent prompt
        // A 4096-byte file in the app cache gives clearing something to delete and a size to bring
        // down to 0M.
        val cached = File(RuntimeEnvironment.getApplication().cacheDir, "page.tmp").apply { writeText("x".repeat(4096)) }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        SettingActivity.start(host)
        val a = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(host).nextStartedActivity).setup().visible().get()
        val promotion = a.findViewById<Switch>(R.id.sw_allow_promotion)
        TestBackend.await { AccountStore.getUserInfo().userPhone == "93000062" } // the profile the switch starts from

        a.findViewById<View>(R.id.ll_promotion).performClick() // off -> on asks first
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        TestBackend.await { promotion.isChecked }
        // Turning the switch on stores 1 on the server and turning it off stores 2; the way off
        // needs no confirm dialog.
        assertEquals(1, promoteAuth(token))
        a.findViewById<View>(R.id.ll_promotion).performClick()
        TestBackend.await { !promotion.isChecked }
        assertEquals(2, promoteAuth(token))

        a.findViewById<View>(R.id.view_clean_cache).performClick()
        assertFalse(cached.exists())
        assertEquals("0M", a.findViewById<TextView>(R.id.tv_cache_size).text.toString())

        a.findViewById<View>(R.id.tv_login_out).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        // The hidden page as its script runs: the app's token ends the session, then the page tells the app.
        val web = SettingActivity::class.java.getDeclaredField("webView").apply { isAccessible = true }.get(a) as DDWebView
        assertEquals(TestBackend.h5Url() + "/appAuth?type=logout", shadowOf(web).lastLoadedUrl)
        val bridge = shadowOf(web).getJavascriptInterface(DDWebView.BRIDGE_NAME) as LoginJsBridge
        // The page's own request is made directly over HTTP, carrying the token that saveTicket
        // hands the page.
        val c = URL(TestBackend.h5Url() + "/appAuth/session").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(JSONObject().put("op", "logout").put("token", JSONObject(bridge.saveTicket()).getString("token")).toString().toByteArray()) }
        c.inputStream.close()
        // The page's reply reports a successful logout with no result, which is what makes the app
        // clear its token and finish.
        bridge.send(JSONObject().put("status", true).put("type", "logout").put("res", JSONObject.NULL).toString())
        // Idling the main looper runs the bridge's callback before the checks below.
        ShadowLooper.idleMainLooper()
        assertEquals("", AccountStore.getToken())
        // The old token is now refused with code 100401, so the session ended on the server as
        // well as on the device.
        assertEquals(100401, TestBackend.api("POST", "user/info", token, "{}").getInt("code"))
        assertEquals(true, a.isFinishing)
    }
}

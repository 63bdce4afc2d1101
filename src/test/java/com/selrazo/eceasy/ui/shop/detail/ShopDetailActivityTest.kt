/*
 * Drives the shop detail screen under Robolectric against the TestBackend server. Each test starts
 * ShopDetailActivity from a bare host activity, waits for the fetched fields to appear and taps
 * the toolbar heart. It then checks the server's favourites list over plain HTTP, so it reads what
 * was stored rather than what the screen shows. The signed-in test saves the shop and then removes
 * it through a confirm dialog. The signed-out test follows the heart into LoginActivity, sends a
 * login message into its JavaScript bridge and checks that only the tapped shop is saved.
 * ShopDetailActivity.dataCode is static and is cleared in tearDown so that one test's value cannot
 * reach the next.
 */
package com.selrazo.eceasy.ui.shop.detail

import android.app.Activity
import androidx.lifecycle.ViewModelProvider
import com.selrazo.eceasy.base.LoadStatus
import android.view.View
import android.widget.TextView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.login.DDWebView
import com.selrazo.eceasy.ui.login.LoginActivity
import com.selrazo.eceasy.ui.login.LoginJsBridge
import com.selrazo.eceasy.util.AccountStore
import com.library.base.widget.ToolBarTitle
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** Jobs 50-51: shop detail from `GET merchant/{bizId}`, and the heart that keeps the shop among the user's favourites. */
@RunWith(RobolectricTestRunner::class)
class ShopDetailActivityTest {
    /**
     * Each test starts from a fresh backend and the same empty token that AccountStore.logout
     * leaves, so the screen begins signed out unless the test sets a token itself.
     */
    @Before fun setUp() { TestBackend.setUp(); AccountStore.setToken("") }
    @After fun tearDown() { ShopDetailActivity.dataCode = null }

    /**
     * Starts the screen the way the app does: ShopDetailActivity.open runs on a throwaway host,
     * and the intent recorded by the host's shadow is built into the real activity, so the screen
     * reads exactly the extras that open put in.
     */
    private fun open(bizId: String): ShopDetailActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShopDetailActivity.open(host, bizId, "Shop")
        return Robolectric.buildActivity(ShopDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().visible().get()
    }

    /**
     * Calls the test server directly with the given token header and an optional JSON body, and
     * parses the whole reply as JSON; because it goes around the app, assertions built on it check
     * the server's state.
     */
    private fun api(method: String, path: String, token: String, body: String? = null): JSONObject {
        val c = URL(TestBackend.apiUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("token", token)
        c.setRequestProperty("Content-Type", "application/json")
        body?.let { b -> c.doOutput = true; c.outputStream.use { it.write(b.toByteArray()) } }
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    /**
     * Gives the biz_id of each saved shop in the order the server lists them; a user who saved
     * only shop 1001 gives listOf("1001"), and none gives an empty list.
     */
    private fun savedShops(token: String) = api("GET", "favor/merchant", token).getJSONObject("data").getJSONArray("list").let { l -> (0 until l.length()).map { l.getJSONObject(it).getString("biz_id") } }

    /**
     * Clicks the toolbar's second end icon, which serves as the heart on this screen.
     */
    private fun heart(a: ShopDetailActivity) = a.findViewById<ToolBarTitle>(R.id.toolbarTitle).ivSecondEnd.performClick()

    @Test fun detailShowsTheShopAndTheHeartSavesAndRemovesIt() {
        val token = TestBackend.login("92000001")
        AccountStore.setToken(token)
        val a = open("1001")
        TestBackend.await { a.findViewById<TextView>(R.id.tv_shop_name).text.toString() == "Zen Massage Central" }
        TestBackend.await { a.infoFragment?.view?.findViewById<TextView>(R.id.tv_shop_dec)?.text?.toString() == "Quiet rooms and foot massage." }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_people_price).visibility)
        // the heart shows the saved state once it has come (a later answer would undo the tap)
        val state = ViewModelProvider(a)[ShopDetailViewModel::class.java].favoriteStateData
        TestBackend.await { state.value?.status == LoadStatus.SUCCESS }

        heart(a)
        // Waiting on the activity's favorite flag before reading the server keeps the server check
        // from running ahead of the save.
        TestBackend.await { a.favorite }
        assertEquals(listOf("1001"), savedShops(token))
        heart(a) // a saved shop asks before removing
        // The heart on a saved shop only opens the dialog; the removal is awaited only after its
        // tv_confirm button is clicked.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        TestBackend.await { !a.favorite }
        assertEquals(emptyList<String>(), savedShops(token))
    }

    /** Login required: a signed-out heart opens the web login (job 54) and the shop is saved once it succeeds, not another open shop. */
    @Test fun signedOutHeartLogsInThenSavesTheShop() {
        // A second shop is opened first so the test can show that the login result goes to the
        // shop that asked (1003) and not to 1004.
        val other = open("1004")
        val a = open("1003")
        TestBackend.await { a.findViewById<TextView>(R.id.tv_shop_name).text.toString() == "Glow Facial Bar" }
        heart(a)
        val login = shadowOf(a).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        val token = TestBackend.login("92000002")
        // Accepts the terms for this user on the server before the login message reaches the app.
        api("POST", "user/sync", token, """{"terms_status":1}""")
        val page = Robolectric.buildActivity(LoginActivity::class.java, login).setup().get()
        // The login page's JavaScript interface is registered under the name android; a login
        // message with status true and the token completes the web login without loading any page.
        val bridge = shadowOf(page.findViewById<DDWebView>(R.id.webView)).getJavascriptInterface("android") as LoginJsBridge
        bridge.send(JSONObject().put("status", true).put("type", "login").put("res", JSONObject().put("token", token)).toString())
        // The save happens asynchronously after the login result, so the server list and the
        // screen's flag are awaited together.
        TestBackend.await { savedShops(token) == listOf("1003") && a.favorite }
        assertFalse(other.favorite)
    }
}

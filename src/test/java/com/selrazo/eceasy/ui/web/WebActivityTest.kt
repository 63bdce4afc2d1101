/*
 * Checks that links on the profile tab and rows of the About screen start WebActivity with the
 * expected page url. A link that needs login must go through LoginActivity first. Every activity
 * is built through open, which records its controller so tearDown can pause, stop and destroy each
 * one. next skips started intents that have no component or that start MainActivity, and loaded
 * builds WebActivity from an intent and returns the url its web view last loaded. The login test
 * accepts the terms on the server, sends a login message through the page's JavaScript bridge, and
 * expects the invite page.
 */
package com.selrazo.eceasy.ui.web

import android.app.Activity
import android.content.Intent
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.about.AboutUsActivity
import com.selrazo.eceasy.ui.login.DDWebView
import com.selrazo.eceasy.ui.login.LoginActionGoPage
import com.selrazo.eceasy.ui.login.LoginActivity
import com.selrazo.eceasy.ui.login.LoginJsBridge
import com.selrazo.eceasy.ui.main.MainActivity
import com.selrazo.eceasy.util.AccountStore
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.HttpURLConnection
import java.net.URL

/** Job 65: web pages opened from the profile's links and the About rows. */
@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    /**
     * Holds the controller of every activity the tests built, so tearDown can take each one down.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    @Before fun setUp() { TestBackend.setUp(); AccountStore.setToken("") }
    /**
     * The screens are ended before the next test, and the token is reset so no test starts signed
     * in.
     */
    @After fun tearDown() { screens.forEach { it.pause().stop().destroy() }; AccountStore.setToken("") }

    /**
     * When the intent is null, Robolectric builds the activity with its own default intent.
     */
    private fun <A : Activity> open(c: Class<A>, intent: Intent? = null): A = Robolectric.buildActivity(c, intent).also { screens.add(it) }.setup().visible().get()

    /** The next app screen [from] started, past system requests and the main screen that WebActivity.open starts first. */
    private fun next(from: Activity): Intent = generateSequence { shadowOf(from).nextStartedActivity }
        .first { it.component != null && it.component!!.className != MainActivity::class.java.name }

    private fun loaded(page: Intent): String? {
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        val web = open(WebActivity::class.java, page)
        // lastLoadedUrl is the url the shadow web view recorded from loadUrl, so the test reads it
        // without any page actually loading.
        return shadowOf(web.findViewById<DDWebView>(R.id.webView)).lastLoadedUrl
    }

    private fun profileLinks(): Pair<MainActivity, LinearLayout> {
        val main = open(MainActivity::class.java)
        main.selectFragment(4)
        // The profile links arrive asynchronously; waiting for two children lets the getChildAt(0)
        // and getChildAt(1) calls below find views.
        TestBackend.await { main.mineFragment.view?.findViewById<LinearLayout>(R.id.ll_content)?.childCount == 2 }
        return main to main.mineFragment.requireView().findViewById(R.id.ll_content)
    }

    @Test fun profileLinkAndAboutRowOpenTheirPagesFromTheApp() {
        val (main, links) = profileLinks()
        links.getChildAt(1).performClick() // "Help centre", open to all
        // The help link is expected to open the h5 host's /help page with from=app appended.
        assertEquals(TestBackend.h5Url() + "/help?from=app", loaded(next(main)))

        val about = open(AboutUsActivity::class.java)
        val rows = about.findViewById<RecyclerView>(R.id.recycler_view)
        TestBackend.await { (rows.adapter?.itemCount ?: 0) > 0 }
        // Laid out by hand so that row 0 has a view holder to click.
        rows.measure(0, 0); rows.layout(0, 0, 1080, 1920)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // "User agreement", a relative url
        assertEquals(TestBackend.h5Url() + "/account/agreement?from=app", loaded(next(about)))
    }

    @Test fun loginGatedLinkLogsInThenOpensThePage() {
        val (main, links) = profileLinks()
        links.getChildAt(0).performClick() // "Invite friends" needs login
        val login = next(main)
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // The login intent carries the page to open after login, under the enum constant's name.
        assertEquals(LoginActionGoPage.INVITE_FRIEND_PAGE.name, login.getStringExtra("actionPage"))
        val token = TestBackend.login("65000001")
        (URL(TestBackend.apiUrl() + "user/sync").openConnection() as HttpURLConnection).run { // terms accepted before
            requestMethod = "POST"; doOutput = true
            setRequestProperty("token", token); setRequestProperty("Content-Type", "application/json")
            outputStream.use { it.write("""{"terms_status":1}""".toByteArray()) }
            // Reading the input stream makes the request go out and waits for the reply; closing
            // it then releases the connection.
            inputStream.close()
        }
        val page = open(LoginActivity::class.java, login)
        // Here the bridge is looked up by DDWebView.BRIDGE_NAME rather than by a literal name.
        val bridge = shadowOf(page.findViewById<DDWebView>(R.id.webView)).getJavascriptInterface(DDWebView.BRIDGE_NAME) as LoginJsBridge
        bridge.send(JSONObject().put("status", true).put("type", "login").put("res", JSONObject().put("token", token)).toString())
        // Only once the login page is finishing is its next started screen read, so the expected
        // invite intent has been started by then.
        TestBackend.await { page.isFinishing }
        assertEquals(TestBackend.h5Url() + "/invite?from=app", loaded(next(page)))
    }
}

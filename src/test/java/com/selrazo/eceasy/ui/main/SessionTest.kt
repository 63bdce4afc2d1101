/*
 * Runs MainActivity and LoginActivity against TestBackend to check how the stored session is
 * refreshed, checked and ended, and which prompts follow a web login. Each test starts with
 * TestBackend reset and all activities finished, and ends with the queued dialogs of every DgOrder
 * dismissed so none carry into the next test. pageAnswers acts as the hidden web page: it reaches
 * the private session helper and its web view by reflection, posts the token to the server, and
 * sends the server's res back through the bridge.
 */
package com.selrazo.eceasy.ui.main

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.widget.TextView
import com.library.base.app.ActivityFilter
import com.library.base.app.EventHelper
import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.config.LoginHelper
import com.selrazo.eceasy.dialog.DgOrder
import com.selrazo.eceasy.dialog.DialogQueue
import com.selrazo.eceasy.dialog.UserSchemeDialog
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.login.DDWebView
import com.selrazo.eceasy.ui.login.LoginActivity
import com.selrazo.eceasy.ui.login.LoginJsBridge
import com.selrazo.eceasy.ui.login.LoginWebHelper
import com.selrazo.eceasy.util.AccountStore
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.net.HttpURLConnection
import java.net.URL

/** The session as the main screen keeps it (jobs 9, 10) and the consent and rating prompts after sign-in (16, 17). */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun setUp() { TestBackend.setUp(); ActivityFilter.getInstance().finishAll() }

    @After fun tearDown() {
        DgOrder.values().forEach { DialogQueue.dismissQueued(it) }
        ActivityFilter.getInstance().finishAll()
    }

    /**
     * Logs in at TestBackend and stores the returned token with parseUserInfo, as a finished
     * sign-in would; also hands the token back to the caller.
     */
    private fun signIn(phone: String) = TestBackend.login(phone).also { LoginHelper.parseUserInfo(JSONObject().put("token", it)) }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Answers the hidden page the session helper loaded, as its script does: the app's token, checked by the server. */
    private fun pageAnswers(main: MainActivity, type: String): Any? {
        // Both fields are private, so renaming either one breaks this helper at run time, not at
        // compile time.
        val helper = MainActivity::class.java.getDeclaredField("loginHelper").apply { isAccessible = true }.get(main)
        val web = LoginWebHelper::class.java.getDeclaredField("webView").apply { isAccessible = true }.get(helper) as DDWebView
        // Fails early if the main screen never loaded the appAuth page for this type.
        assertEquals(TestBackend.h5Url() + "/appAuth?type=$type", shadowOf(web).lastLoadedUrl)
        val bridge = shadowOf(web).getJavascriptInterface(DDWebView.BRIDGE_NAME) as LoginJsBridge
        val c = URL(TestBackend.h5Url() + "/appAuth/session").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        // The token sent is the one inside the JSON that saveTicket returns, and op carries the
        // same type as the page URL.
        c.outputStream.use { it.write(JSONObject().put("op", type).put("token", JSONObject(bridge.saveTicket()).optString("token")).toString().toByteArray()) }
        // opt gives null when res is missing, so a rejected check is passed on as a null res
        // instead of throwing here.
        val res = JSONObject(c.inputStream.bufferedReader().readText()).opt("res")
        bridge.send(JSONObject().put("status", true).put("type", type).put("res", res).toString())
        // Runs pending main-looper work so whatever send queued is done before the caller asserts.
        ShadowLooper.idleMainLooper()
        return res
    }

    /** Job 9: with a stored token the main screen refreshes the session through the hidden page and keeps the new tokens. */
    @Test
    fun startRefreshesTheStoredSession() {
        signIn("61234501")
        // The cast expects a res object, so a null answer fails here.
        val res = pageAnswers(start(), "refresh") as JSONObject
        assertEquals(res.getString("refreshToken"), AccountStore.getUserInfo().refreshToken)
    }

    /** Job 10: the status check after an SSO page; a session the server has ended signs the app out. */
    @Test
    fun statusCheckOfAnEndedSessionSignsOut() {
        val token = signIn("61234502")
        val main = start()
        pageAnswers(main, "refresh")
        // The session is ended by fetching the logout URL outside the app, so only the later
        // status check can reveal it.
        URL(TestBackend.h5Url() + "/appAuth?type=logout&token=$token").readText()
        // This event is what makes the main screen load the check_status page that the next call
        // answers.
        EventHelper.post(EventHelper.createEventBundle(AppUrls.checkLoginStatusEvent))
        pageAnswers(main, "check_status")
        assertTrue(AccountStore.getToken().isNullOrEmpty())
    }

    /** Job 16: a new user's web login asks for the terms; agreeing tells the server, then the rating prompt; the next login asks no more. */
    @Test
    fun agreedTermsAreSentAndTheNextLoginAsksNoMore() {
        // The user exists at the server but the app stores nothing, so the token reaches the app
        // only through the login message below.
        val token = TestBackend.login("61234503")
        start()
        fun webLogin() = Robolectric.buildActivity(LoginActivity::class.java).setup().get().also {
            val bridge = shadowOf(it.findViewById<DDWebView>(R.id.webView)).getJavascriptInterface(DDWebView.BRIDGE_NAME) as LoginJsBridge
            bridge.send(JSONObject().put("status", true).put("type", "login").put("res", JSONObject().put("token", token)).toString())
        }
        // Reads terms_status straight from the server for this token, so the check does not depend
        // on what the app keeps.
        fun terms() = (URL(TestBackend.apiUrl() + "user/info").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            setRequestProperty("token", token)
            JSONObject(inputStream.bufferedReader().readText()).getJSONObject("data").getInt("terms_status")
        }
        webLogin()
        TestBackend.await { ShadowDialog.getShownDialogs().any { it is UserSchemeDialog && it.isShowing } }
        ShadowDialog.getShownDialogs().first { it is UserSchemeDialog }.findViewById<TextView>(R.id.tv_confirm).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.error), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text.toString())
        TestBackend.await { terms() == 1 }
        val again = webLogin()
        TestBackend.await { again.isFinishing }
        // getShownDialogs keeps dismissed dialogs too, so a count of one covers both logins and
        // shows that the second login asked nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is UserSchemeDialog })
    }

    /** Job 17: the rating prompt's "continue" opens the app's Play Store listing. */
    @Test
    fun ratingPromptOpensTheStoreListing() {
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${app.packageName}")).setPackage("com.android.vending")
        // Gives the package manager an activity for the store intent; the assertion below compares
        // only the data URI.
        shadowOf(app.packageManager).addResolveInfoForIntent(market,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" } })
        start()
        EventHelper.post(EventHelper.createEventBundle(AppUrls.showCommentAppDialogEvent))
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
        assertEquals(market.data, shadowOf(app).nextStartedActivity?.data)
    }
}

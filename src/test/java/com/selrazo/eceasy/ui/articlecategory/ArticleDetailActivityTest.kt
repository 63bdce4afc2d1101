/*
 * Opens ArticleDetailActivity from a plain starting activity and checks the URL loaded into its
 * DDWebView. It then feeds backToList messages through the JavaScript bridge to see how the page
 * closes. setUp clears the current article id, so the duplicate-open check that open exercises
 * starts from nothing in each test. A page opened from a deep link also starts MainActivity with
 * check_index 3 when it closes, while an ordinary one only finishes.
 */
package com.selrazo.eceasy.ui.articlecategory

import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.ArticleLevel
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.login.DDWebView
import com.selrazo.eceasy.ui.login.LoginJsBridge
import com.selrazo.eceasy.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Job 29: the article page is the h5 article URL built from the list's extras; the page's backToList closes it. */
@RunWith(RobolectricTestRunner::class)
class ArticleDetailActivityTest {
    @Before fun setUp() {
        TestBackend.setUp()
        // Resets the article id that the duplicate-open check compares against, so each test
        // starts with no article counted as open.
        ArticleDetailActivity.setCurrentId(null)
        // the device is online: Robolectric's default network has no internet capability
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    }

    private fun open(fromDeepLink: Boolean): ArticleDetailActivity {
        val app = Robolectric.buildActivity(android.app.Activity::class.java).setup().get() // the screen the user starts from
        // The values 5, 121, THIRD and 2 reappear in the loaded URL as the article path,
        // channel_id=121, channel_level=3 and offset=2.
        ArticleDetailActivity.start(app, 5, 121, ArticleLevel.THIRD, null, 2, fromDeepLink = fromDeepLink)
        val a = Robolectric.buildActivity(ArticleDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // the same article cannot be opened twice while its page is open
        ArticleDetailActivity.start(app, 5)
        assertEquals(null, shadowOf(app).nextStartedActivity)
        return a
    }

    /**
     * The page registers its bridge under the name android.
     */
    private fun bridge(a: ArticleDetailActivity) = shadowOf(a.findViewById<DDWebView>(R.id.webView)).getJavascriptInterface("android") as LoginJsBridge

    @Test fun loadsTheArticleUrlAndBackToListClosesIt() {
        val a = open(false)
        assertEquals(TestBackend.h5Url() + "/article/5?f=a&channel_id=121&channel_level=3&offset=2&from=app",
            shadowOf(a.findViewById<DDWebView>(R.id.webView)).lastLoadedUrl)
        bridge(a).send("""{"status":true,"type":"backToList","message":"","res":null}""")
        assertTrue(a.isFinishing)
        // No other screen is started, so closing returns to whatever was below.
        assertEquals(null, shadowOf(a).nextStartedActivity)
    }

    @Test fun aDeepLinkedArticleReturnsToTheInformationTab() {
        val a = open(true)
        bridge(a).send("""{"status":true,"type":"backToList","message":"","res":null}""")
        assertTrue(a.isFinishing)
        val main = shadowOf(a).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(3, main.getIntExtra("check_index", -1))
    }
}

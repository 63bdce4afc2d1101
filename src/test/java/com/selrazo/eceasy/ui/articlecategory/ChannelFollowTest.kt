package com.selrazo.eceasy.ui.articlecategory

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.TextView
import com.library.base.widget.ToolBarTitle
import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.HomeFragItemType
import com.selrazo.eceasy.config.LoginHelper
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.login.DDWebView
import com.selrazo.eceasy.util.AccountStore
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.HttpURLConnection
import java.net.URL

/** Jobs 26 (level-2 channel page), 27 (following a level-3 channel, signed in) and 28 (channel description). */
@RunWith(RobolectricTestRunner::class)
class ChannelFollowTest {
    private lateinit var from: Activity

    @Before fun setUp() {
        TestBackend.setUp()
        from = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After fun tearDown() = AccountStore.setToken("")

    private fun <A : Activity> open(cls: Class<A>, start: () -> Unit): A {
        start()
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().visible().get()
    }

    private fun title(a: Activity) = a.findViewById<ToolBarTitle>(R.id.toolbarTitle).tvTitle.text.toString()

    private fun http(method: String, path: String, token: String, body: String? = null): JSONObject =
        (URL(TestBackend.apiUrl() + path).openConnection() as HttpURLConnection).run {
            requestMethod = method
            setRequestProperty("token", token)
            setRequestProperty("Content-Type", "application/json")
            if (body != null) { doOutput = true; outputStream.use { it.write(body.toByteArray()) } }
            JSONObject(inputStream.bufferedReader().readText())
        }

    @Test fun levelTwoPageWithoutANameTakesItFromTheChannelAndListsItsTree() {
        val a = open(ArticleCategorySecondActivity::class.java) { ArticleCategorySecondActivity.start(from, 11, null) }
        TestBackend.await { title(a).isNotEmpty() && a.adapter.getItems().any { it.viewType == HomeFragItemType.TYPE_CONTENT } }
        assertEquals("Nutrition", title(a))
        // channel 11 and its level-3 children 111 and 112
        assertEquals(7, a.adapter.getItems().count { it.viewType == HomeFragItemType.TYPE_CONTENT })
    }

    @Test fun starFollowsThenAskedUnfollowsAndAFollowFromElsewhereCountsAsFollowed() {
        val token = TestBackend.login("91230027")
        LoginHelper.parseUserInfo(JSONObject().put("token", token))
        val a = open(ArticleCategoryThirdActivity::class.java) { ArticleCategoryThirdActivity.start(from, 112, "Vitamins") }
        val star = a.findViewById<ToolBarTitle>(R.id.toolbarTitle).ivEnd
        TestBackend.await { a.adapter.itemList.any { it.viewType == HomeFragItemType.TYPE_CONTENT } }
        assertFalse(a.collected)

        star.performClick()
        TestBackend.await { a.collected }
        assertTrue(http("GET", "favor/channel/112", token).getJSONObject("data").getBoolean("is_favors"))

        // unfollowing asks first; confirming deletes the follow
        star.performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
        TestBackend.await { !a.collected }
        assertFalse(http("GET", "favor/channel/112", token).getJSONObject("data").getBoolean("is_favors"))

        // followed meanwhile on another device: the server answers 110001 and the star turns on
        http("POST", "favor/channel", token, """{"channel_id":112}""")
        star.performClick()
        TestBackend.await { a.collected }
    }

    @Test fun descriptionShowsTheChannelHtmlOnlineAndOnlyTheErrorOffline() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()) // no internet
        val a = open(ArticleDescriptionActivity::class.java) { ArticleDescriptionActivity.start(from, 111, "Diet plans") }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_net_error).visibility)

        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val online = open(ArticleDescriptionActivity::class.java) { ArticleDescriptionActivity.start(from, 111, "Diet plans") }
        val web = shadowOf(online.findViewById<DDWebView>(R.id.webView))
        TestBackend.await { web.lastLoadDataWithBaseURL != null }
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("Balanced plans reviewed by dietitians."))
        assertEquals("Diet plans", online.findViewById<TextView>(R.id.tv_name).text.toString())
    }
}

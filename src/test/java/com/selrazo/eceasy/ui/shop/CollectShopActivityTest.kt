/*
 * Opens the profile tab's favourite shops row in two states. Signed out, the row must start the
 * login screen with the favourites page as the page to return to. Signed in with two shops saved
 * through the backend, it must start the list, which shows them newest first and drops one after a
 * long press and a confirm. setUp starts each test from an empty token, and save posts straight to
 * the backend so the list has known contents before the screen asks for it.
 */
package com.selrazo.eceasy.ui.shop

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.LoginHelper
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.login.LoginActionGoPage
import com.selrazo.eceasy.ui.login.LoginActivity
import com.selrazo.eceasy.ui.main.MainActivity
import com.selrazo.eceasy.util.AccountStore
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** Job 61: the profile's favourite shops row asks a signed-out user to log in; signed in, it lists the saved shops and removes one. */
@RunWith(RobolectricTestRunner::class)
class CollectShopActivityTest {
    /**
     * The empty token leaves the user signed out unless a test signs in.
     */
    @Before fun setUp() { TestBackend.setUp(); AccountStore.setToken("") }

    /** Taps the profile tab's favourite shops row and returns the activity it starts. */
    private fun openFromProfile(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // Index 4 selects the tab holding mineFragment; its view is awaited before the row is
        // looked up, because it may not exist yet.
        main.selectFragment(4)
        TestBackend.await { main.mineFragment.view != null }
        main.mineFragment.requireView().findViewById<View>(R.id.tv_collection_shop).performClick()
        return main
    }

    private fun save(token: String, bizId: String) {
        val c = URL(TestBackend.apiUrl() + "favor/merchant").openConnection() as HttpURLConnection
        // The token travels as a request header, and the body names the shop by merchant_biz_id.
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("token", token); c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write("""{"merchant_biz_id":"$bizId"}""".toByteArray()) }
        // Reading the response stream sends the request and waits for the answer; closing it
        // releases the connection.
        c.inputStream.close()
    }

    @Test fun signedOutOpensTheLogin() {
        val next = shadowOf(openFromProfile()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals(LoginActionGoPage.COLLECTION_SHOP_PAGE.name, next.getStringExtra("actionPage"))
    }

    @Test fun signedInListsTheSavedShopsAndRemovesOne() {
        val token = TestBackend.login("94000001")
        save(token, "1002"); save(token, "1005")
        // parseUserInfo puts the token into the app's login state, so the profile row opens the
        // list rather than the login.
        LoginHelper.parseUserInfo(JSONObject().put("token", token).put("accessToken", token))
        val a = Robolectric.buildActivity(CollectShopActivity::class.java, shadowOf(openFromProfile()).nextStartedActivity).setup().visible().get()
        TestBackend.await { a.adapter.itemCount == 2 }
        assertEquals(listOf("1005", "1002"), a.adapter.items.map { it.bizId }) // newest first
        val list = a.findViewById<RecyclerView>(R.id.recycler_view)
        // The list is laid out at 1080 by 4000 so row 0 has a view holder to long-press.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        // A long press on the first row, shop 1005, asks to remove it; confirming leaves only
        // 1002.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        TestBackend.await { a.adapter.items.map { it.bizId } == listOf("1002") }
    }
}

/*
 * Opens MainActivity on tab 4 and checks MineFragment's views in two states: signed in through a
 * TestBackend login passed to parseUserInfo, and signed out. setUp blanks the stored token before
 * every test, so the signed-in test must store its own token before profile builds the activity.
 */
package com.selrazo.eceasy.ui.main.mine

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.LoginHelper
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.login.LoginActivity
import com.selrazo.eceasy.ui.login.LoginActionGoPage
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

/** Jobs 52-53: the profile tab for a signed-in user (menu rows, daily sign-in, customer service) and its login gates when signed out. */
@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {
    @Before fun setUp() { TestBackend.setUp(); AccountStore.setToken("") }

    private fun profile(): Pair<MainActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        main.selectFragment(4)
        // The fragment's view exists only after the tab switch has run, so it is awaited before
        // requireView.
        TestBackend.await { main.mineFragment.view != null }
        return main to main.mineFragment.requireView()
    }

    @Test fun signedInUserSignsInForTheDay() {
        val token = TestBackend.login("93000001")
        // The same token is stored as both token and accessToken.
        LoginHelper.parseUserInfo(JSONObject().put("token", token).put("accessToken", token))
        val (main, v) = profile()
        val signIn = v.findViewById<TextView>(R.id.tv_sign_in)
        // Two children in ll_content is the sign that the menu rows have arrived.
        TestBackend.await { signIn.visibility == View.VISIBLE && v.findViewById<LinearLayout>(R.id.ll_content).childCount == 2 }
        assertEquals(main.getString(R.string.text_sign_in), signIn.text.toString())
        assertEquals(View.GONE, v.findViewById<View>(R.id.tv_login).visibility)
        signIn.performClick()
        // The label becomes text_sign_in_days formatted with 1 once the server counts this first
        // day.
        TestBackend.await { signIn.text.toString() == main.getString(R.string.text_sign_in_days, 1) }
        // The contact row is clicked only after service_phone is stored, since the dialled number
        // is expected to come from it.
        TestBackend.await { AccountStore.getMerchantString("service_phone").isNotEmpty() }
        v.findViewById<View>(R.id.tv_contact_service).performClick() // the fixed rows stay beside the link rows
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+852 3000 0000", dial.data.toString())
    }

    @Test fun signedOutShowsLoginAndGatesMessagesBehindIt() {
        val (main, v) = profile()
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.tv_login).visibility)
        assertEquals(View.GONE, v.findViewById<View>(R.id.tv_sign_in).visibility)
        // Even when signed out, the menu rows still load before a gated row is clicked.
        TestBackend.await { v.findViewById<LinearLayout>(R.id.ll_content).childCount == 2 }
        v.findViewById<View>(R.id.tv_my_message).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // The gated target travels in actionPage as the enum constant's name.
        assertEquals(LoginActionGoPage.MSG_PAGE.name, next.getStringExtra("actionPage"))
    }
}

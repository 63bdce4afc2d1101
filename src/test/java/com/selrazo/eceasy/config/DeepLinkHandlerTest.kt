package com.selrazo.eceasy.config

import com.library.base.app.ActivityFilter
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.doctordetail.DoctorDetailActivity
import com.selrazo.eceasy.ui.main.MainActivity
import com.selrazo.eceasy.ui.shop.detail.ShopDetailActivity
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
import org.robolectric.Shadows.shadowOf

/** Job 13: Branch link parameters, as MainActivity's Branch listener hands them to DeepLinkHandler. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkHandlerTest {
    private lateinit var main: MainActivity

    @Before fun setUp() {
        TestBackend.setUp()
        ActivityFilter.getInstance().finishAll()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        while (shadowOf(main).nextStartedActivity != null) Unit
    }

    @After fun tearDown() = ActivityFilter.getInstance().finishAll()

    /** A link of type 2 opens that doctor's page over the main screen (issue 5: a type routed to its screen). */
    @Test
    fun doctorLinkOpensTheDoctorPage() {
        DeepLinkHandler.handleLinkProperties(main, JSONObject().put("type", 2).put("code", "DR1").put("~channel", "sms"))
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DoctorDetailActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.extras!!.keySet().any { intent.extras!!.get(it) == "DR1" })
    }

    /** Without a type of its own the route sits in "param"; a referral (12) keeps share_from for the next sync and opens nothing. */
    @Test
    fun nestedParamRoutesAndReferralKeepsShareFrom() {
        DeepLinkHandler.handleLinkProperties(main, JSONObject().put("param", JSONObject().put("type", 13).put("biz_id", "S9")))
        assertEquals(ShopDetailActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        DeepLinkHandler.handleLinkProperties(main, JSONObject().put("param", JSONObject().put("type", 12).put("share_from", "U77")))
        assertEquals(null, shadowOf(main).nextStartedActivity)
        assertEquals("U77", AccountStore.getMerchantString("sp_key_share_from"))
    }
}

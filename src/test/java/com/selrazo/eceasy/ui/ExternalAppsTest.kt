/*
 * Checks the intents the app starts for other apps. Each screen is launched through its own static
 * opener from a plain host activity, then rebuilt by opened from the intent recorded on the host's
 * shadow. opened keeps each controller in screens so tearDown can take it through pause, stop and
 * destroy. The share test reads the text inside the chooser intent, once from the shop toolbar
 * after the share link has loaded and once from an article page through its JavaScript bridge. The
 * dial test reads the tel: URI of ACTION_DIAL intents from a doctor's number chip and from a
 * shop's phone row.
 */
package com.selrazo.eceasy.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.android.flexbox.FlexboxLayout
import com.library.base.widget.ToolBarTitle
import com.selrazo.eceasy.R
import com.selrazo.eceasy.base.LoadStatus
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.articlecategory.ArticleDetailActivity
import com.selrazo.eceasy.ui.doctordetail.DoctorDetailActivity
import com.selrazo.eceasy.ui.login.DDWebView
import com.selrazo.eceasy.ui.login.LoginJsBridge
import com.selrazo.eceasy.ui.shop.detail.ShopDetailActivity
import com.selrazo.eceasy.ui.shop.detail.ShopDetailViewModel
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

/** Jobs 67-68: what the app hands to other apps: the share sheet with the server's links, and the dialler. */
@RunWith(RobolectricTestRunner::class)
class ExternalAppsTest {
    /**
     * Plain activity used only as the caller; intents started from it are read back from its
     * shadow.
     */
    private lateinit var host: Activity
    private val screens = mutableListOf<ActivityController<*>>()

    @Before fun setUp() { TestBackend.setUp(); host = Robolectric.buildActivity(Activity::class.java).setup().get() }
    /** Closes the screens: an open shop or doctor page would act on a later test's login (the event bus holds it). */
    @After fun tearDown() = screens.forEach { it.pause().stop().destroy() }

    /**
     * Consumes the host's next started intent, so each call must follow exactly one launch from
     * host.
     */
    private fun <T : Activity> opened(c: Class<T>): T = Robolectric.buildActivity(c, shadowOf(host).nextStartedActivity).also { screens.add(it) }.setup().visible().get()

    private fun shop(bizId: String): ShopDetailActivity {
        ShopDetailActivity.open(host, bizId, "Shop")
        // Returns only once the info fragment's phone row has a click listener, so the dial test
        // can tap it straight away.
        return opened(ShopDetailActivity::class.java).also { a -> TestBackend.await { phone(a)?.hasOnClickListeners() == true } }
    }

    /**
     * Null until the info fragment and its view exist.
     */
    private fun phone(shop: ShopDetailActivity) = shop.infoFragment?.view?.findViewById<View>(R.id.arv_phone)

    /**
     * Also asserts the action, so an intent of the wrong kind fails here instead of at a later
     * step.
     */
    private fun started(from: Activity, action: String) = shadowOf(from).nextStartedActivity.also { assertEquals(action, it.action) }

    /**
     * The chooser wraps the actual send intent in EXTRA_INTENT, and that intent's EXTRA_TEXT is
     * the shared text.
     */
    private fun shared(from: Activity) = started(from, Intent.ACTION_CHOOSER).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)

    @Test fun shareSheetGetsTheServersLink() {
        val s = shop("1002")
        val links = ViewModelProvider(s)[ShopDetailViewModel::class.java].shareLinkData
        // Waits for the share link to load before tapping the toolbar's end icon.
        TestBackend.await { links.value?.status == LoadStatus.SUCCESS }
        s.findViewById<ToolBarTitle>(R.id.toolbarTitle).ivEnd.performClick()
        // Only the last line of the shared text is compared, which is the link after any text
        // above it.
        assertEquals(TestBackend.h5Url() + "/share?type=13&code=1002", shared(s)!!.substringAfterLast("\n"))

        ArticleDetailActivity.start(host, 5)
        val page = opened(ArticleDetailActivity::class.java)
        // The object the page registered under DDWebView.BRIDGE_NAME, which the page's JavaScript
        // calls.
        val bridge = shadowOf(page.findViewById<DDWebView>(R.id.webView)).getJavascriptInterface(DDWebView.BRIDGE_NAME) as LoginJsBridge
        val link = TestBackend.h5Url() + "/article/5"
        // what the page's share button sends
        bridge.send(JSONObject().put("status", true).put("type", "share").put("res", JSONObject().put("url", link).put("title", "Article").put("id", "5")).toString())
        // The title and URL from the message are shared joined by a newline.
        assertEquals("Article\n$link", shared(page))
    }

    @Test fun doctorChipAndShopPhoneDial() {
        DoctorDetailActivity.launch(host, "D001")
        val doctor = opened(DoctorDetailActivity::class.java)
        val chips = doctor.findViewById<FlexboxLayout>(R.id.flexbox)
        TestBackend.await { chips.childCount == 3 } // two numbers and the ";" between them
        // Index 2 is the second number, after the first number and the separator.
        val chip = chips.getChildAt(2) as TextView
        chip.performClick()
        assertEquals("tel:+852 2111 0002", started(doctor, Intent.ACTION_DIAL).data.toString()) // with its country code

        val s = shop("1002") // one number: dialled with its "+"
        phone(s)!!.performClick()
        // The expected URI is built from the number as the row shows it, with a leading +.
        assertEquals("tel:+" + phone(s)!!.findViewById<TextView>(R.id.tv_name).text, started(s, Intent.ACTION_DIAL).data.toString())
    }
}

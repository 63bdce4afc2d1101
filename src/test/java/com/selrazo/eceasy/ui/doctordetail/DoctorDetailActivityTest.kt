/*
 * Covers the doctor detail screen and what it opens. Each test opens DoctorDetailActivity for a
 * doctor code through its launch helper from a host activity, then waits for backend data to bind.
 * It then clicks toolbar icons, tabs and clinic cards and checks the intents, dialogs, map markers
 * and backend state that follow. screen registers every controller, so tearDown can destroy them
 * in reverse order. tearDown then clears DoctorDetailActivity.currentDataCode and the stored
 * token, which outlive any one screen.
 */
package com.selrazo.eceasy.ui.doctordetail

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.selrazo.eceasy.R
import com.selrazo.eceasy.dialog.InsuranceTypeDialog
import com.selrazo.eceasy.ui.feedback.FeedbackActivity
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.articlecategory.ArticleDetailActivity
import com.selrazo.eceasy.ui.login.DDWebView
import com.selrazo.eceasy.ui.login.LoginActivity
import com.selrazo.eceasy.ui.login.LoginJsBridge
import com.selrazo.eceasy.ui.map.LookClinicMapActivity
import com.selrazo.eceasy.util.AccountStore
import com.library.base.widget.ToolBarTitle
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 36-40 and 67: the doctor page from `GET doctor`, its follow, its articles and clinics tabs, and the clinic map. */
@RunWith(RobolectricTestRunner::class)
class DoctorDetailActivityTest {
    /**
     * Every test starts signed out; the follow test relies on that to reach the login page.
     */
    @Before fun setUp() { TestBackend.setUp(); AccountStore.setToken("") }
    private val screens = ArrayList<ActivityController<*>>()

    /** Screens end when the test does, so none stays subscribed to the app's events for the next test. */
    @After fun tearDown() {
        screens.reversed().forEach { it.pause().stop().destroy() }
        // currentDataCode lives on the activity class, not on a screen, so destroying screens
        // alone would leave the last code set for the next test.
        DoctorDetailActivity.currentDataCode = null
        AccountStore.setToken("")
    }

    /**
     * Registered before setup, so a screen whose setup throws is still destroyed afterwards.
     */
    private fun <T : Activity> screen(c: ActivityController<T>): T = c.also { screens.add(it) }.setup().visible().get()

    private fun open(code: String): DoctorDetailActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        DoctorDetailActivity.launch(host, code)
        // Built from the intent that launch actually started, so the code reaches the screen
        // through the launcher's own extras.
        return screen(Robolectric.buildActivity(DoctorDetailActivity::class.java, shadowOf(host).nextStartedActivity))
    }

    private fun name(a: Activity) = a.findViewById<TextView>(R.id.tv_doctor_name).text.toString()

    /** The first clinic card of the clinics tab once it is bound. */
    private fun clinicCard(a: DoctorDetailActivity): View {
        // The first recycler_view the activity finds is taken as the clinic list; it may be
        // missing before the tab is built, hence the zero fallback.
        TestBackend.await { (a.findViewById<RecyclerView>(R.id.recycler_view)?.childCount ?: 0) > 0 }
        return a.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0)
    }

    @Test fun doctorPageShowsTheDoctorAndNotFoundForAnUnknownCode() {
        val a = open("D001")
        TestBackend.await { name(a) == "Dr. Alice Chan" }
        assertEquals("$20 - 45", a.findViewById<TextView>(R.id.tv_consultation).text.toString())
        assertEquals("Central Family Clinic", clinicCard(a).findViewById<TextView>(R.id.tv_clinic_name).text.toString())
        // A good load shows neither the network error nor the empty view, and no toast.
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_net_error).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.view_empty).visibility)
        assertEquals(0, ShadowToast.shownToastCount())

        // An unknown code must show the empty view instead of the detail, without being treated as
        // a network error.
        val missing = open("D999")
        TestBackend.await { missing.findViewById<View>(R.id.view_empty).visibility == View.VISIBLE }
        assertEquals(View.GONE, missing.findViewById<View>(R.id.coordinator_detail).visibility)
        assertEquals(View.GONE, missing.findViewById<View>(R.id.tv_net_error).visibility)
    }

    /** Login required: a signed-out heart opens the web login, and the follow is replayed once it succeeds, not on another open doctor page. */
    @Test fun signedOutFollowLogsInThenFollows() {
        // A second doctor page is open first, so the test can show the follow goes only to the
        // page that asked for it.
        val other = open("D007")
        val a = open("D002")
        TestBackend.await { name(a) == "Dr. Brian Wong" }
        // ivSecondEnd is the heart; while signed out the click starts LoginActivity instead of
        // following.
        a.findViewById<ToolBarTitle>(R.id.toolbarTitle).ivSecondEnd.performClick()
        val login = shadowOf(a).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        val token = TestBackend.login("94000001")
        TestBackend.api("POST", "user/sync", token, """{"terms_status":1}""")
        val page = screen(Robolectric.buildActivity(LoginActivity::class.java, login))
        // The web view's JavaScript interface registered as "android" is the login bridge; calling
        // send directly gives it the page's result without loading any web content.
        val bridge = shadowOf(page.findViewById<DDWebView>(R.id.webView)).getJavascriptInterface("android") as LoginJsBridge
        bridge.send(JSONObject().put("status", true).put("type", "login").put("res", JSONObject().put("token", token)).toString())
        TestBackend.await { a.isFavorite() }
        // About 200 ms of idling gives the D007 page time to follow if it wrongly reacted to the
        // login; an await cannot wait for something that must not happen.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } // the other page's answers, had it asked
        // Exactly one followed id is stored, so the follow went out once.
        assertEquals("[\"2\"]", TestBackend.api("GET", "favors-ids", token).getJSONArray("data").toString())
        assertFalse(other.isFavorite())
    }

    /** Job 67: the share icon (third slot) shares the doctor's link; the question mark (end slot) opens Feedback for this doctor. */
    @Test fun shareIconSharesAndQuestionMarkOpensFeedback() {
        val a = open("D001")
        // shareUrl is also awaited, because the share icon needs it to build its text.
        TestBackend.await { name(a) == "Dr. Alice Chan" && !a.shareUrl.isNullOrEmpty() }
        val bar = a.findViewById<ToolBarTitle>(R.id.toolbarTitle)
        bar.ivThirdEnd.performClick()
        val share = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The share goes through a chooser wrapping the real send intent, whose EXTRA_TEXT must
        // end with the doctor's link.
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(a.shareUrl!!))
        bar.ivEnd.performClick()
        val feedback = shadowOf(a).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, feedback.component!!.className)
        // D001 has id 1 in the backend data, and Feedback receives it as doctorId.
        assertEquals(1, feedback.extras!!.getInt("doctorId"))
    }

    @Test fun articlesTabListsTheDoctorsArticles() {
        val a = open("D001")
        val tabs = a.findViewById<RecyclerView>(R.id.recycler_view_tab)
        // Tab position 2 only has a view holder once the tab list is laid out and all four pages
        // exist.
        TestBackend.await { a.fragments.size == 4 && tabs.findViewHolderForAdapterPosition(2) != null }
        tabs.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The articles page builds its view only after its tab is selected.
        TestBackend.await { a.fragments[2].view != null }
        val list = a.fragments[2].requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // D001 has exactly one article, and its row opens the article detail.
        TestBackend.await { list.childCount == 1 }
        list.getChildAt(0).performClick()
        assertEquals(ArticleDetailActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test fun clinicsTabShowsTheClinicsInsurances() {
        val a = open("D001")
        clinicCard(a).findViewById<View>(R.id.tv_insurance).performClick()
        TestBackend.await { ShadowDialog.getLatestDialog() is InsuranceTypeDialog }
        val dialog = ShadowDialog.getLatestDialog()
        val company = dialog.findViewById<LinearLayout>(R.id.ll_company_insurance)
        // Companies appear as TextView children of ll_company_insurance, in the order the backend
        // gives them.
        assertEquals(listOf("Harbour Life", "Peak Assurance"), (0 until company.childCount).map { (company.getChildAt(it) as TextView).text.toString() })
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.tv_company_insurance).visibility)
        assertEquals("Company insurance", dialog.findViewById<TextView>(R.id.tv_company_insurance).text.toString())
        // Only the company heading shows for this clinic.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_personal_insurance).visibility)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(!dialog.isShowing)
    }

    @Test fun clinicAddressOpensTheClinicOnTheMap() {
        val a = open("D001")
        clinicCard(a).findViewById<View>(R.id.rv_address).performClick()
        // The address click starts the map screen; it is built from that very intent so the clinic
        // travels in its extras.
        val map = screen(Robolectric.buildActivity(LookClinicMapActivity::class.java, shadowOf(a).nextStartedActivity))
        assertEquals("Central Family Clinic", map.findViewById<TextView>(R.id.tv_name).text.toString())
        var google: GoogleMap? = null
        (map.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { google = it }
        TestBackend.await { google?.markers?.size == 1 }
        // A tolerance of 1e-6 degrees on each coordinate of the single marker.
        assertEquals(22.2819, google!!.markers[0].position.latitude, 1e-6)
        assertEquals(114.1581, google!!.markers[0].position.longitude, 1e-6)
    }
}

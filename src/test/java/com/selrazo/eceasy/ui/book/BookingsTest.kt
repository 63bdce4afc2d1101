/*
 * Exercises the bookings screens with Robolectric against TestBackend. Each test signs in a phone
 * number of its own and books a slot through the same order endpoints the booking form uses. It
 * then opens a screen through that screen's own start helper, launched from a bare host activity.
 * Every opened controller is kept in screens so tearDown can destroy it. Lists and details load
 * asynchronously, so checks poll with TestBackend.await instead of asserting at once.
 */
package com.selrazo.eceasy.ui.book

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.util.AccountStore
import kotlinx.android.synthetic.main.activity_book_order.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 56-57: my bookings by tab with the 5 s refresh, and one booking's detail, payment result and cancel. */
@RunWith(RobolectricTestRunner::class)
class BookingsTest {
    @Before fun setUp() = TestBackend.setUp()
    private val screens = ArrayList<ActivityController<*>>()

    /** Screens end with the test: the bookings page's 5 s refresh would otherwise go on through later tests. */
    @After fun tearDown() {
        // Reversed so the last screen opened is torn down first; each goes through pause, stop and
        // destroy in lifecycle order.
        screens.reversed().forEach { it.pause().stop().destroy() }
        // Clearing the stored token keeps the next test from starting signed in as this test's
        // user.
        AccountStore.setToken("")
    }

    /** Books the first free slot of a doctor at a clinic, as the booking form sends it; returns the order number. */
    private fun book(token: String, doctor: Int, clinic: Int, fee: Int): String {
        val q = "doctor_id=$doctor&clinic_id=$clinic"
        // pre-days gives candidate days in backend order; only days whose in_work is 1 are tried,
        // and the others are skipped by continue.
        val days = TestBackend.api("GET", "order/pre-days?$q", token).getJSONObject("data").getJSONArray("list")
        for (i in 0 until days.length()) {
            val day = days.getJSONObject(i).takeIf { it.getInt("in_work") == 1 }?.getString("date") ?: continue
            val slots = TestBackend.api("GET", "order/distribution?$q&prepare_date=$day", token).getJSONObject("data").getJSONArray("list")
            // The first slot with is_full 0 is taken; a working day with no such slot falls
            // through to the next day.
            val slot = (0 until slots.length()).map { slots.getJSONObject(it) }.firstOrNull { it.getInt("is_full") == 0 } ?: continue
            // prepare_slot is copied as a string from the chosen slot, and reserve_fee goes out as
            // passed in, 8000 or 12000 in these tests.
            val body = """{"doctor_id":$doctor,"clinic_id":$clinic,"prepare_date":"$day","prepare_slot":"${slot.getString("prepare_slot")}",
                "reserve_fee":$fee,"patient":{"name":"Pat Lee","phone":"91234567","appellation":1}}"""
            return TestBackend.api("POST", "order/create", token, body).getJSONObject("data").getString("order_sn")
        }
        // Reached only when every working day was full or none was in work, which fails the test.
        error("no free slot")
    }

    /**
     * Puts the token into AccountStore so screens opened later act as this user, and returns it
     * for direct api calls.
     */
    private fun signIn(phone: String) = TestBackend.login(phone).also { AccountStore.setToken(it) }

    /**
     * The start lambda runs the screen's own launcher on the host; the intent it started is read
     * back from the host's shadow, so the screen gets exactly the extras the launcher builds.
     */
    private fun <T : Activity> open(cls: Class<T>, start: (Activity) -> Unit): T {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(host)
        // The controller is recorded before setup, so tearDown reaches it even if setup or visible
        // throws.
        return Robolectric.buildActivity(cls, shadowOf(host).nextStartedActivity).also { screens.add(it) }.setup().visible().get()
    }

    @Test fun tabsListTheBookingAndTheRefreshPicksUpTheClinicsConfirmation() {
        val sn = book(signIn("93000056"), 5, 5, 8000)
        val a = open(MyBookOrderActivity::class.java) { MyBookOrderActivity.start(it) }
        // Page 0 holds every booking; its adapter is null until the first load, hence the safe
        // calls in the await.
        val all = a.fragments[0] as BookOrderFragment
        // singleOrNull passes only when the list holds exactly this one booking, which the phone
        // number used by no other test ensures.
        TestBackend.await { all.adapter?.items?.singleOrNull()?.order_sn == sn }
        assertEquals(BookOrderStatus.wait_confirm.index, all.adapter!!.items[0].order_status)

        // Only the backend changes here; the screen can only learn of it through its own periodic
        // reload.
        TestBackend.setOrderStatus(sn, BookOrderStatus.confirmed.index)
        TestBackend.await { all.adapter!!.items[0].order_status == BookOrderStatus.confirmed.index } // the 5 s refresh
        // Page 2 is where the now-confirmed booking must also appear.
        a.viewpager.currentItem = 2
        val toVisit = a.fragments[2] as BookOrderFragment
        TestBackend.await { toVisit.adapter?.items?.singleOrNull()?.order_sn == sn }
    }

    @Test fun detailShowsThePaymentResultAndCancelsTheBooking() {
        val token = signIn("93000057")
        val sn = book(token, 7, 2, 12000) // a clinic that takes the reserve fee online: waits for payment
        val a = open(BookOrderDetailActivity::class.java) { BookOrderDetailActivity.start(it, sn, isPaySuccess = false) }
        val cancel = a.findViewById<TextView>(R.id.tv_cancel)
        // Waiting on the cancel button also waits for the detail to load, since the button stays
        // hidden until then.
        TestBackend.await { cancel.visibility == View.VISIBLE }
        assertEquals(a.getString(R.string.ui_doctor_pay_pending), a.findViewById<TextView>(R.id.tv_pay_result).text.toString())

        cancel.performClick()
        // Cancelling asks for confirmation first; tv_confirm in the latest dialog accepts it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        TestBackend.await { cancel.visibility == View.GONE }
        // Reads the order back from the backend so the result does not rest on the hidden button
        // alone.
        assertEquals(BookOrderStatus.canceled.index, TestBackend.api("GET", "order/detail?order_sn=$sn", token).getJSONObject("data").getInt("order_status"))
    }
}

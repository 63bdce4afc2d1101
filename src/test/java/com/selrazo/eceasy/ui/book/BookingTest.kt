/*
 * Books a doctor through the app's screens against the backend. openCalendar opens the doctor page
 * and its calendar dialog, pickDate turns to a given day and waits for its time slots, and reserve
 * taps a slot and then the reserve button. bookingForm chains these steps to reach the patient
 * form. Each test signs in a fresh phone number through signIn and reads orders back from the API
 * to check what the form placed. Screens built by screen are kept and destroyed in reverse order
 * in tearDown, which also resets the static doctor code and the stored token.
 */
package com.selrazo.eceasy.ui.book

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.selrazo.eceasy.BackendListener
import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.LoginHelper
import com.selrazo.eceasy.dialog.CalendarDialog
import com.selrazo.eceasy.model.BookSubmitModel
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.doctordetail.DoctorDetailActivity
import com.selrazo.eceasy.ui.login.DDWebView
import com.selrazo.eceasy.ui.login.LoginJsBridge
import com.selrazo.eceasy.ui.pay.PayActivity
import com.selrazo.eceasy.util.AccountStore
import com.selrazo.eceasy.widget.calendar.CalendarDateUtils
import com.selrazo.eceasy.widget.calendar.CalendarView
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

/** Jobs 41-43: a doctor's calendar (date, slot, pre-check), the patient form that places the order, and its payment. */
@RunWith(RobolectricTestRunner::class)
class BookingTest {
    /**
     * Each test starts signed out.
     */
    @Before fun setUp() { TestBackend.setUp(); AccountStore.setToken("") }
    private val screens = ArrayList<ActivityController<*>>()

    /** Screens end when the test does, so none stays subscribed to the app's events for the next test. */
    @After fun tearDown() {
        // Newest first, so a screen started from another is destroyed before the one that started
        // it.
        screens.reversed().forEach { it.pause().stop().destroy() }
        // Kept on the class, so it outlives the destroyed screens and is cleared here.
        DoctorDetailActivity.currentDataCode = null
        AccountStore.setToken("")
    }

    private fun <T : Activity> screen(c: ActivityController<T>): T = c.also { screens.add(it) }.setup().visible().get()

    /**
     * Logs the phone in through the web page and posts terms_status 1 for that user. It then gives
     * the app the token as both token and accessToken, and returns it for direct API calls.
     */
    private fun signIn(phone: String): String {
        val token = TestBackend.login(phone)
        TestBackend.api("POST", "user/sync", token, """{"terms_status":1}""")
        LoginHelper.parseUserInfo(JSONObject().put("token", token).put("accessToken", token))
        return token
    }

    /** Opens the doctor page and taps "Book now" on its first clinic; returns the page and the calendar with its slots. */
    private fun openCalendar(code: String): Pair<DoctorDetailActivity, Dialog> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        DoctorDetailActivity.launch(host, code)
        val a = screen(Robolectric.buildActivity(DoctorDetailActivity::class.java, shadowOf(host).nextStartedActivity))
        // Waits for the first clinic row to be laid out before tapping its book button.
        TestBackend.await { (a.findViewById<RecyclerView>(R.id.recycler_view)?.childCount ?: 0) > 0 }
        a.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).findViewById<View>(R.id.tv_book).performClick()
        // The calendar counts as ready once it is the latest dialog and its time list has rows.
        TestBackend.await { ShadowDialog.getLatestDialog() is CalendarDialog && slots(ShadowDialog.getLatestDialog()).childCount > 0 }
        return a to ShadowDialog.getLatestDialog()
    }

    /**
     * The time slot list inside the calendar dialog.
     */
    private fun slots(cal: Dialog) = cal.findViewById<RecyclerView>(R.id.calAdapterView)

    /**
     * A slot counts as free when its frame is enabled; the full-slot test waits for slot 0 to
     * become disabled.
     */
    private fun slotFree(cal: Dialog, i: Int) = slots(cal).getChildAt(i).findViewById<View>(R.id.icTextFrame).isEnabled

    /** Taps slot i and "Reserve". */
    private fun reserve(cal: Dialog, i: Int) {
        slots(cal).getChildAt(i).findViewById<View>(R.id.icTextFrame).performClick()
        cal.findViewById<View>(R.id.calReservationButton).performClick()
    }

    /** The last working day of the booking window: all its times lie ahead, whatever the time of day. */
    private fun lastWorkDay(doctor: Int, clinic: Int) =
        list(TestBackend.api("GET", "order/pre-days?doctor_id=$doctor&clinic_id=$clinic", "")).last { it.getInt("in_work") == 1 }.getString("date")

    /** Books the first free slot on the last working day at the doctor's first clinic and returns the patient form it opens. */
    private fun bookingForm(code: String, doctor: Int, clinic: Int): SubmitBookInfoActivity {
        val (a, cal) = openCalendar(code)
        pickDate(cal, lastWorkDay(doctor, clinic))
        // Reserves the first enabled slot on that day, not simply slot 0.
        reserve(cal, (0 until slots(cal).childCount).first { slotFree(cal, it) })
        // peek leaves the intent in place for nextStartedActivity on the next line.
        TestBackend.await { shadowOf(a).peekNextStartedActivity() != null }
        return screen(Robolectric.buildActivity(SubmitBookInfoActivity::class.java, shadowOf(a).nextStartedActivity))
    }

    private fun fill(form: SubmitBookInfoActivity, idCard: String) {
        form.findViewById<EditText>(R.id.et_patient_cn_name).setText("Chan Tai Man")
        form.findViewById<EditText>(R.id.et_patient_identify).setText(idCard)
        form.findViewById<View>(R.id.rb_mr).performClick()
        form.findViewById<View>(R.id.rb_first).performClick()
        form.findViewById<EditText>(R.id.et_contact_phone_area).setText("852")
        form.findViewById<EditText>(R.id.et_contact_phone).setText("91234567")
    }

    /** The intent of the first activity of that class that a started, waiting for it. */
    private fun started(a: Activity, target: Class<*>): Intent {
        var found: Intent? = null
        // Each pass drains the started intents, dropping those of other classes, until one of the
        // target class appears; await idles the main looper between passes.
        TestBackend.await { found = generateSequence { shadowOf(a).nextStartedActivity }.firstOrNull { it.component?.className == target.name }; found != null }
        return found!!
    }

    private fun orders(token: String) = TestBackend.api("GET", "order/list", token).getJSONObject("data").getJSONArray("list")

    /**
     * Turns data.list of an envelope into a list of JSON objects.
     */
    private fun list(o: JSONObject) = o.getJSONObject("data").getJSONArray("list").let { l -> (0 until l.length()).map { l.getJSONObject(it) } }

    /** Turns the calendar to the week of day (yyyy-MM-dd) and taps that date; returns once its times are shown. */
    private fun pickDate(cal: Dialog, day: String) {
        val pager = cal.findViewById<ViewPager2>(R.id.vp)
        val weeks = pager.adapter as CalendarView.CalendarAdapter
        // Finds the calendar page whose days include the date, by formatting each day as
        // yyyy-MM-dd; first throws if the day is outside the calendar.
        val week = (0 until weeks.itemCount).first { w -> weeks.getMonth(w)!!.any { CalendarDateUtils.formatDate(it) == day } }
        val date = weeks.getMonth(week)!!.first { CalendarDateUtils.formatDate(it) == day }
        pager.setCurrentItem(week, false)
        // Day cells are tagged with their date object, so the page must be bound before the cell
        // can be found.
        TestBackend.await { pager.findViewWithTag<View>(date) != null }
        var shown = false
        // Registered before the tap so the slot list's reload for the new date is seen; only
        // onChanged, the whole-list notification, sets shown.
        slots(cal).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() { override fun onChanged() { shown = true } })
        pager.findViewWithTag<View>(date).performClick()
        // Also waits for slot 0 to be enabled, which the full-slot test relies on before another
        // patient takes it.
        TestBackend.await { shown && !slots(cal).hasPendingAdapterUpdates() && slotFree(cal, 0) }
    }

    @Test fun calendarPicksADateAndSlotAndAFullSlotIsReported() {
        // A second patient, only logged in, who takes the place while the calendar is open.
        val other = TestBackend.login("94100002")
        signIn("94100001")
        val (a, cal) = openCalendar("D004")
        val day = lastWorkDay(4, 3)
        pickDate(cal, day)
        // times[i] is taken to be the time shown at slot i; the final assertions check this for
        // slot 1.
        val times = list(TestBackend.api("GET", "order/distribution?doctor_id=4&clinic_id=3&prepare_date=$day", other)).map { it.getString("prepare_slot") }
        // Another patient takes the only place of the first time (capacity 1) while the calendar is open.
        TestBackend.api("POST", "order/create", other, JSONObject().put("doctor_id", 4).put("clinic_id", 3).put("prepare_date", day).put("prepare_slot", times[0])
            .put("reserve_fee", 30000).put("patient", JSONObject().put("name", "Other").put("phone", "98765432").put("appellation", 2)).toString())

        reserve(cal, 0)
        // The failed reserve opens another dialog, while the calendar itself stays usable for the
        // retry below.
        TestBackend.await { ShadowDialog.getLatestDialog() !is CalendarDialog }
        val full = ShadowDialog.getLatestDialog()
        assertEquals(a.getString(R.string.doctor_book_man_over), full.findViewById<TextView>(R.id.tv_content).text.toString())
        full.findViewById<View>(R.id.tv_confirm).performClick() // the times load again, the first one full
        TestBackend.await { !slotFree(cal, 0) }
        Thread.sleep(500) // "Reserve" takes one tap per half second

        reserve(cal, 1)
        TestBackend.await { shadowOf(a).peekNextStartedActivity() != null }
        // The form's intent carries the chosen date and time as a BookSubmitModel.
        val model = shadowOf(a).nextStartedActivity.getSerializableExtra("bookSubmitModel") as BookSubmitModel
        assertEquals(day, model.prepareDate)
        assertEquals(times[1], model.prepareSlot)
    }

    @Test fun patientFormRejectsAnInvalidIdThenPlacesTheOrder() {
        val token = signIn("94100003")
        val form = bookingForm("D005", 5, 5)
        val submit = form.findViewById<TextView>(R.id.tv_submit)
        // A12 has only three characters, so submit stays disabled.
        fill(form, "A12") // the first four characters of the ID, no fewer
        assertFalse(submit.isEnabled)
        form.findViewById<EditText>(R.id.et_patient_identify).setText("A1234567") // the field keeps the first four
        assertTrue(submit.isEnabled)
        submit.performClick()
        // Polls the server until the order exists, instead of trusting the screen.
        TestBackend.await { orders(token).length() == 1 }
        val order = orders(token).getJSONObject(0)
        assertEquals(2, order.getInt("order_status")) // no payment at this clinic: waiting for the clinic
        assertEquals("Chan Tai Man", order.getJSONObject("patient").getString("name"))
        // After placing the order, the form goes on to the order detail instead of payment.
        started(form, BookOrderDetailActivity::class.java)
    }

    @Test fun payPageOpensTheBillingPageAndItsResultOpensTheOrder() {
        val token = signIn("94100004")
        // In this test, submitting for D002 at clinic 2 opens PayActivity instead of the order
        // detail.
        val form = bookingForm("D002", 2, 2)
        fill(form, "B456")
        form.findViewById<View>(R.id.tv_submit).performClick()
        val pay = started(form, PayActivity::class.java)
        val sn = orders(token).getJSONObject(0).getString("order_sn")
        val page = screen(Robolectric.buildActivity(PayActivity::class.java, pay))
        val web = page.findViewById<DDWebView>(R.id.webView)
        // The pay page loads the web billing page for the order's transaction.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith(TestBackend.h5Url() + "/pay?tran_id="))
        // The server still has the order unpaid at this point.
        assertFalse(TestBackend.api("GET", "payment/$sn", token).getJSONObject("data").getBoolean("is_paid"))

        // Marks the order paid on the server before the page reports the result, so the detail
        // screen can find it paid.
        BackendListener.start().let { it.javaClass.getMethod("markPaid", String::class.java).invoke(it, sn) }
        val bridge = shadowOf(web).getJavascriptInterface("android") as LoginJsBridge
        // The message the billing page sends when payment finishes, naming the order and its
        // status.
        bridge.send(JSONObject().put("status", true).put("type", "payResult").put("res", JSONObject().put("orderId", sn).put("status", "SUCCESS")).toString())
        TestBackend.await { page.isFinishing }
        // Closing the pay page starts the order detail, which is built here from that intent.
        val detail = screen(Robolectric.buildActivity(BookOrderDetailActivity::class.java, started(page, BookOrderDetailActivity::class.java)))
        // Waits until the detail screen shows the payment-success text.
        TestBackend.await { detail.findViewById<TextView>(R.id.tv_pay_result).text.toString() == detail.getString(R.string.ui_doctor_pay_success) }
    }
}

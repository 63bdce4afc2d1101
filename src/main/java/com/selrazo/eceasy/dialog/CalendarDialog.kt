/*
 * Bottom-anchored dialog that shows a booking calendar through a CalendarLayoutBinder and loads
 * its data through injected requesters. The constructor inflates the layout and wires the binder's
 * listeners. Callers chain the setters and then call showForDate, which loads calendar dates and
 * then the periods for the selected date. Choosing a date restores the slot remembered in
 * dateSlotMap and reloads that date's periods. Clicking a period checks the booking through
 * orderChecker when one is set, and reports the choice to slotListener on success, on code 110024,
 * or directly when there is no checker. dismiss clears pending work on every requester that is
 * set.
 */
package com.selrazo.eceasy.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.BookPeriodModel
import com.selrazo.eceasy.model.ListBookPeriodModel
import com.selrazo.eceasy.model.ListCalendarDateModel
import com.selrazo.eceasy.ui.book.BookStatusDialogs
import com.selrazo.eceasy.widget.calendar.BookingRequester
import com.selrazo.eceasy.widget.calendar.CalendarDateUtils
import com.selrazo.eceasy.widget.calendar.CalendarLayoutBinder
import com.selrazo.eceasy.widget.calendar.CalendarViewLayout
import com.selrazo.eceasy.widget.calendar.DateAttrs
import com.selrazo.eceasy.widget.calendar.DateRequester
import com.selrazo.eceasy.widget.calendar.DateSelectListener
import com.selrazo.eceasy.widget.calendar.EventCallback
import com.selrazo.eceasy.widget.calendar.MonthChangeListener
import com.selrazo.eceasy.widget.calendar.PeriodClickListener
import com.selrazo.eceasy.widget.calendar.PeriodRequester
import com.selrazo.eceasy.widget.calendar.TimeSelectListener
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback
import com.library.base.utils.Logger
import com.library.base.utils.ScreenUtils
import com.library.base.utils.ToastUtils
import java.util.concurrent.ConcurrentHashMap

class CalendarDialog @JvmOverloads constructor(context: Context, themeResId: Int = R.style.customDialog) : Dialog(context, themeResId) {
    /**
     * Assigned only at the end of initViews, after every binder listener is wired.
     */
    private var calendarController: CalendarLayoutBinder? = null

    fun getCalendarController(): CalendarLayoutBinder? = calendarController
    private var rootView: View? = null

    private var clickListener: View.OnClickListener? = null
    private var slotListener: PeriodClickListener? = null

    private var dataLoader: DateRequester? = null
    private var bookPeriodLoader: PeriodRequester? = null
    private var orderChecker: BookingRequester? = null
    private var errorListener: EventCallback? = null

    // Selected time slot per date key
    private val dateSlotMap = ConcurrentHashMap<String, String>()

    init {
        initViews(context)
    }

    /**
     * Sets the slot on the controller without recording it in dateSlotMap. Selecting another date
     * and returning replaces it with the stored value.
     */
    fun withTimeSlot(value: String?): CalendarDialog {
        if (calendarController != null) {
            calendarController!!.setPrepareSlot(value)
        }
        return this
    }

    /**
     * The view argument is always null, because selection can come from a network callback rather
     * than a click.
     */
    private fun dispatchSlotSelected(date: DateAttrs?, period: BookPeriodModel?) {
        if (slotListener != null) {
            slotListener!!.onPeriodClick(null, date, period)
        }
    }

    /**
     * Does nothing without a period loader. An error clears the periods. On success,
     * data.data.list is unwrapped, and a null at any level passes null.
     */
    private fun requestBookPeriods(dateString: String?) {
        if (bookPeriodLoader != null) {
            bookPeriodLoader!!.queryPeriods(dateString, object : ApiCallback<WrapModel<ListBookPeriodModel>>() {
                override fun onPrepare() {}

                override fun showError(msg: String?) {
                    if (calendarController != null) {
                        calendarController!!.setPeriods(null)
                    }
                }

                override fun onSuccess(data: WrapModel<ListBookPeriodModel>?) {
                    if (calendarController != null) {
                        val list = if (data == null) null else data.data
                        calendarController!!.setPeriods(if (list == null) null else list.list)
                    }
                }

                override fun onFinish() {}
            })
        }
    }

    /**
     * Yields "" when there is no controller or no selection and formatDate returns null.
     */
    private fun getSelectedDateKey(): String {
        val selected = if (calendarController == null) null else calendarController!!.dataConfig?.selectedDate
        return dateKeyOf(selected)
    }

    private fun dateKeyOf(date: DateAttrs?): String {
        return CalendarDateUtils.instance.formatDate(date) ?: ""
    }

    /**
     * Builds a booking-check callback that keeps the clicked date and period, so a later success
     * can report them.
     */
    private fun createOrderObserver(context: Context?, date: DateAttrs?, period: BookPeriodModel?): ApiCallback<WrapModel<String?>> {
        return object : ApiCallback<WrapModel<String?>>() {
            override fun onPrepare() {}

            override fun showError(msg: String?) {
                if (msg != null) {
                    ToastUtils.showToastMessage(msg)
                }
            }

            override fun onSuccess(data: WrapModel<String?>?) {
                dispatchSlotSelected(date, period)
            }

            override fun onFinish() {}

            override fun onCustomEvent(msg: String?, code: Int, obj: Any?): Boolean {
                // Forwards a message and code to errorListener together with the response object.
                // It does nothing when no error listener is set.
                val errorDispatcher = { eventMsg: String?, eventCode: Int -> errorListener?.onEvent(eventMsg, eventCode, obj) }
                // For this code the error is reported, the slot is still dispatched as selected,
                // and the event counts as handled.
                if (code == 110024) {
                    errorDispatcher(msg, code)
                    dispatchSlotSelected(date, period)
                    return true
                }
                // Every other code goes to BookStatusDialogs, with the dispatcher passed for each
                // of its callbacks. A context that is not an Activity throws ClassCastException
                // here.
                return BookStatusDialogs.showStatusDialog(context as Activity, msg, code, errorDispatcher, errorDispatcher, errorDispatcher, errorDispatcher, errorDispatcher, errorDispatcher, errorDispatcher, errorDispatcher)
            }
        }
    }

    private fun initViews(context: Context) {
        configureWindow(context)
        if (rootView != null) {
            // The tv_safe_value view only closes the dialog.
            val safeButton = rootView!!.findViewById<TextView?>(R.id.tv_safe_value)
            if (safeButton != null) {
                safeButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        this@CalendarDialog.dismiss()
                    }
                })
            }
        }
        val binder = CalendarLayoutBinder()
        binder.setView(if (rootView == null) null else rootView!!.findViewById<CalendarViewLayout>(R.id.calendarView))
        binder.setDateSelectListener(object : DateSelectListener {
            override fun onDateSelected(date: DateAttrs?) {
                Logger.info("CalendarView ---- change date ---:  " + (if (date == null) null else date.year) + '-' + (if (date == null) "" else (date.month + 1)) + '-' + (if (date == null) null else date.day))
                val key = dateKeyOf(date)
                // An empty key skips restoring the slot, but periods are still requested below
                // with "".
                if (key.isNotEmpty() && calendarController != null) {
                    calendarController!!.setPrepareSlot(dateSlotMap.get(key))
                }
                requestBookPeriods(key)
                if (calendarController != null && calendarController!!.dataConfig != null) {
                    calendarController!!.dataConfig!!.setDateString(key)
                }
            }
        })
        binder.setTimeSelectListener(object : TimeSelectListener {
            override fun onTimeSelected(period: BookPeriodModel?) {
                Logger.info("CalendarView ----change time ---:  " + (if (period == null) null else period.prepare_slot))

                if (calendarController != null) {
                    calendarController!!.setPrepareSlot(if (period == null) null else period.prepare_slot)
                }
                val selected = if (calendarController == null) null else calendarController!!.dataConfig?.selectedDate
                val key = CalendarDateUtils.instance.formatDate(selected)
                if (key!= null && key.isNotEmpty()) {
                    // Empty strings stand in for null because ConcurrentHashMap rejects null
                    // values.
                    dateSlotMap.put(key, if (period == null) "" else period.prepare_slot ?: "")
                }
            }
        })
        binder.setPeriodClickListener(object : PeriodClickListener {
            override fun onPeriodClick(view: View?, date: DateAttrs?, period: BookPeriodModel?) {
                if (orderChecker != null) {
                    // With a checker present, the slot reaches slotListener only through the
                    // observer's callbacks.
                    val observer = createOrderObserver(context, date, period)

                    val timeValue = CalendarDateUtils.instance.formatDate(date)
                    // Null date text, period or slot are sent as "".
                    orderChecker!!.submitBooking(timeValue ?: "", (if (period == null) "" else period.prepare_slot)?:"",1, observer)
                } else {
                    dispatchSlotSelected(date, period)
                }
            }
        })
        binder.setMonthChangeListener(EmptyDayListener())
        binder.bindClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The dialog dismisses first and then notifies clickListener with a null view.
                this@CalendarDialog.dismiss()
                if (clickListener != null) {
                    clickListener!!.onClick(null)
                }
            }
        })
        binder.setAppClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@CalendarDialog.dismiss()
            }
        })
        // Published only after wiring is complete. Any setter call that comes earlier sees null
        // and skips its work.
        calendarController = binder
    }

    private fun configureWindow(context: Context?) {
        this.setCancelable(true)
        this.setCanceledOnTouchOutside(true)
        val dialogView = View.inflate(context, R.layout.view_dialog, null)
        // -1 is MATCH_PARENT, so the inflated layout fills the dialog's window.
        val fullSizeParams = FrameLayout.LayoutParams(-1, -1)
        this.addContentView(dialogView, fullSizeParams)
        this.rootView = dialogView

        val safeButton = rootView!!.findViewById<TextView>(R.id.tv_safe_value)
        // Example: with a 66 px status bar and 52 dp equal to 156 px, the view is 222 px tall.
        safeButton.setHeight(ScreenUtils.getStatusBarHeight() + ScreenUtils.dpToPx(52f))
        // Stays 0 unless the context matches a branch below, and then the dialog takes the full
        // screen height.
        var navigationHeight = 0

        if (context is Activity) {
            val activity = context
            navigationHeight = ScreenUtils.getNavigationBarHeight(activity)
        } else if ((context as Any?) is Fragment) {
            val fragment = context as Fragment
            navigationHeight = ScreenUtils.getNavigationBarHeight(fragment.getActivity())
        }
        if (this.getWindow() != null && this.getWindow()!!.getAttributes() != null) {
            this.getWindow()!!.getAttributes().width = ScreenUtils.getScreenWidth()
            // Example: screen height 2340 minus a 126 px navigation bar gives 2214 px.
            val dialogHeight = ScreenUtils.getScreenHeight() - navigationHeight
            this.getWindow()!!.getAttributes().height = dialogHeight
            // Reapplies the modified attributes so the window picks up the new width and height.
            this.getWindow()!!.setAttributes(this.getWindow()!!.getAttributes())
        }

        if (this.getWindow() != null) {
            this.getWindow()!!.setWindowAnimations(R.style.bottomAnimDialogStyle)
            // Together with the full-width size, this makes the dialog slide up from the bottom
            // edge.
            this.getWindow()!!.setGravity(Gravity.BOTTOM)
        }
    }

    override fun dismiss() {
        // After closing, each requester that is set clears its pending requests, which keeps late
        // results from updating a closed dialog.
        super.dismiss()
        if (bookPeriodLoader != null) {
            bookPeriodLoader!!.clearPeriodRequests()
        }
        if (orderChecker != null) {
            orderChecker!!.clearBookingRequests()
        }
        if (dataLoader != null) {
            dataLoader!!.clearDateRequests()
        }
    }

    /**
     * Reloads the periods for whatever date is currently selected.
     */
    fun loadBookPeriods() {
        requestBookPeriods(getSelectedDateKey())
    }

    fun showForDate(dateString: String?, prepareSlot: String?) {
        if (dateString != null) {
            // Records the incoming slot first, so selecting this date later restores it.
            dateSlotMap.put(dateString, if (prepareSlot == null) "" else prepareSlot)
        }
        if (calendarController != null && calendarController!!.dataConfig != null) {
            calendarController!!.dataConfig!!.setDateString(dateString)
        }
        // The dialog is shown before any request, so the calendar appears while data loads.
        this.show()
        if (dataLoader == null) {
            // Without a date loader, only the periods are fetched, and they are fetched at once.
            requestBookPeriods(getSelectedDateKey())
            return
        }
        dataLoader!!.queryCalendarDates(object : ApiCallback<WrapModel<ListCalendarDateModel?>>() {
            override fun onPrepare() {}

            override fun showError(msg: String?) {
                if (calendarController != null && calendarController!!.dataConfig != null) {
                    // A failed date request clears the calendar dates.
                    calendarController!!.dataConfig!!.setDates(null)
                }
            }

            override fun onSuccess(data: WrapModel<ListCalendarDateModel?>?) {
                if (calendarController != null && calendarController!!.dataConfig != null) {
                    val list = if (data == null) null else data.data
                    calendarController!!.dataConfig!!.setDates(CalendarDateUtils.instance.buildCalendarDates(if (list == null) null else list.list))
                }
            }

            override fun onFinish() {
                // Chained after the date request so periods load for the selection that exists
                // once the dates are set.
                requestBookPeriods(getSelectedDateKey())
            }
        })
    }

    /**
     * Each setter returns this so calls can be chained before showForDate.
     */
    fun setOrderChecker(requester: BookingRequester?): CalendarDialog {
        this.orderChecker = requester
        return this
    }

    fun setErrorListener(requester: EventCallback?): CalendarDialog {
        errorListener = requester
        return this
    }

    fun setBookPeriodLoader(requester: PeriodRequester?): CalendarDialog {
        this.bookPeriodLoader = requester
        return this
    }

    fun setDataLoader(requester: DateRequester?): CalendarDialog {
        this.dataLoader = requester
        return this
    }

    fun setClickListener(listener: View.OnClickListener): CalendarDialog {
        this.clickListener = listener
        return this
    }

    fun setSlotListener(listener: PeriodClickListener?): CalendarDialog {
        slotListener = listener
        return this
    }

    /**
     * Changes only the selection. It neither restores a slot nor loads periods.
     */
    fun setSelectedDate(dateString: String?): CalendarDialog {
        if (calendarController != null && calendarController!!.dataConfig != null) {
            calendarController!!.dataConfig!!.setDateString(dateString)
        }
        return this
    }

    // Ignores month changes
    class EmptyDayListener : MonthChangeListener {
        override fun onMonthChanged(month: Int) {
        }
    }
}

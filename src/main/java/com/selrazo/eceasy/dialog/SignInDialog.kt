/*
 * Centred check-in dialog that shows a count of days and marks the checked-in days on a
 * CalendarView. The constructor inflates the layout, sizes the window and wires the close image.
 * bind then fills the texts and the calendar marks from a SignInListModel and returns the dialog
 * for chaining.
 */
package com.selrazo.eceasy.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.SignInListModel
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.library.base.utils.ScreenUtils

/**
 * @Description 签到弹窗
 */
class SignInDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    private var signInDaysText: TextView? = null
    private var monthText: TextView? = null
    private var calendarView: CalendarView? = null
    /**
     * Holds the constructor's context; bind reads its strings through it.
     */
    private var context: Context? = null

    constructor(context: Context) : this(context, R.style.Dialog_NC)

    init {
        this.context = context
        setCancelable(true)
        // The back key cancels the dialog but touches outside do not, so the close image is the
        // other way to close it.
        setCanceledOnTouchOutside(false)
        window?.setGravity(Gravity.CENTER)
        val rootView = View.inflate(context, R.layout.dialog_sign_in, null)
        addContentView(rootView, LinearLayout.LayoutParams(-1, -2))

        val lp = window?.attributes
        // Full screen width less 16 dp on each side. If 16 dp is 48 px on a 1080 px wide screen,
        // the width is 984 px.
        lp?.width = getScreenWidth() - ScreenUtils.dpToPx(16f) * 2
        window?.attributes = lp

        signInDaysText = rootView.findViewById(R.id.text_sign_in_days)
        monthText = rootView.findViewById(R.id.text_month)
        calendarView = rootView.findViewById(R.id.calendar_view)

        val closeView = rootView.findViewById<ImageView>(R.id.img_close)
        closeView.setOnClickListener {
            dismiss()
        }
    }

    /**
     * 初始化数据
     */
    fun bind(model: SignInListModel): SignInDialog {
        signInDaysText?.text = context?.getString(
            R.string.sing_in_days,
            model.signInDays
        )

        calendarView?.let { view ->
            val year = view.curYear
            // Year and month come from the month the calendar is showing, not from the date
            // strings.
            val month = view.curMonth
            monthText?.text = context?.getString(R.string.month, month)
            val map = HashMap<String, Calendar>()

            model.dateList.forEach {
                val dataArray = it.split("-")

                // Only strings that split into exactly three parts on '-' are used, and only their
                // third part, as the day. Other entries are skipped, and a day part that is not a
                // number throws.
                if (dataArray.size == 3) {
                    val day = dataArray[2].toInt()
                    // Builds two equal Calendar objects: one supplies the string form used as the
                    // key, the other is stored as the value.
                    map[getSchemeCalendar(year, month, day).toString()] =
                        getSchemeCalendar(year, month, day)
                }
            }

            view.setSchemeDate(map)
        }

        return this
    }


    private fun getSchemeCalendar(year: Int, month: Int, day: Int): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day

        return calendar
    }

    private fun getScreenWidth(): Int {
        // Uses the dialog's own getContext, not the context field.
        return getContext().resources.displayMetrics.widthPixels
    }
}

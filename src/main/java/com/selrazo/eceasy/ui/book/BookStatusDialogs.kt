/*
 * Maps a booking status code to a dialog built by DialogFactory.createOneLineDialog. A click on
 * the dialog runs a private listener class, which calls the matching caller-supplied callback with
 * the booking id and a status code. Three listeners (stop service, stop book, clinic change) first
 * post an EventHelper event named by AppUrls and then call back. The other four only call back.
 * The Boolean result tells the caller whether the code was consumed here or still needs its own
 * handling.
 */
package com.selrazo.eceasy.ui.book

import android.app.Activity
import android.view.View
import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.dialog.DialogFactory
import com.library.base.app.EventHelper

/**
 * Holds no state: each call builds fresh listeners that capture the id and code, so nothing is
 * shared between dialogs.
 */
object BookStatusDialogs {
    /**
     * 根据状态码弹出对应的提示对话框，点击后执行对应回调；未处理的状态码返回false
     * @param activity 调用该对话框的activity
     * @param bookId 该订单对应的挂号ID
     */
    fun showStatusDialog(
        activity: Activity,
        bookId: String?,
        statusCode: Int,
        stopBook: (String?, Int) -> Any?,
        bookOver: (String?, Int) -> Any?,
        stopService: (String?, Int) -> Any?,
        bookTimeChange: (String?, Int) -> Any?,
        bookDateChange: (String?, Int) -> Any?,
        doctorClinicChange: (String?, Int) -> Any?,
        bookFeeChange: (String?, Int) -> Any?,
        bookFeeOver: (String?, Int) -> Any?
    ): Boolean {
        // For every dialog branch the callback runs later, when the user clicks, not before this
        // method returns true. The Any? values the callbacks return are ignored everywhere.
        when (statusCode) {
            // All three codes show the same text and use StopServiceClickListener, which is not
            // given statusCode, so the callback cannot tell which of the three arrived.
            110010,
            110011,
            110019 -> {
                val msg = activity.getString(R.string.doctor_stop_change_next)
                val dialog = DialogFactory.createOneLineDialog(
                    activity,
                    msg,
                    StopServiceClickListener(stopService, bookId)
                )
                dialog.show()
            }
            // StopBookClickListener posts doctorStopBookEvent before calling stopBook with 110015.
            110015 -> {
                val msg = activity.getString(R.string.doctor_stop_book)
                val dialog = DialogFactory.createOneLineDialog(
                    activity,
                    msg,
                    StopBookClickListener(stopBook, bookId, statusCode)
                )
                dialog.show()
            }
            // No event is posted for this code; the listener passes 110016 straight to bookOver.
            110016 -> {
                val msg = activity.getString(R.string.doctor_book_man_over)
                val dialog = DialogFactory.createOneLineDialog(
                    activity,
                    msg,
                    BookOverClickListener(bookOver, bookId, statusCode)
                )
                dialog.show()
            }
            // Example: 110020 shows doctor_book_time_change, and a click calls
            // bookTimeChange(bookId, 110020).
            110020 -> {
                val msg = activity.getString(R.string.doctor_book_time_change)
                val dialog = DialogFactory.createOneLineDialog(
                    activity,
                    msg,
                    BookTimeChangeClickListener(bookTimeChange, bookId, statusCode)
                )
                dialog.show()
            }
            // Same pattern as the time change branch: a click calls bookDateChange(bookId, 110022)
            // and posts no event.
            110022 -> {
                val msg = activity.getString(R.string.doctor_book_date_change)
                val dialog = DialogFactory.createOneLineDialog(
                    activity,
                    msg,
                    BookDateChangeClickListener(bookDateChange, bookId, statusCode)
                )
                dialog.show()
            }
            // The listener posts doctorClinicChangeEvent, then forwards 110023 to
            // doctorClinicChange.
            110023 -> {
                val msg = activity.getString(R.string.doctor_clinic_change)
                val dialog = DialogFactory.createOneLineDialog(
                    activity,
                    msg,
                    DoctorClinicChangeClickListener(doctorClinicChange, bookId, statusCode)
                )
                dialog.show()
            }
            110024 -> {
                //110024 不弹窗，直接回调
                bookFeeChange(bookId, statusCode)
            }
            // A click calls bookFeeOver(bookId, 110029) and posts no event.
            110029 -> {
                val msg = activity.getString(R.string.doctor_book_fee_over)
                val dialog = DialogFactory.createOneLineDialog(
                    activity,
                    msg,
                    BookFeeOverClickListener(bookFeeOver, bookId, statusCode)
                )
                dialog.show()
            }
            else -> {
                // Any other code, including 0 or negative values, shows nothing, so the caller
                // must handle it.
                return false
            }
        }
        return true
    }

    //不论原状态码是什么，统一以110019回调
    private class StopServiceClickListener(
        private val callback: (String?, Int) -> Any?,
        private val bookId: String?
    ) :
        View.OnClickListener {
        /**
         * The event is posted first, so subscribers see doctorStopChangeNextEvent before the
         * caller's callback runs. The clicked view v is not used.
         */
        override fun onClick(v: View?) {
            EventHelper.instance.post(
                EventHelper.instance.createEventBundle(
                    AppUrls.Instance.doctorStopChangeNextEvent
                )
            )
            callback(bookId, 110019)
        }

    }

    /**
     * Keeps the original status code, unlike StopServiceClickListener, and posts its event before
     * the callback.
     */
    private class StopBookClickListener(
        private val callback: (String?, Int) -> Any?,
        private val bookId: String?,
        private val statusCode: Int
    ) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            EventHelper.instance.post(
                EventHelper.instance.createEventBundle(
                    AppUrls.Instance.doctorStopBookEvent
                )
            )
            callback(bookId, statusCode)
        }

    }

    /**
     * This is a plain pass-through: it stores the callback, id and code given to showStatusDialog
     * and forwards them unchanged on click.
     */
    private class BookOverClickListener(
        private val callback: (String?, Int) -> Any?,
        private val bookId: String?,
        private val statusCode: Int

    ) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            callback(bookId, statusCode)
        }
    }

    /**
     * Same pass-through shape as BookOverClickListener, used for 110020.
     */
    private class BookTimeChangeClickListener(
        private val callback: (String?, Int) -> Any?,
        private val bookId: String?,
        private val statusCode: Int

    ) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            callback(bookId, statusCode)
        }
    }

    /**
     * Same pass-through shape, used for 110022.
     */
    private class BookDateChangeClickListener(
        private val callback: (String?, Int) -> Any?,
        private val bookId: String?,
        private val statusCode: Int

    ) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            callback(bookId, statusCode)
        }
    }

    /**
     * Works like StopBookClickListener, but the event it posts is doctorClinicChangeEvent.
     */
    private class DoctorClinicChangeClickListener(
        private val callback: (String?, Int) -> Any?,
        private val bookId: String?,
        private val statusCode: Int

    ) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            EventHelper.instance.post(
                EventHelper.instance.createEventBundle(
                    AppUrls.Instance.doctorClinicChangeEvent
                )
            )
            callback(bookId, statusCode)
        }
    }

    /**
     * Same pass-through shape, used for 110029.
     */
    private class BookFeeOverClickListener(
        private val callback: (String?, Int) -> Any?,
        private val bookId: String?,
        private val statusCode: Int

    ) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            callback(bookId, statusCode)
        }
    }
}

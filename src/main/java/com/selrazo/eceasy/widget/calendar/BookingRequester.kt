/*
 * Contract for sending a booking for a date and time, and for dropping any booking requests still
 * pending.
 */
package com.selrazo.eceasy.widget.calendar

import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback

/**
 * 提交预约单数据
 */
interface BookingRequester {
    fun submitBooking(date: String?, time: String?, consultationType: Int?, callback: ApiCallback<WrapModel<String?>>?)
    fun clearBookingRequests()
}

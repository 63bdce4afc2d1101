/*
 * Sends booking pre-checks through ApiService, using the doctor, clinic and fee held by
 * BaseCalendarConfig.
 */
package com.selrazo.eceasy.widget.calendar

import com.selrazo.eceasy.net.ApiService
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback

/**
 * 提交预约单数据
 */
internal class BookingRequestPresenter : BaseCalendarConfig(), BookingRequester {
    override fun clearBookingRequests() {
        dispose()
    }

    override fun submitBooking(date: String?, time: String?, consultationType: Int?, callback: ApiCallback<WrapModel<String?>>?) {
        // A null consultationType becomes 1. When compositeDisposable is null, the ApiService call
        // is never evaluated.
        compositeDisposable?.add(ApiService.preCheckOrder(getDoctorId(), getClinicId(), date, time, consultationType ?: 1, getReserveFee(), callback))
    }
}

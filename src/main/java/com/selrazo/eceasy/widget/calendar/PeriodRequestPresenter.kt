/*
 * Fetches bookable periods for one date through ApiService, using the doctor and clinic from
 * BaseCalendarConfig, and clears pending fetches with dispose.
 */
package com.selrazo.eceasy.widget.calendar

import com.selrazo.eceasy.model.ListBookPeriodModel
import com.selrazo.eceasy.net.ApiService
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback

/**
 * 时段数据
 */
internal class PeriodRequestPresenter : BaseCalendarConfig(), PeriodRequester {
    override fun queryPeriods(date: String?, callback: ApiCallback<WrapModel<ListBookPeriodModel>>?) {
        // Not started at all when compositeDisposable is null.
        compositeDisposable?.add(ApiService.fetchBookingPeriods(getDoctorId(), getClinicId(), date, callback))
    }

    override fun clearPeriodRequests() {
        dispose()
    }
}

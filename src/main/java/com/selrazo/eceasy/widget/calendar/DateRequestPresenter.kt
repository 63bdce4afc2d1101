/*
 * Fetches bookable days through ApiService for the doctor and clinic held by BaseCalendarConfig,
 * and clears pending fetches with dispose.
 */
package com.selrazo.eceasy.widget.calendar

import com.selrazo.eceasy.model.ListCalendarDateModel
import com.selrazo.eceasy.net.ApiService
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback

/**
 * 请求数据
 */
internal class DateRequestPresenter : BaseCalendarConfig(), DateRequester {
    override fun queryCalendarDates(callback: ApiCallback<WrapModel<ListCalendarDateModel?>>?) {
        // Not started at all when compositeDisposable is null.
        compositeDisposable?.add(ApiService.fetchBookableDays(getDoctorId(), getClinicId(), callback))
    }

    override fun clearDateRequests() {
        dispose()
    }
}

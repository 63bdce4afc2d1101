package com.selrazo.eceasy.widget.calendar

import com.selrazo.eceasy.model.ListBookPeriodModel
import com.selrazo.eceasy.model.ListCalendarDateModel
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback

/**
 * Forwards each query to its presenter and keeps their shared parameters in sync.
 */
internal class CalendarRequestFacade : PeriodRequester, BookingRequester, DateRequester {
    //预约单时间戳
    private var timestamp: Long? = null

    private var userId: Int? = null
    private var shopId: Int? = null
    //预约日期requester，预约时间requester
    private var datePresenter: DateRequestPresenter? = null
    private var periodPresenter: PeriodRequestPresenter? = null
    private var bookingPresenter: BookingRequestPresenter? = null

    /**
     * The timestamp is passed to every presenter as its booking id.
     */
    fun setTimestamp(timestamp: Long?): CalendarRequestFacade {
        this.timestamp = timestamp
        periodPresenter?.setBookingId(timestamp)
        bookingPresenter?.setBookingId(timestamp)
        datePresenter?.setBookingId(timestamp)
        return this
    }

    /**
     * The userId is passed to every presenter as its booking type.
     */
    fun setUserId(userId: Int?): CalendarRequestFacade {
        this.userId = userId
        periodPresenter?.setBookingType(userId)
        bookingPresenter?.setBookingType(userId)
        datePresenter?.setBookingType(userId)
        return this
    }

    /**
     * The shopId is passed to every presenter as its booking limit.
     */
    fun setShopId(shopId: Int?): CalendarRequestFacade {
        this.shopId = shopId
        periodPresenter?.setBookingLimit(shopId)
        bookingPresenter?.setBookingLimit(shopId)
        datePresenter?.setBookingLimit(shopId)
        return this
    }

    fun setDatePresenter(datePresenter: DateRequestPresenter?): CalendarRequestFacade {
        // Pushes the stored values, so setters and presenters may be set in any order.
        this.datePresenter = datePresenter
        datePresenter?.setBookingLimit(shopId)
        datePresenter?.setBookingType(userId)
        datePresenter?.setBookingId(timestamp)
        return this
    }


    fun setPeriodPresenter(periodPresenter: PeriodRequestPresenter?): CalendarRequestFacade {
        this.periodPresenter = periodPresenter
        periodPresenter?.setBookingLimit(shopId)
        periodPresenter?.setBookingType(userId)
        periodPresenter?.setBookingId(timestamp)
        return this
    }


    fun setBookingPresenter(bookingPresenter: BookingRequestPresenter?): CalendarRequestFacade {
        this.bookingPresenter = bookingPresenter
        bookingPresenter?.setBookingLimit(shopId)
        bookingPresenter?.setBookingType(userId)
        bookingPresenter?.setBookingId(timestamp)
        return this
    }

    override fun queryCalendarDates(callback: ApiCallback<WrapModel<ListCalendarDateModel?>>?) {
        // Does nothing, and the callback is never called, while no date presenter is set.
        datePresenter?.queryCalendarDates(callback)
    }

    override fun clearDateRequests() {
        datePresenter?.clearDateRequests()
    }

    override fun queryPeriods(date: String?, callback: ApiCallback<WrapModel<ListBookPeriodModel>>?) {
        // Does nothing while no period presenter is set.
        periodPresenter?.queryPeriods(date, callback)
    }

    override fun clearPeriodRequests() {
        periodPresenter?.clearPeriodRequests()
    }

    override fun submitBooking(date: String?, time: String?, personCount: Int?, callback: ApiCallback<WrapModel<String?>>?) {
        // Does nothing while no booking presenter is set.
        bookingPresenter?.submitBooking(date, time, personCount, callback)
    }

    override fun clearBookingRequests() {
        bookingPresenter?.clearBookingRequests()
    }
}

/*
 * Serves the date, period and booking requester contracts by delegating each call to its own
 * presenter. It stores the doctor id, clinic id and reserve fee so all three presenters share the
 * same values. Values and presenters can be set in either order: each value setter pushes to the
 * presenters already attached, and each presenter setter copies the stored values into the new
 * presenter. A call whose presenter is unset does nothing, and its callback is never invoked.
 */
package com.selrazo.eceasy.widget.calendar

import com.selrazo.eceasy.model.ListBookPeriodModel
import com.selrazo.eceasy.model.ListCalendarDateModel
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback

internal class CalendarRequestFacade : PeriodRequester, BookingRequester, DateRequester {
    //预约费用
    private var reserveFee: Long? = null

    private var clinicId: Int? = null
    private var doctorId: Int? = null
    //预约日期requester，预约时间requester
    private var datePresenter: DateRequestPresenter? = null
    private var periodPresenter: PeriodRequestPresenter? = null
    /**
     * No presenter is created here, so each one must be supplied through its setter before its
     * calls have any effect.
     */
    private var bookingPresenter: BookingRequestPresenter? = null

    /**
     * The reserve fee is passed to every presenter.
     */
    fun setReserveFee(reserveFee: Long?): CalendarRequestFacade {
        this.reserveFee = reserveFee
        periodPresenter?.setReserveFee(reserveFee)
        bookingPresenter?.setReserveFee(reserveFee)
        datePresenter?.setReserveFee(reserveFee)
        return this
    }

    /**
     * The clinic id is passed to every presenter.
     */
    fun setClinicId(clinicId: Int?): CalendarRequestFacade {
        this.clinicId = clinicId
        periodPresenter?.setClinicId(clinicId)
        bookingPresenter?.setClinicId(clinicId)
        datePresenter?.setClinicId(clinicId)
        return this
    }

    /**
     * The doctor id is passed to every presenter.
     */
    fun setDoctorId(doctorId: Int?): CalendarRequestFacade {
        this.doctorId = doctorId
        periodPresenter?.setDoctorId(doctorId)
        bookingPresenter?.setDoctorId(doctorId)
        datePresenter?.setDoctorId(doctorId)
        return this
    }

    /**
     * This replaces the previous presenter without calling its clear method. Passing null detaches
     * date requests entirely.
     */
    fun setDatePresenter(datePresenter: DateRequestPresenter?): CalendarRequestFacade {
        this.datePresenter = datePresenter
        datePresenter?.setDoctorId(doctorId)
        datePresenter?.setClinicId(clinicId)
        datePresenter?.setReserveFee(reserveFee)
        return this
    }


    fun setPeriodPresenter(periodPresenter: PeriodRequestPresenter?): CalendarRequestFacade {
        this.periodPresenter = periodPresenter
        periodPresenter?.setDoctorId(doctorId)
        periodPresenter?.setClinicId(clinicId)
        periodPresenter?.setReserveFee(reserveFee)
        return this
    }


    fun setBookingPresenter(bookingPresenter: BookingRequestPresenter?): CalendarRequestFacade {
        this.bookingPresenter = bookingPresenter
        bookingPresenter?.setDoctorId(doctorId)
        bookingPresenter?.setClinicId(clinicId)
        bookingPresenter?.setReserveFee(reserveFee)
        return this
    }

    override fun queryCalendarDates(callback: ApiCallback<WrapModel<ListCalendarDateModel?>>?) {
        datePresenter?.queryCalendarDates(callback)
    }

    override fun clearDateRequests() {
        datePresenter?.clearDateRequests()
    }

    override fun queryPeriods(date: String?, callback: ApiCallback<WrapModel<ListBookPeriodModel>>?) {
        periodPresenter?.queryPeriods(date, callback)
    }

    override fun clearPeriodRequests() {
        periodPresenter?.clearPeriodRequests()
    }

    /**
     * consultationType is passed through unchanged; the null-to-1 default is applied in
     * BookingRequestPresenter.
     */
    override fun submitBooking(date: String?, time: String?, consultationType: Int?, callback: ApiCallback<WrapModel<String?>>?) {
        bookingPresenter?.submitBooking(date, time, consultationType, callback)
    }

    /**
     * Each clear method reaches only its own presenter, so dropping all pending work takes all
     * three clear calls.
     */
    override fun clearBookingRequests() {
        bookingPresenter?.clearBookingRequests()
    }
}

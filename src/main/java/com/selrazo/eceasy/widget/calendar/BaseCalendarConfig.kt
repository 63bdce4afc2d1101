package com.selrazo.eceasy.widget.calendar

//父类对象
abstract class BaseCalendarConfig {
	//所有事件仓库
	private var disposables: io.reactivex.rxjava3.disposables.CompositeDisposable? = null

	//获取容器，没有则创建
	protected val compositeDisposable: io.reactivex.rxjava3.disposables.CompositeDisposable
		get() = if (disposables != null) {
			// The container is created on first access and reused until dispose.
			disposables!!
		} else {
			io.reactivex.rxjava3.disposables.CompositeDisposable().also { disposables = it }
		}

	//释放事件
	protected fun dispose() {
		if (null != disposables) {
			disposables?.dispose()
		}
		if (null != disposables) {
			disposables?.clear()
		}
		// Nulling the field makes the next compositeDisposable access create a fresh container, so the
		// config stays usable after dispose.
		disposables = null
	}

	//诊所id
	private var clinicId: Int? = null
	protected fun getClinicId(): Int? = this.clinicId

	//医生id
	private var doctorId: Int? = null
	protected fun getDoctorId(): Int? = this.doctorId

	//预约费用
	private var reserveFee: Long? = null
	protected fun getReserveFee(): Long? = this.reserveFee

	//设置诊所id
	fun setClinicId(clinicId: Int?): BaseCalendarConfig {
		// Returns this for chaining. The return type is the base class, so chained calls reach
		// only base members.
		this.clinicId = clinicId
		return this
	}

	//设置医生id
	fun setDoctorId(doctorId: Int?): BaseCalendarConfig {
		this.doctorId = doctorId
		return this
	}

	//设置预约费用
	fun setReserveFee(reserveFee: Long?): BaseCalendarConfig {
		this.reserveFee = reserveFee
		return this
	}
}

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

	//类型
	private var bookingType: Int? = null
	protected fun getBookingType(): Int? = this.bookingType

	//次数
	private var bookingLimit: Int? = null
	protected fun getBookingLimit(): Int? = this.bookingLimit

	//ID
	private var bookingId: Long? = null
	protected fun getBookingId(): Long? = this.bookingId

	//设置类型
	fun setBookingType(bookingType: Int?): BaseCalendarConfig {
		// Returns this for chaining. The return type is the base class, so chained calls reach
		// only base members.
		this.bookingType = bookingType
		return this
	}

	//设置次数
	fun setBookingLimit(limit: Int?): BaseCalendarConfig {
		this.bookingLimit = limit
		return this
	}

	//设置ID
	fun setBookingId(id: Long?): BaseCalendarConfig {
		this.bookingId = id
		return this
	}
}

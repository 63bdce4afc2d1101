/*
 * Shows a doctor's clinics in a list and drives appointment booking from it. initData reads the
 * clinic list and doctor id saved by newInstance, then loadData builds one CalendarRequestFacade,
 * the calendar dialog and the adapter callbacks. Picking a clinic copies its fields into the
 * BookSubmitModel held by DoctorDetailActivity and into the facade, then reopens the calendar.
 * Picking a slot opens SubmitBookInfoActivity. A login started here is turned into a single
 * calendar refresh in onResume, gated by the isResume flag the host sets. Order data from
 * SubmitBookViewModel updates the reserve fee and posts a price-change event.
 */
package com.selrazo.eceasy.ui.doctordetail

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.base.BaseVmFragment
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.config.LoginHelper
import com.selrazo.eceasy.dialog.CalendarDialog
import com.selrazo.eceasy.dialog.DialogFactory
import com.selrazo.eceasy.dialog.InsuranceTypeDialog
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.model.BookPeriodModel
import com.selrazo.eceasy.model.BookSubmitModel
import com.selrazo.eceasy.model.DoctorClinicInfoItemModel
import com.selrazo.eceasy.model.DoctorIndexDataModel
import com.selrazo.eceasy.model.InsuranceItemModel
import com.selrazo.eceasy.model.SubmitOrderDataModel
import com.selrazo.eceasy.ui.book.SubmitBookInfoActivity
import com.selrazo.eceasy.ui.book.SubmitBookViewModel
import com.selrazo.eceasy.ui.map.LookClinicMapActivity
import com.selrazo.eceasy.widget.calendar.BookingRequestPresenter
import com.selrazo.eceasy.widget.calendar.CalendarDateUtils
import com.selrazo.eceasy.widget.calendar.CalendarRequestFacade
import com.selrazo.eceasy.widget.calendar.DateAttrs
import com.selrazo.eceasy.widget.calendar.DateRequestPresenter
import com.selrazo.eceasy.widget.calendar.EventCallback
import com.selrazo.eceasy.widget.calendar.PeriodClickListener
import com.selrazo.eceasy.widget.calendar.PeriodRequestPresenter
import com.library.base.app.EventHelper
import com.library.base.utils.Navigator
import com.library.base.utils.ScreenUtils
import com.library.base.utils.ToastUtils
import kotlinx.android.synthetic.main.fragment_doctor_clinic_item.*
import org.greenrobot.eventbus.Subscribe

/**
 * Of the DoctorDetailView callbacks, only showInsurance does any work here; the others have empty
 * bodies.
 */
class DoctorClinicItemFragment : BaseVmFragment<DoctorDetailPresenter>(), DoctorDetailView {

    /**
     * 诊所列表
     */
    private var clinicList: List<DoctorClinicInfoItemModel>? = null

    /**
     * 诊所列表适配器
     */
    lateinit var clinicAdapter: DoctorClinicAdapter

    /**
     * 预约日期对话框
     */
    private var calendarDialog: CalendarDialog? = null

    /**
     * 预约所有数据实体模型类
     */
    private var submitModel: BookSubmitModel? = null

    /**
     * 保险类型对话框
     */
    lateinit var insuranceTypeDialog: InsuranceTypeDialog

    /**
     * 是否可以刷新预约日期（当登陆成功之后）
     */
    private var isCanRefresh: Boolean = false

    /**
     * 是否能够刷新数据（当登陆成功的时候，只有当当前页面处于可见状态的时候才能够进行刷新）
     */
    private var isResume: Boolean = false

    /**
     * 医生id
     */
    private var doctorId = 0

    /**
     * 获取预约view model
     */
    private val submitViewModel: SubmitBookViewModel by viewModels()

    companion object FACTORY {
        // The list is wrapped in an ArrayList because putParcelableArrayList takes that type. A
        // null list is stored as null, so clinicList is also null and the adapter receives null.
        // The keys "dataList" and "doctorId" must match the ones read in initData.
        fun newInstance(array: List<DoctorClinicInfoItemModel>?, doctorId: Int): DoctorClinicItemFragment {
            val bundle = Bundle()
            bundle.putParcelableArrayList("dataList", array?.let { ArrayList(it) })
            bundle.putInt("doctorId", doctorId)

            val fragment = DoctorClinicItemFragment()
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun initData() {
        // Registration here is paired with unregister in onDetach, so login and logout events
        // reach onEventMainThread only while the fragment is attached.
        EventHelper.instance.register(this)

        //获取诊所列表
        clinicList = arguments?.getParcelableArrayList("dataList")

        //获取医生的id
        doctorId = arguments?.getInt("doctorId") ?: 0
    }

    /**
     * Relies on initData having run first, because it reads doctorId and clinicList. The facade is
     * built once, and showTabIndex later mutates that same instance, so a clinic switch changes
     * what the dialog's loaders request.
     */
    override fun loadData() {

        //创建日历请求参数
        val facade = CalendarRequestFacade()
        //设置医生id
        facade.setDoctorId(getSubmitModel()?.doctorId)
        //设置诊所id
        facade.setClinicId(getSubmitModel()?.clinicId)
        //设置预约费用
        facade.setReserveFee(getSubmitModel()?.reserve_fee)
        facade.setPeriodPresenter(PeriodRequestPresenter())
        facade.setBookingPresenter(BookingRequestPresenter())
        facade.setDatePresenter(DateRequestPresenter())

        // If the fragment has no activity, calendarDialog stays null and every later
        // calendarDialog?. call does nothing.
        activity?.apply {
            val calendar = DialogFactory.createCalendarDialog(this)

            // The one facade serves as period loader, order checker and data loader, so all three
            // see the same doctor, clinic and fee.
            calendar.setBookPeriodLoader(facade)

            calendar.setOrderChecker(facade)

            //日历事件回调
            calendar.setErrorListener(object : EventCallback {
                override fun onEvent(event: String?, data: Int, obj: Any?) {

                    // The loading indicator is hidden for every code before branching, so codes
                    // not listed below do only this.
                    dismissLoadingIfVisible()

                    // Codes 110015, 110019, 110023 and 110029 close the dialog, and 110016 and
                    // 110020 reload periods. 110022 reopens the calendar at its current selection,
                    // and 110024 shows a toast and requests order page data.
                    when (data) {

                        110015 -> {
                            calendarDialog?.dismiss()
                        }

                        110016 -> {
                            calendarDialog?.loadBookPeriods()
                        }

                        110019 -> {
                            calendarDialog?.dismiss()
                        }

                        110020 -> {
                            calendarDialog?.loadBookPeriods()
                        }

                        110022 -> {
                            //更改选择日期
                            val dateAttrs = calendarDialog?.getCalendarController()?.dataConfig?.selectedDate
                            val previewDate = CalendarDateUtils.instance.formatDate(dateAttrs)
                            val previewSlot = calendarDialog?.getCalendarController()?.prepareSlot

                            updateCalendarSelection(previewDate, previewSlot)
                        }

                        110023 -> {
                            calendarDialog?.dismiss()
                        }

                        110024 -> {
                            ToastUtils.showToastMessage(commonActivity.getString(R.string.hint_login_success))

                            // The result arrives through the orderDataLiveData observer registered
                            // below, which updates the fee.
                            submitViewModel.loadOrderConfirmPageData(getSubmitModel())
                        }

                        110029 -> {
                            calendarDialog?.dismiss()
                        }
                    }
                }
            })

            calendar.setDataLoader(facade)

            //时间的选择监听事件
            calendar.setSlotListener(object : PeriodClickListener {
                // If there is no submit model, the dialog still closes but nothing opens. A null
                // slot leaves prepareSlot null and hour set to 0.
                override fun onPeriodClick(view: View?, prepareDate: DateAttrs?, prepareSlot: BookPeriodModel?) {

                    //隐藏日期选择对话框
                    calendarDialog?.dismiss()

                    val model = getSubmitModel()
                    if (model != null) {

                        //预约时间
                        model.prepareDate = CalendarDateUtils.instance.formatDate(prepareDate)
                        model.prepareSlot = prepareSlot?.prepare_slot
                        model.hour = prepareSlot?.beginHour ?: 0

                        //跳转到确认订单页面
                        SubmitBookInfoActivity.start(commonActivity, model)
                    }
                }
            })

            //设置对话框的点击，点击时不做任何处理
            calendar.setClickListener(View.OnClickListener { })

            calendarDialog = calendar
        }

        //监听订单数据，更新预约费用
        submitViewModel.orderDataLiveData.observe(this, Observer<SubmitOrderDataModel> {
            val model = getSubmitModel()
            if (model != null) {
                model.reserve_fee = it.clinics_info.reserve_fee
                model.setShow_tip_checkbox(it.isShow_tip_checkbox)
            }

            EventHelper.instance.post(EventHelper.instance.createEventBundle(AppUrls.Instance.doctorClinicPriceChangeEvent))
        })

        val layoutManager = LinearLayoutManager(commonActivity)
        recycler_view.layoutManager = layoutManager

        //设置边距
        recycler_view.addItemDecoration(SpacingItemDecoration(layoutManager))

        //初始化适配器
        clinicAdapter = DoctorClinicAdapter(commonActivity, doctorId)
        recycler_view.adapter = clinicAdapter

        //列表项点击回调
        clinicAdapter.listener = (object : DoctorDetailCallback {
            // showTitle dials the given phone number, and showSubtitle asks the presenter for
            // insurance for a clinic id. A null id is ignored, and the answer comes back in
            // showInsurance.
            override fun showTitle(clinicPhone: String) {
                Navigator.instance.dial(commonActivity, clinicPhone)
            }

            override fun showSubtitle(id: String?) {
                id?.let { presenter?.loadInsurance(it) }
            }

            override fun showMapLocation(clinicName: String, address: String, latitude: Double, longitude: Double) {
                LookClinicMapActivity.start(commonActivity, clinicName, address, latitude, longitude)
            }

            // An index outside the clinic list is ignored, so the model, the facade and the
            // calendar stay unchanged.
            override fun showTabIndex(index: Int) {

                val list = getClinicList()
                if (list != null && list.size > index) {
                    val item = list[index]

                    getSubmitModel()?.apply {
                        clinicId = item.clinic_id?.toInt() ?: 0
                        clinicName = item.clinic_name
                        clinicAddress = item.address
                        lat = item.lat
                        lon = item.lon
                        reserve_fee = item.reserve_fee
                        is_open_pay = item.is_open_pay
                    }

                    //设置clinic
                    facade.setClinicId(item.clinic_id?.toInt())

                    //设置预约费用
                    facade.setReserveFee(item.reserve_fee)

                    //设置显示时间
                    calendarDialog?.getCalendarController()?.setSelectedTime(item.clinic_name)
                    val date = CalendarDateUtils.instance.formatDate(calendarDialog?.getCalendarController()?.dataConfig?.selectedDate)
                    val slot = calendarDialog?.getCalendarController()?.prepareSlot

                    val loginBundle = Bundle()
                    loginBundle.putString("from_page", "doctor_clinic_item")
                    // The "doctor_clinic_item" tag is checked in onEventMainThread. When the user
                    // is not logged in, the calendar is not shown now, and it may open later in
                    // onResume once the login succeeds.
                    val logined: Boolean = LoginHelper.requireLogin(commonActivity, loginBundle)

                    //已登陆，刷新时间和时间段
                    if (logined) {
                        updateCalendarSelection(date, slot)
                    }
                }
            }
        })

        // Items are appended after the listener is set, so callbacks from the first rows already
        // reach it.
        clinicAdapter.appendItems(clinicList)

        // showInsurance uses this lateinit dialog, so it must be created before insurance results
        // arrive.
        insuranceTypeDialog = InsuranceTypeDialog(commonActivity)
    }

    /**
     * 获取保险类型成功
     * @param data 列表
     */
    override fun showInsurance(data: List<InsuranceItemModel>?) {
        // Null data does nothing, and an empty list shows a hint toast instead of the dialog.
        if (data != null) {
            if (data.isNotEmpty()) {
                insuranceTypeDialog.showInsurances(data)
            } else {
                ToastUtils.showToastMessage(getString(R.string.hint_empty_insurance))
            }
        }
    }

    /**
     * 关注医生失败或者成功
     * @param isFollow 是否关注成功
     */
    override fun showFollowState(isFollow: Boolean) {
    }

    override fun showLoading(msg: String?, isShow: Boolean) {

    }

    override fun onDetach() {
        super.onDetach()
        EventHelper.instance.unregister(this)
    }

    /**
     * 获取事件消息
     * @param event 事件实体类
     */
    @Subscribe
    fun onEventMainThread(event: Bundle?) {

        event?.apply {
            val type: String? = event.getString(EventHelper.eventTypeKey)

            when (type) {
                AppUrls.Instance.loginSuccessEvent -> {
                    val params = event.getString("from_page")

                    //从当前页面发起的登陆，页面可见时才允许刷新
                    if (params == "doctor_clinic_item") {
                        // This copies the current isResume value. For example, a login started
                        // here while the host has set isResume to true sets isCanRefresh to true,
                        // and the next onResume refreshes once. If isResume is false, the flag
                        // becomes false and no refresh happens.
                        isCanRefresh = isResume
                    }
                }
                AppUrls.Instance.logoutSuccessEvent -> {
                    //接收退出成功信息
                    calendarDialog?.dismiss()
                }
            }
        }
    }

    /**
     * 分享医生成功
     * @param link 分享链接
     */
    override fun showShareLink(link: String?) {

    }

    override fun updateFollowButton(isFollow: Boolean) {
    }

    /**
     * 显示医生文章列表
     * @param data 集合
     */
    override fun showArticles(data: List<ArticleListItemModel>?) {

    }

    /**
     * 显示医生详情
     * @param model 实体模型类
     */
    override fun showDoctorIndex(model: DoctorIndexDataModel?) {

    }

    /**
     * 显示医生不存在
     */
    override fun showDoctorNotFound() {

    }

    override fun onResume() {
        super.onResume()

        //如果已登陆，那么就启动刷新
        if (isCanRefresh) {
            // The flag is cleared before showing the calendar, so each qualifying login causes at
            // most one refresh.
            isCanRefresh = false

            val dateAttrs = calendarDialog?.getCalendarController()?.dataConfig?.selectedDate
            val previewDate = CalendarDateUtils.instance.formatDate(dateAttrs)
            val previewSlot = calendarDialog?.getCalendarController()?.prepareSlot
            updateCalendarSelection(previewDate, previewSlot)
        }
    }

    fun getClinicList(): List<DoctorClinicInfoItemModel>? {
        return clinicList
    }

    /**
     * The model is fetched again from the host on every call. When the host is not
     * DoctorDetailActivity, the last cached value is returned, which is null if none was ever
     * fetched.
     */
    fun getSubmitModel(): BookSubmitModel? {
        if (activity is DoctorDetailActivity) {
            submitModel = (activity as DoctorDetailActivity).getBookSubmitModel()
        }
        return submitModel
    }

    /**
     * This is set from outside and is read only when a login-success event from this page arrives.
     */
    fun setResumeFlag(isResume: Boolean) {
        this.isResume = isResume
    }

    /**
     * The calendar is shown only inside DoctorDetailActivity, and only when that activity's user
     * scheme dialog is absent or hidden. Otherwise the call does nothing.
     */
    fun updateCalendarSelection(previewDate: String?, previewSlot: String?) {

        if (activity is DoctorDetailActivity) {
            val doctorDetailActivity = activity as DoctorDetailActivity
            val dialog = doctorDetailActivity.getUserSchemeDialog()

            if (dialog == null || !dialog.isShowing) {
                calendarDialog?.showForDate(previewDate, previewSlot)
            }
        }
    }

    /**
     * 每个item底部留出间距，第一个item顶部也留出间距
     */
    private class SpacingItemDecoration(private val layoutManager: LinearLayoutManager) : RecyclerView.ItemDecoration() {

        /**
         * 12dp is converted to pixels once, when the decoration is created.
         */
        private val space = ScreenUtils.dpToPx(12f)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

            super.getItemOffsets(outRect, view, parent, state)
            // The first item gets both top and bottom spacing, and later items get bottom spacing
            // only, so the gap between rows is one space and not two.
            if (layoutManager.getPosition(view) == 0) {
                outRect.top = space
            }
            outRect.bottom = space
        }
    }

    /**
     * Must be the layout that holds recycler_view, which loadData reads through the synthetic view
     * import.
     */
    override fun getLayoutId(): Int = R.layout.fragment_doctor_clinic_item

    override fun initViews(savedInstanceState: Bundle?) {

    }
}

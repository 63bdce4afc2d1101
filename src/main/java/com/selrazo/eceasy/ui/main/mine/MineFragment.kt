/*
 * Drives an account screen: a login prompt or the user's avatar and name, a daily sign-in control,
 * a member grade badge, fixed menu entries and a server-supplied item list. When the fragment
 * becomes visible on tab 4 of MainActivity, refreshLoginState and the presenter start loading, and
 * the presenter answers through the MineView callbacks below, which bind views. Login and logout
 * events from the event bus re-run refreshLoginState. showMemberInfo stores the grade title and
 * text that vipClickListener later shows in a dialog, which is created once and reused. Event bus
 * registration in initData is paired with unregistration in onDetach.
 */
package com.selrazo.eceasy.ui.main.mine

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseVmFragment
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.config.LoginHelper
import com.selrazo.eceasy.dialog.DialogFactory
import com.selrazo.eceasy.model.MemberInfoModel
import com.selrazo.eceasy.model.MineItemModel
import com.selrazo.eceasy.model.SignInInfoModel
import com.selrazo.eceasy.model.SignInListModel
import com.selrazo.eceasy.model.UserInfoBean
import com.selrazo.eceasy.ui.about.AboutUsActivity
import com.selrazo.eceasy.ui.book.MyBookOrderActivity
import com.selrazo.eceasy.ui.collection.MyCollectionActivity
import com.selrazo.eceasy.ui.feedback.FeedbackActivity
import com.selrazo.eceasy.ui.main.MainActivity
import com.selrazo.eceasy.ui.message.MyMessageActivity
import com.selrazo.eceasy.ui.setting.SettingActivity
import com.selrazo.eceasy.ui.shop.CollectShopActivity
import com.selrazo.eceasy.ui.user.UserEditInfoActivity
import com.selrazo.eceasy.ui.web.WebActivity
import com.selrazo.eceasy.util.AccountStore
import com.selrazo.eceasy.widget.MineItemView
import com.library.base.app.EventHelper
import com.library.base.dialog.MessageDialog
import com.library.base.utils.DateFormatUtils
import com.library.base.utils.Navigator
import com.library.base.utils.ScreenUtils
import com.library.base.utils.ToastUtils
import com.library.base.utils.click.ClickDebouncer
import com.library.base.utils.imagedisplay.ImageLoader
import com.library.base.widget.CircleImageView
import org.greenrobot.eventbus.Subscribe

class MineFragment : BaseVmFragment<MinePresenter>(), MineView {

    companion object {
        fun create(): MineFragment {
            return MineFragment()
        }
    }

    /**
     * Reads vipDesc and vipTitle when clicked, not when created, so it shows whatever
     * showMemberInfo stored last; it does nothing until a non-empty description exists, and it
     * skips show() while the dialog is already open so repeated taps don't stack it.
     */
    private val vipClickListener = View.OnClickListener {
        if (!vipDesc.isNullOrEmpty()) {
            if (dialog == null) {
                dialog = DialogFactory.createNoticeDialogWithDefaults(getCommonActivity())
            }
            if (dialog?.isShowing != true) {
                dialog?.apply {
                    setTitleText(vipTitle)
                    setContentText(vipDesc)
                    show()
                }
            }
        }
    }
    private var vipDesc: String? = null

    private var vipTitle: String? = null

    private var dialog: MessageDialog? = null
    /**
     * Page-enter tracking is fired by hand from onVisible, only when the tab check passes.
     */
    override fun isManualTracking(): Boolean = true

    /**
     * If the user is logged in but the stored token is empty, only the user info is fetched;
     * onUserInfoLoaded then binds the name and avatar but does not load member or sign-in data. A
     * stored token binds the cached user and fetches member and sign-in status. Logged out, every
     * user-specific view is hidden.
     */
    private fun refreshLoginState() {
        if (LoginHelper.isLoggedIn()) {
            view?.findViewById<TextView>(R.id.tv_login)?.visibility = View.GONE
            val userInfoBean = AccountStore.getUserInfo()
            if (userInfoBean.accessToken.isNullOrEmpty()) {
                presenter?.loadUserInfo()
            } else {
                bindUserInfo(userInfoBean)
                presenter?.loadMemberInfo()
                presenter?.loadSignInInfo()
                view?.findViewById<TextView>(R.id.tv_user_info)?.visibility = View.VISIBLE
            }
        } else {
            view?.findViewById<TextView>(R.id.tv_login)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_sign_in)?.visibility = View.GONE
            view?.findViewById<CircleImageView>(R.id.img_portrait)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.txt_user_name)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tv_grade)?.visibility = View.GONE
            view?.findViewById<ImageView>(R.id.iv_grade)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tv_user_info)?.visibility = View.GONE
        }

    }

    /**
     * Asks for sign-in records from the first to the last day of the current month, with all three
     * values in yyyyMMdd form.
     */
    private fun requestSignInList() {
        val today = DateFormatUtils.formatNow("yyyyMMdd")
        val startTime = DateFormatUtils.getMonthStart(today, "yyyyMMdd")
        val endTime = DateFormatUtils.getMonthEnd(today, "yyyyMMdd")
        presenter?.loadSignInList(startTime, endTime)
    }

    /**
     * Styles the sign-in control in one of two states. Already signed: the day count in the
     * remarks colour, no side padding and no background, and a tap opens the monthly list. Not
     * signed: a primary-coloured label with 8dp side padding on the button background, and a tap
     * asks the presenter for the switch status.
     */
    private fun bindSignInInfo(signInInfoModel: SignInInfoModel) {
        view?.findViewById<TextView>(R.id.tv_sign_in)?.visibility = View.VISIBLE
        val paddingVertical = ScreenUtils.dpToPx(2f)
        val paddingHorizontal = ScreenUtils.dpToPx(8f)
        if (signInInfoModel.isSign) {
            requireView().findViewById<TextView>(R.id.tv_sign_in).text =
                getCommonActivity().resources.getString(
                    R.string.text_sign_in_days, signInInfoModel.signInDays
                )
            requireView().findViewById<TextView>(R.id.tv_sign_in)
                .setPadding(
                    0,
                    paddingVertical,
                    0,
                    paddingVertical
                )
            requireView().findViewById<TextView>(R.id.tv_sign_in).setTextColor(
                ContextCompat.getColor(
                    getCommonActivity(),
                    R.color.colorRemarks
                )
            )
            val drawable = ContextCompat.getDrawable(getCommonActivity(), R.drawable.icon_qiandao)
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size.
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            requireView().findViewById<TextView>(R.id.tv_sign_in)
                .setCompoundDrawables(drawable, null, null, null)
            requireView().findViewById<TextView>(R.id.tv_sign_in).background = null
            ClickDebouncer.setDebouncedClickListener(requireView().findViewById<TextView>(R.id.tv_sign_in)) {
                requestSignInList()
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_sign_in).text =
                getCommonActivity().resources.getString(R.string.text_sign_in)
            requireView().findViewById<TextView>(R.id.tv_sign_in)
                .setPadding(
                    paddingHorizontal,
                    paddingVertical,
                    paddingHorizontal,
                    paddingVertical
                )
            requireView().findViewById<TextView>(R.id.tv_sign_in).setTextColor(
                ContextCompat.getColor(
                    getCommonActivity(),
                    R.color.colorPrimary
                )
            )
            val drawable =
                ContextCompat.getDrawable(getCommonActivity(), R.drawable.icon_qiandaozhong)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            requireView().findViewById<TextView>(R.id.tv_sign_in)
                .setCompoundDrawables(drawable, null, null, null)
            requireView().findViewById<TextView>(R.id.tv_sign_in).background =
                ContextCompat.getDrawable(getCommonActivity(), R.drawable.bg_login_button)
            // Also re-registered by each bind, so the listener always matches the current state.
            ClickDebouncer.setDebouncedClickListener(requireView().findViewById<TextView>(R.id.tv_sign_in)) {
                presenter?.loadSwitchStatus()
            }
        }
    }

    private fun bindUserInfo(bean: UserInfoBean) {
        view?.findViewById<CircleImageView>(R.id.img_portrait)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.txt_user_name)?.visibility = View.VISIBLE
        ImageLoader.loadUserAvatar(
            bean.userAvatar,
            view?.findViewById<CircleImageView>(R.id.img_portrait)
        )
        view?.findViewById<TextView>(R.id.txt_user_name)?.text = bean.userName
    }

    override fun getAnalyticsPage(): TrackParams {
        return TrackParams(AnalyticsScreen.profile)
    }

    /**
     * One click handler per server item. need_login equal to 1 makes the web page require login;
     * any other value opens it without that requirement.
     */
    private class MineItemClickListener(
        private val model: MineItemModel,
        private val fragment: MineFragment,
        private val list: List<MineItemModel>
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            WebActivity.open(
                fragment.getCommonActivity(),
                model.url,
                model.title,
                showLocalTitleStr = true,
                requireLogin = model.need_login == 1
            )
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        EventHelper.register(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    /**
     * Only attaches click handlers; the data itself loads in onVisible. Entries wrapped by
     * ClickDebouncer ignore rapid repeat taps, and the plain ones don't.
     */
    override fun loadData() {
        requireView().findViewById<TextView>(R.id.tv_login).setOnClickListener {
            LoginHelper.goToLogin(getCommonActivity())
            AnalyticsTracker.trackSignUpClick()
        }
        requireView().findViewById<TextView>(R.id.tv_user_info).setOnClickListener {
            UserEditInfoActivity.start(getCommonActivity())
        }
        requireView().findViewById<MineItemView>(R.id.tv_my_book).setOnClickListener {
            MyBookOrderActivity.start(getCommonActivity())
        }
        requireView().findViewById<MineItemView>(R.id.tv_my_collection).setOnClickListener {
            MyCollectionActivity.start(getCommonActivity())
        }
        requireView().findViewById<MineItemView>(R.id.tv_my_message).setOnClickListener {
            MyMessageActivity.start(getCommonActivity())
        }
        requireView().findViewById<MineItemView>(R.id.tv_setting).setOnClickListener {
            SettingActivity.start(getCommonActivity())
        }
        ClickDebouncer.setDebouncedClickListener(requireView().findViewById<MineItemView>(R.id.tv_contact_us)) {
            FeedbackActivity.start(getCommonActivity())
        }
        ClickDebouncer.setDebouncedClickListener(requireView().findViewById<MineItemView>(R.id.tv_contact_service)) {
            // The merchant's service phone takes priority: an empty or missing number falls back
            // to opening an email to the merchant's service address.
            val phone = AccountStore.getMerchantString("service_phone")
            if (phone.isNullOrEmpty()) Navigator.sendEmail(getCommonActivity(), AccountStore.getMerchantString("service_email"))
            else Navigator.dial(getCommonActivity(), phone)
        }
        ClickDebouncer.setDebouncedClickListener(requireView().findViewById<MineItemView>(R.id.tv_about_selrazo)) {
            AboutUsActivity.start(getCommonActivity())
        }
        ClickDebouncer.setDebouncedClickListener(requireView().findViewById<MineItemView>(R.id.tv_collection_shop)) {
            CollectShopActivity.launcher.start(getCommonActivity())
        }
        requireView().findViewById<ImageView>(R.id.iv_grade).setOnClickListener(vipClickListener)
        requireView().findViewById<TextView>(R.id.tv_grade).setOnClickListener(vipClickListener)
    }

    /**
     * Only a member type of 1 shows the grade badge. The title and description are stored whatever
     * the type, and a null model hides the badge but keeps the previously stored texts.
     */
    override fun showMemberInfo(memberInfoModel: MemberInfoModel?) {
        memberInfoModel?.let {
            if (it.type == 1) {
                view?.findViewById<TextView>(R.id.tv_grade)?.visibility = View.VISIBLE
                view?.findViewById<ImageView>(R.id.iv_grade)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<TextView>(R.id.tv_grade)?.visibility = View.GONE
                view?.findViewById<ImageView>(R.id.iv_grade)?.visibility = View.GONE
            }
            vipDesc = it.vip_desc
            vipTitle = it.vip_title
            requireView().findViewById<TextView>(R.id.tv_grade).text = it.vip_title
        } ?: kotlin.run {
            view?.findViewById<TextView>(R.id.tv_grade)?.visibility = View.GONE
            view?.findViewById<ImageView>(R.id.iv_grade)?.visibility = View.GONE
        }
    }

    override fun onUserInfoLoaded(userInfoBean: UserInfoBean) {
        bindUserInfo(userInfoBean)
    }

    /**
     * Any non-null result, true or false, shows the toast and reloads the sign-in status so the
     * control changes state.
     */
    override fun onSignInSuccess(result: Boolean?) {
        result?.let {
            ToastUtils.showToastMessage(getCommonActivity().getString(R.string.sign_toast_empty))
            presenter?.loadSignInInfo()
        }
    }

    /**
     * A new dialog is built on every call, so the isShowing check guards only that fresh instance.
     */
    override fun showSignInDialog(signInList: SignInListModel?) {
        signInList?.let {
            val dialog = DialogFactory.createSignInDialog(getCommonActivity(), it)
            if (!dialog.isShowing) {
                dialog.show()
            }
        }
    }

    /**
     * Clears the list, then adds one MineItemView per element. Before each add, the child count
     * equals the element's index: on the third element two views exist, so idx is 2 and list[2] is
     * bound.
     */
    override fun showMineItems(list: List<MineItemModel>?) {
        view?.findViewById<LinearLayout>(R.id.ll_content)?.let { layout ->
            layout.removeAllViews()
            list?.forEach {
                val idx = requireView().findViewById<LinearLayout>(R.id.ll_content).childCount
                val itemView = MineItemView(getCommonActivity())
                requireView().findViewById<LinearLayout>(R.id.ll_content).addView(itemView)
                val model: MineItemModel = list[idx]
                itemView.setData(model.icon, model.title)
                itemView.setOnClickListener(MineItemClickListener(model, this, list))
            }
        }
    }

    override fun showSignInInfo(signInInfoModel: SignInInfoModel?) {
        signInInfoModel?.let { bindSignInInfo(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        EventHelper.unregister(this)
    }

    /**
     * Events arrive as Bundles whose event type string sits under EventHelper.eventTypeKey. Login
     * and logout both re-run refreshLoginState, and only login is also reported to analytics.
     */
    @Subscribe
    fun onEventMainThread(bundle: Bundle?) {
        if (bundle == null) return
        val event = bundle.getString(EventHelper.eventTypeKey)
        if (event == AppUrls.loginSuccessEvent) {
            refreshLoginState()
            AnalyticsTracker.trackLoginComplete()
        } else if (event == AppUrls.logoutSuccessEvent) {
            refreshLoginState()
        }
    }
    /**
     * The visibility callback can fire while another tab is in front, so loading and tracking run
     * only when MainActivity's currentTab is 4.
     */
    override fun onVisible() {
        super.onVisible()
        if ((activity as MainActivity).currentTab == 4) {
            trackPageEnter()
            refreshLoginState()
            presenter?.loadMineData()
        }

    }
}

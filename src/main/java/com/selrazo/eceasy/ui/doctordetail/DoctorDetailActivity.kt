/*
 * Shows one doctor's detail page, identified by a dataCode passed at launch. The presenter is
 * asked for index data and a share link, and its callbacks fill the header, fee, phone list and a
 * tab strip. The tab strip is a horizontal RecyclerView whose beans line up by index with the
 * fragments list, so clicking tab i shows fragments[i]. An AppBarLayout offset listener switches
 * the toolbar between a transparent style with white icons and a solid style with black icons,
 * tracked in isCollapsed and isAtTop, and the favorite icon depends on both isFavorite and
 * isAtTop. Events posted through EventHelper reload the data, resume a follow that waited on
 * login, or close the page.
 */
package com.selrazo.eceasy.ui.doctordetail

import android.animation.ArgbEvaluator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsButtonType
import com.selrazo.eceasy.analytics.AnalyticsItemType
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseActivity
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.config.LoginHelper
import com.selrazo.eceasy.config.SkeletonFactory
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.model.BookSubmitModel
import com.selrazo.eceasy.model.DoctorDetailTabBean
import com.selrazo.eceasy.model.DoctorIndexDataModel
import com.selrazo.eceasy.model.InsuranceItemModel
import com.selrazo.eceasy.ui.feedback.FeedbackActivity
import com.selrazo.eceasy.ui.main.MainActivity
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.appbar.AppBarLayout
import com.library.base.app.EventHelper
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.base.CommonActivity
import com.library.base.utils.Navigator
import com.library.base.utils.ScreenUtils
import com.library.base.utils.ShareHelper
import com.library.base.utils.formatTwoDecimals
import com.library.base.utils.imagedisplay.ImageLoader
import com.library.base.utils.spans.TextViewFormatter
import com.library.base.widget.ToolBarTitle
import kotlin.math.abs

class DoctorDetailActivity : BaseActivity<DoctorDetailPresenter>(), DoctorDetailView {
    /**
     * The companion is the static entry point. currentDataCode is shared by every instance and
     * holds the dataCode of the detail page opened last.
     */
    companion object Launcher {
        val launcher: Launcher get() = this
        var currentDataCode: String? = null

        fun launch(
            context: Context,
            dataCode: String?,
            doctorName: String? = null,
            mainPage: Boolean = false
        ) {
            // A null or empty dataCode opens nothing.
            if (TextUtils.isEmpty(dataCode)) {
                return
            }
            // Launching with the dataCode already open is ignored, so two quick taps on the same
            // doctor open one page. onDestroy clears the value so the same doctor can be opened
            // again later.
            if (currentDataCode == dataCode) {
                return
            }
            currentDataCode = dataCode
            val bundle = Bundle()
            // These keys must match the ones initObjects reads back.
            bundle.putString("intent_key_dataCode", dataCode)
            bundle.putString("doctorName", doctorName)
            // Only the main-page call passes MainActivity as the source; both branches pass the
            // same bundle.
            if (mainPage) {
                Navigator.instance.startActivityWithAnimation(
                    context, DoctorDetailActivity::class.java, bundle = bundle,
                    source = MainActivity::class.java
                )
            } else {
                Navigator.instance.startActivityWithAnimation(
                    context, DoctorDetailActivity::class.java, bundle = bundle
                )
            }
        }

    }


    /**
     * Stays true while the app bar is collapsed 20% or less, and selects white rather than black
     * toolbar icons.
     */
    private var isAtTop = true
    /**
     * Stays 0 until index data arrives; the follow button ignores taps while it is 0.
     */
    private var doctorId = 0
    /**
     * Recomputed from each index response, and read by initTabs to decide whether the experience
     * tab is added.
     */
    private var hasExperience = false

    private var doctorInfoFragment: DoctorClinicFragment? = null
    private var qualificationFragment: TagListFragment? = null
    private var articleFragment: DoctorDetailFragment? = null
    private var experienceFragment: DoctorExperienceFragment? = null

    /**
     * Built from the index data, and replaced by the BookSubmitModel returned for request code
     * 101.
     */
    private var bookSubmitModel: BookSubmitModel? = null

    private var tabAdapter: DoctorDetailTabAdapter? = null
    /**
     * Index of the last tab clicked, replayed by addArticleTab so the selection style survives the
     * tab list rebuild.
     */
    private var selectedTab = 0
    private var isFavorite = false
    /**
     * Lets the offset listener restyle the toolbar only once per threshold crossing instead of on
     * every scroll callback.
     */
    private var isCollapsed = false
    private var dataCode = ""
    var doctorName = ""
        private set

    /**
     * Parallel to tabs: entry i of tabs must show fragments[i], because the click listener
     * switches to fragments[position].
     */
    val fragments = ArrayList<Fragment>()
    private val tabs = ArrayList<DoctorDetailTabBean>()

    /**
     * Stays empty until showShareLink runs, and may become null; the share button does nothing
     * while it is null.
     */
    var shareUrl: String? = ""
        private set

    /**
     * Hides the view for null or empty text, otherwise shows it with that text.
     */
    private fun setTextOrHide(
        textView: TextView,
        text: String
    ) {
        if (TextUtils.isEmpty(text)) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            textView.text = text
        }
    }

    /**
     * Picks one of four icons, for example favorite while scrolled gives ic_collect_on_black and
     * not favorite at the top gives ic_collect_off.
     */
    private fun updateFavoriteIcon() {
        if (isFavorite) {
            if (isAtTop) {
                findViewById<ToolBarTitle>(R.id.toolbarTitle).setSecondImage(R.mipmap.ic_collect_on)
            } else {
                findViewById<ToolBarTitle>(R.id.toolbarTitle).setSecondImage(R.mipmap.ic_collect_on_black)
            }
        } else {
            if (isAtTop) {
                findViewById<ToolBarTitle>(R.id.toolbarTitle).setSecondImage(R.mipmap.ic_collect_off)
            } else {
                findViewById<ToolBarTitle>(R.id.toolbarTitle).setSecondImage(R.mipmap.ic_collect_off_black)
            }
        }
    }

    /**
     * The skeleton toolbar and placeholder cover the page while the first request runs. The
     * skeleton is kept in placeholderSkeleton so hideSkeleton can remove it.
     */
    private fun setupSkeletonToolbar() {
        findViewById<ToolBarTitle>(R.id.toolbarTitle_skeleton)
            .also { titleBar ->
                titleBar.setTransparentBackground()
                titleBar.setFinishResource(R.mipmap.ic_normal_back_white)
                titleBar.setSecondImage(R.mipmap.ic_share_white)
                titleBar.setEndImage(R.mipmap.ic_collect_off)
            }
        placeholderSkeleton = (
            SkeletonFactory.createSkeletonThree(findViewById(R.id.coordinator_detail))
        )
    }

    /**
     * The fragment is created once and reused. It is inserted at index 2, after clinics and
     * qualification and before experience, so fragments must already hold at least two entries,
     * which means initTabs has to run first. The contains check stops a second insert when
     * articles are delivered again.
     */
    private fun addArticleTab() {
        articleFragment = articleFragment ?: DoctorDetailFragment.newInstance(doctorId)
        //添加博客文章列表的tab
        if (!fragments.contains(articleFragment!!)) {
            articleFragment?.let {
                fragments.add(2, it)
                tabs.add(2, DoctorDetailTabBean(getString(R.string.doctor_detail_tab_article)))
            }
        }
        // The adapter list is replaced wholesale because the new tab goes in the middle, not at
        // the end.
        tabAdapter?.items?.run {
            clear()
            addAll(tabs)
        }
        // Replaying a click on selectedTab with a null view reapplies the selected flag to the
        // shifted list and skips moveToMiddle.
        tabAdapter?.notifyDataSetChanged()
        //重新调用进行tab样式刷新
        tabAdapter?.itemClickListener?.onItemClick(null, selectedTab)
    }

    /**
     * Always builds clinics then qualification, with experience third only when hasExperience is
     * set. The first bean is created already selected, and the first fragment is shown.
     * showDoctorIndex calls this only while fragments is empty.
     */
    private fun initTabs() {
        fragments.clear()
        doctorInfoFragment = DoctorClinicFragment()
        qualificationFragment = TagListFragment()
        fragments.add(doctorInfoFragment!!)
        fragments.add(qualificationFragment!!)

        tabs.clear()
        tabs.add(DoctorDetailTabBean(true, getString(R.string.doctor_detail_tab_clinics)))
        tabs.add(DoctorDetailTabBean(getString(R.string.doctor_detail_tab_qualification)))

        // A new experience fragment is created on each call, so the contains check only matters if
        // the same instance is already listed.
        if (hasExperience) {
            experienceFragment = DoctorExperienceFragment()
            experienceFragment?.let {
                if (fragments.contains(it)) {
                    fragments.remove(it)
                }
                fragments.add(it)
            }
            tabs.add(DoctorDetailTabBean(getString(R.string.doctor_detail_tab_experience)))
        }

        // Appends rather than replaces; this is safe only because initTabs runs once while the
        // adapter is still empty.
        tabAdapter?.appendItems(tabs)

        switchFragment(R.id.fl_content, fragments[0])
    }

    private fun hideSkeleton() {
        placeholderSkeleton?.hide()
        findViewById<ToolBarTitle>(R.id.toolbarTitle_skeleton).visibility = View.GONE
    }

    /**
     * hasExperience is reset before the reload so the new response alone decides it. The result
     * arrives in showDoctorIndex, or in showDoctorNotFound or dismissLoading.
     */
    private fun requestDoctorData() {
        //重置experience，防止重复添加
        hasExperience = false
        presenter?.loadIndexData(dataCode)
    }

    /**
     * Splits the phone string on "|" and lays the parts out in the flexbox. For example "111|222"
     * gives a button "111", a ";" label, then a button "222", each with a 4dp right margin. Each
     * button dials its own text when tapped.
     */
    private fun renderPhoneTags(
        phone: String?
    ) {
        val viewPhone = findViewById<LinearLayout>(R.id.view_phone)
        // A null or empty phone hides the whole phone row.
        if (TextUtils.isEmpty(phone)) {
            viewPhone.visibility = View.GONE
        } else {
            viewPhone.visibility = View.VISIBLE
            phone?.split("|")?.let {
                val flexbox = findViewById<FlexboxLayout>(R.id.flexbox)
                // Old views are cleared so a reload does not duplicate the numbers.
                flexbox.removeAllViews()
                it.forEachIndexed { index, phoneNumber ->
                    if (index != 0) {
                        val label = TextView(activity).apply {
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                            gravity = Gravity.CENTER
                            maxLines = 1
                            text = ";"
                            setTextColor(ContextCompat.getColor(activity, R.color.black_a1))
                        }
                        val params = FlexboxLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        )
                        params.rightMargin = ScreenUtils.dpToPx(4f)
                        flexbox.addView(label, params)
                    }

                    val phoneBtn = TextView(activity).apply {
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                        gravity = Gravity.CENTER
                        maxLines = 1
                        background =
                            ContextCompat.getDrawable(activity, R.drawable.shape_btn_corner)
                        text = phoneNumber
                        setTextColor(ContextCompat.getColor(activity, R.color.blue_6c))
                        setOnClickListener(CopyOnClickListener(this, this@DoctorDetailActivity))
                    }
                    val params = FlexboxLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                    params.rightMargin = ScreenUtils.dpToPx(4f)
                    flexbox.addView(phoneBtn, params)
                }
            }
        }
    }

    /**
     * Styles the toolbar, sets up the tab strip and its click handling, shows the skeleton, then
     * starts the index and share-link requests using the dataCode and doctorName read in
     * initObjects.
     */
    override fun initData(savedInstanceState: Bundle?) {
        //设置标题栏的透明颜色和resource
        findViewById<ToolBarTitle>(R.id.toolbarTitle).also { titleBar ->
            titleBar.setTransparentBackground()
            //设置返回resource
            titleBar.setFinishResource(R.mipmap.ic_normal_back_white)
            // Third image is share, second is favorite, end is feedback, matching the listeners
            // set in initListeners.
            titleBar.setThirdImage(R.mipmap.ic_share_white)
            titleBar.setSecondImage(R.mipmap.ic_collect_off)
            titleBar.setEndImage(R.mipmap.ic_service_question)
        }

        //设置RecyclerView
        var layoutManager = LinearLayoutManager(activity)
        // Horizontal so the tabs scroll sideways.
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.recycler_view_tab).layoutManager = layoutManager
        tabAdapter = DoctorDetailTabAdapter(activity)
        findViewById<RecyclerView>(R.id.recycler_view_tab).adapter = tabAdapter
        // Also called with a null view from addArticleTab. Every bean is deselected first, then
        // only a position inside the list is marked, so one tab at most is selected.
        tabAdapter?.itemClickListener = object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                setSelectedTab(position)
                //设置选中的tab效果
                if (tabAdapter != null && tabAdapter!!.items != null) {
                    val items = tabAdapter!!.items
                    for (bean in items!!) {
                        bean.isSelect = false
                    }
                    val count = items.size
                    if (position in 0 until count) {
                        items[position].isSelect = true
                    }
                }
                tabAdapter?.notifyDataSetChanged()
                moveToMiddle(view)

                //选择的效果来切换Fragment
                switchFragment(R.id.fl_content, fragments[position])
            }

            override fun onItemLongClick(view: View?, position: Int) {

            }
        }


        //标题栏空View
        setupSkeletonToolbar()

        requestDoctorData()

        // The share link comes back through showShareLink.
        presenter?.loadShareLink(2,0,dataCode,doctorName)
    }

    override fun initObjects() {
        // Missing extras fall back to empty strings.
        dataCode = intent?.extras?.getString("intent_key_dataCode") ?: ""
        doctorName = intent?.extras?.getString("doctorName") ?: ""
    }

    /**
     * Wires the collapse animation and the three toolbar buttons. Each button reads current state
     * at click time, such as doctorId, isFavorite and shareUrl.
     */
    override fun initListeners() {
        val activity: CommonActivity = activity
        val startColor =
            ContextCompat.getColor(activity, R.color.window_bg_transparent)
        val finishColor = ContextCompat.getColor(activity, R.color.white_f7)
        val collapseTextColor = ContextCompat.getColor(activity, R.color.color_text_two)

        //自定义动画，监听appbar的距离做各种属性动画
        findViewById<AppBarLayout>(R.id.appbarlayout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            //计算比例
            val distance = appBarLayout.totalScrollRange
            // fraction is 0 when the app bar is fully expanded and 1 when fully collapsed. For
            // example a scroll range of 400 and an offset of -100 give 0.25.
            val fraction: Float = 1.0f * abs(verticalOffset) / distance
            // The tab strip background blends from white_f7 toward color_text_two as the fraction
            // rises.
            val color = ArgbEvaluator().evaluate(fraction, finishColor, collapseTextColor) as Int
            //设置tab栏的背景颜色
            findViewById<RecyclerView>(R.id.recycler_view_tab).setBackgroundColor(color)
            // Above 0.2 the solid style with black icons applies. At 0.25 from the example this
            // branch runs.
            if (fraction > 0.2f) { //这里的0.2相当于设置了一个临界值，具体什么时候出现效果，比如toolbar头部文字，后退按钮背景，看这里的值
                // The restyle runs only on the first callback after crossing the threshold.
                if (!isCollapsed) {
                    //设置头部文字
                    findViewById<ToolBarTitle>(R.id.toolbarTitle).setViewTitle(doctorName)
                    //设置返回的resource
                    findViewById<ToolBarTitle>(R.id.toolbarTitle).setFinishResource(R.mipmap.ic_normal_back_black)
                    //设置背景颜色
                    findViewById<ToolBarTitle>(R.id.toolbarTitle).setBackgroundColor(collapseTextColor)

                    findViewById<ToolBarTitle>(R.id.toolbarTitle).setThirdImage(R.mipmap.ic_share_black)
                    if (isFavorite) {
                        findViewById<ToolBarTitle>(R.id.toolbarTitle).setSecondImage(R.mipmap.ic_collect_on_black)
                    } else {
                        findViewById<ToolBarTitle>(R.id.toolbarTitle).setSecondImage(R.mipmap.ic_collect_off_black)
                    }
                    findViewById<ToolBarTitle>(R.id.toolbarTitle)
                        .setEndImage(R.mipmap.ic_service_question_black)
                }
                // The flags are updated after the restyle so the guards and updateFavoriteIcon see
                // the new state.
                setCollapsed(true)
                setAtTop(false)
            } else {
                // Restores the transparent style with white icons once, when coming back below the
                // threshold.
                if (!isAtTop) {
                    findViewById<ToolBarTitle>(R.id.toolbarTitle).setViewTitle("")
                    findViewById<ToolBarTitle>(R.id.toolbarTitle).setFinishResource(R.mipmap.ic_normal_back_white)
                    findViewById<ToolBarTitle>(R.id.toolbarTitle).setBackgroundColor(startColor)

                    findViewById<ToolBarTitle>(R.id.toolbarTitle).setThirdImage(R.mipmap.ic_share_white)
                    if (isFavorite) {
                        findViewById<ToolBarTitle>(R.id.toolbarTitle).setSecondImage(R.mipmap.ic_collect_on)
                    } else {
                        findViewById<ToolBarTitle>(R.id.toolbarTitle).setSecondImage(R.mipmap.ic_collect_off)
                    }
                    findViewById<ToolBarTitle>(R.id.toolbarTitle)
                        .setEndImage(R.mipmap.ic_service_question)
                }
                setCollapsed(false)
                setAtTop(true)
            }
        })

        // Opens feedback with doctorId, which is still 0 if the index data has not loaded.
        findViewById<ToolBarTitle>(R.id.toolbarTitle).setEndImageListener {
            FeedbackActivity.start(activity, doctorId)
        }

        findViewById<ToolBarTitle>(R.id.toolbarTitle).setSecondImageListener {
            // A tap before the doctor is loaded is ignored.
            if (doctorId == 0) return@setSecondImageListener
            // The bundle goes to requireLogin. After a successful login, onEventReceived checks
            // from_page and dataCode to resume this follow.
            val bundle = Bundle()
            bundle.putString("from_page", "doctor_detail")
            bundle.putInt("dataCode", doctorId)
            bundle.putBoolean("isFavorite", isFavorite)
            if (LoginHelper.requireLogin(activity, bundle)) {
                if (doctorId > 0) {
                    // Sends the current state so the presenter can follow or unfollow. The outcome
                    // comes back through updateFollowButton.
                    presenter?.toggleFollow(doctorId, isFavorite)
                }
                // Passing false leaves the result field empty in the tracked click.
                trackBookmarkClick(false)
            }
        }

        findViewById<ToolBarTitle>(R.id.toolbarTitle).setThirdImageListener {
            // Builds the share text. For example name "Lee", clinic tab "North" and subject
            // "Heart, Lung" give "[Lee] - [North] [Heart  Lung] " followed by share_msg, since
            // commas become spaces.
            val info = StringBuilder()
            info.append("[" + doctorName + "] - ")
            doctorInfoFragment?.let {
                info.append("[" + it.getSelectedTabName() + "] ")
            }
            findViewById<TextView>(R.id.tv_doctor_subject)?.text?.let {
                info.append("[" + it.toString().replace(",", " ") + "] ")
            }
            info.append(getString(R.string.share_msg))
            // Nothing is shared while the link is null.
            shareUrl?.let {
                ShareHelper.share(
                    this,
                    info.toString(),
                    it
                )
            }
        }
    }

    /**
     * Receives the follow state from checkFollowed and only updates the icon, without posting an
     * event.
     */
    override fun showFollowState(isFollowed: Boolean) {
        isFavorite = isFollowed
        updateFavoriteIcon()
    }

    /**
     * A null model is ignored and the skeleton stays. Otherwise the skeleton is hidden, articles
     * and follow state are requested, tabs are built on the first load only, and the header,
     * booking model, fragments and analytics are filled. Later loads refresh the existing
     * fragments but keep the existing tab set.
     */
    override fun showDoctorIndex(doctorIndexInfo: DoctorIndexDataModel?) {
        doctorIndexInfo?.also { model ->
            hideSkeleton()

            // doctorId must be set before the two requests below use it.
            doctorId = model.doctor_id
            //获取文章信息
            presenter?.loadArticles(1, doctorId)
            //检查关注状态
            presenter?.checkFollowed(doctorId)

            //是否包含工作经历tab
            hasExperience = model.experience?.isNotEmpty() ?: false

            //初始化tab+设置默认显示
            if (fragments.size == 0) {
                // Reloads skip this, so a doctor who gains experience on reload gets no new tab or
                // fragment.
                initTabs()
            }

            //基本信息
            ImageLoader.loadDoctorAvatar(
                model.doctorAvatar,
                findViewById<ImageView>(R.id.iv_portrait)

            )
            // The name from the response replaces the one passed at launch, and the toolbar title
            // and share text then use it.
            doctorName = model.doctorName
            if (TextUtils.isEmpty(doctorName)) {
                findViewById<TextView>(R.id.tv_doctor_name).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_doctor_name).visibility = View.VISIBLE
                TextViewFormatter.setFormattedText(
                    findViewById<TextView>(R.id.tv_doctor_name),
                    doctorName
                )
            }
            // Joins the categories with ", " and drops the trailing separator. ["A","B"] gives "A,
            // B"; a null or empty list leaves "" and hides the subject.
            var doctorType = ""
            model.specifiedCategoryName?.apply {
                forEach {
                    doctorType = doctorType.plus(it).plus(", ")
                }
                doctorType.run {
                    if (endsWith(", ")) {
                        doctorType = doctorType.substring(0, length - 2)
                    }
                }
            }
            setTextOrHide(
                findViewById(R.id.tv_doctor_subject),
                doctorType
            )
            //设置显示范围
            findViewById<TextView>(R.id.tv_consultation).visibility = View.VISIBLE
            val min = model.fee_min
            val max = model.fee_max
            // A maximum above 5000 hides the fee. For example fee_max 6000 hides it, while fee_max
            // 200 shows "$" followed by both values formatted by formatTwoDecimals.
            if (max > 5000) {
                findViewById<TextView>(R.id.tv_consultation).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_consultation).visibility = View.VISIBLE
                val minVal = min.formatTwoDecimals()
                val maxVal = max.formatTwoDecimals()
                findViewById<TextView>(R.id.tv_consultation).text =
                    "$" + minVal + " - " + maxVal
            }
            //电话列表
            renderPhoneTags(model.doctorPhone)
            //预约填写界面setData
            bookSubmitModel = BookSubmitModel().apply {
                // The this@ qualifiers read the activity's fields, because inside apply the plain
                // names would resolve to the model's own properties.
                doctorId = this@DoctorDetailActivity.doctorId
                doctorAvatar = model.doctorAvatar
                doctorName = this@DoctorDetailActivity.doctorName
                specialtyName = doctorType
                isShow_tip_checkbox = model.isShow_tip_checkbox
            }

            //doctor info
            doctorInfoFragment?.setData(model.clinics, doctorId)
            //Qualification
            qualificationFragment?.setTags(model.qualification)

            // experienceFragment stays null when the doctor had no experience on the first load,
            // so this call is then skipped.
            experienceFragment?.setExperience(model.experience)

            //上报统计:记录医生信息
            AnalyticsTracker.instance
                .trackDoctorDetails(doctorName, doctorType)

        }
    }

    /**
     * Handles events posted through EventHelper. Login re-checks the follow state, logout clears
     * the favorite icon, stop-booking and clinic or price change events reload the data, and
     * stop-change-next closes the page.
     */
    override fun onEventReceived(event: String?, args: Bundle?) {
        super.onEventReceived(event, args)
        if (event == AppUrls.Instance.loginSuccessEvent) {
            //登录成功后，检查关注状态，如果是从本页发起的登录，一并处理关注
            presenter?.checkFollowed(doctorId)
            //登录成功后的事件回调
            if(args?.getString("from_page") == "doctor_detail" && args.getInt("dataCode") == doctorId){
                // Resumes a follow that waited on login, but only if it started on this page for
                // this same doctor.
                if(doctorId>0)
                    presenter?.toggleFollow(doctorId, isFavorite)
            }
        } else if (event == AppUrls.Instance.logoutSuccessEvent) {
            //退出登录后，刷新关注状态
            isFavorite = false
            // After logout the icon is reset locally, without a request.
            this@DoctorDetailActivity.updateFavoriteIcon()
        } else if (event == AppUrls.Instance.doctorStopBookEvent) {
            //重新获取医生信息
            requestDoctorData()
        } else if (event == AppUrls.Instance.doctorStopChangeNextEvent) {
            //关闭当前页
            finish()
        }else if (event == AppUrls.Instance.doctorClinicChangeEvent) {
            //重新获取医生信息
            requestDoctorData()
        } else if (event == AppUrls.Instance.doctorClinicPriceChangeEvent) {
            //重新获取医生信息
            requestDoctorData()
        }
    }

    /**
     * Analytics identify the page by dataCode, not by doctorId.
     */
    override fun getAnalyticsPage(): TrackParams {
        return TrackParams(AnalyticsScreen.doctor_detail, AnalyticsItemType.doctor, dataCode)
    }

    fun setAtTop(value: Boolean) {
        isAtTop = value
    }

    fun isAtTop() = isAtTop

    fun setCollapsed(value: Boolean) {
        isCollapsed = value
    }

    fun isCollapsed() = isCollapsed

    fun isFavorite() = isFavorite

    fun getDoctorId() = doctorId

    fun setSelectedTab(value: Int) {
        selectedTab = value
    }

    /**
     * The button is bookmark or unbookmark from the current isFavorite. The result is filled only
     * when isHospital is true.
     */
    fun trackBookmarkClick(isHospital: Boolean) {
        AnalyticsTracker.instance.trackClick(
            AnalyticsScreen.doctor_detail,
            button = if (isFavorite) AnalyticsButtonType.unbookmark else AnalyticsButtonType.bookmark,
            itemType = AnalyticsItemType.doctor,
            itemId = doctorId.toString(),
            result = if (isHospital) {
                if (isFavorite) AnalyticsButtonType.unbookmark.name else AnalyticsButtonType.bookmark.name
            } else null
        )
    }

    /**
     * Dials the text of the given view when clicked.
     */
    private class CopyOnClickListener(private val textView: TextView, private val activity: DoctorDetailActivity) : View.OnClickListener {

        override fun onClick(v: View?) {
            Navigator.instance.dial(activity.activity, (textView).text.toString())
        }
    }

    /**
     * Scrolls the tab strip so the clicked tab sits centered on the screen width. For example with
     * a 1080 px screen, a 200 px tab and left 700, the target left is 540 - 100 = 440, so it
     * scrolls by 260. A null view does nothing.
     */
    fun moveToMiddle(clickedView: View?) {
        if (clickedView == null) {
            return
        }
        val screenCenter: Int = resources.displayMetrics.widthPixels / 2
        val itemHalfWidth: Int = clickedView.width / 2

        val offsetToMakeAppearMiddle: Int = screenCenter - itemHalfWidth
        val scrollDistanceNecessary = clickedView.left - offsetToMakeAppearMiddle

        findViewById<RecyclerView>(R.id.recycler_view_tab).smoothScrollBy(
            scrollDistanceNecessary,
            0
        )
    }

    fun getDoctorInfoFragment(): DoctorClinicFragment? = doctorInfoFragment

    /**
     * Posts collectionDoctorChangeEvent before updating local state, then redraws the icon.
     */
    override fun updateFollowButton(isFollowed: Boolean) {
        //这里进行收藏的刷新
        EventHelper.instance.post(EventHelper.instance.createEventBundle(AppUrls.Instance.collectionDoctorChangeEvent))
        isFavorite = isFollowed
        updateFavoriteIcon()
    }

    /**
     * A null or empty list adds no tab.
     */
    override fun showArticles(list: List<ArticleListItemModel>?) {
        list?.also {
            if (it.isNotEmpty()) {
                addArticleTab()
            }
        }
    }

    override fun showInsurance(list: List<InsuranceItemModel>?) {
        //未使用
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_doctor_detail
    }

    /**
     * Only request 101 with RESULT_OK and a BookSubmitModel extra replaces the booking model;
     * other results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101 && resultCode == Activity.RESULT_OK &&
            data != null
        ) {
            val serializable = data.getSerializableExtra("result_model")
            if (serializable != null && serializable is BookSubmitModel) {
                bookSubmitModel = serializable
            }
        }
    }

    fun getBookSubmitModel(): BookSubmitModel? = bookSubmitModel

    fun getTabAdapter(): DoctorDetailTabAdapter? = tabAdapter

    /**
     * Hides all content and reuses the skeleton toolbar as a plain white bar. Images set to 0
     * leave only the back button.
     */
    override fun showDoctorNotFound() {
        hideSkeleton()
        findViewById<TextView>(R.id.view_empty).visibility = View.VISIBLE

        findViewById<CoordinatorLayout>(R.id.coordinator_detail).visibility = View.GONE
        findViewById<ToolBarTitle>(R.id.toolbarTitle_skeleton).also { titleBar ->
            titleBar.visibility = View.VISIBLE
            titleBar.setViewLineVisible(true)
            titleBar.setWhiteBackground()
            titleBar.setFinishResource(R.mipmap.ic_normal_back_black)
            titleBar.setSecondImage(0)
            titleBar.setEndImage(0)
        }
    }

    /**
     * Every call ends in the not-found layout, with the empty view swapped for the network error
     * view.
     */
    override fun dismissLoading() {
        super.dismissLoading()
        showDoctorNotFound()
        findViewById<TextView>(R.id.view_empty).visibility = View.GONE
        findViewById<TextView>(R.id.tv_net_error).visibility = View.VISIBLE
    }

    /**
     * Clears the shared dataCode so launch accepts this doctor again.
     */
    override fun onDestroy() {
        super.onDestroy()
        currentDataCode = null
    }
    /**
     * Stores the link the share button reads; a null link turns sharing off.
     */
    override fun showShareLink(shareLink: String?) {
        this.shareUrl = shareLink
    }
}

/*
 * Shows one shop's detail page. initObjects reads the shop code and name from the launch extras,
 * and initData then uses them to ask ShopDetailViewModel for the shop detail and a share link.
 * observeViewModel's LiveData observers render each result and chain follow-up requests for
 * related articles and favorite state. The tab strip and the fragments list are kept
 * index-aligned: an info tab is built on the first successful detail load, and an article tab is
 * added once articles exist. The shared flags favorite, collapsed and top decide which toolbar
 * icons are shown, both while the app bar scrolls and after favorite changes. The static dataCode
 * blocks a second launch for the same shop until onDestroy clears it.
 */
package com.selrazo.eceasy.ui.shop.detail

import android.animation.ArgbEvaluator
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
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
import com.selrazo.eceasy.base.BaseVmActivity
import com.selrazo.eceasy.base.LoadStatus
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.config.LoginHelper
import com.selrazo.eceasy.config.SkeletonFactory
import com.selrazo.eceasy.dialog.DialogFactory
import com.selrazo.eceasy.model.DoctorDetailTabBean
import com.selrazo.eceasy.model.ShopIndexDataModel
import com.selrazo.eceasy.ui.doctordetail.DoctorDetailTabAdapter
import com.selrazo.eceasy.ui.feedback.FeedbackActivity
import com.selrazo.eceasy.ui.main.MainActivity
import com.google.android.material.appbar.AppBarLayout
import com.library.base.app.EventHelper
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.Logger
import com.library.base.utils.Navigator
import com.library.base.utils.NumberFormatUtils
import com.library.base.utils.ShareHelper
import com.library.base.utils.ToastUtils
import com.library.base.utils.imagedisplay.ImageLoader
import com.library.base.utils.spans.TextViewFormatter
import com.library.base.widget.ToolBarTitle
import kotlinx.android.synthetic.main.activity_shop_detail.*
import kotlin.math.abs

class ShopDetailActivity : BaseVmActivity() {
    private val viewModel: ShopDetailViewModel by viewModels()
    private lateinit var shopModel: ShopIndexDataModel
    /**
     * Created in addInfoTab and handed the new shop model on each successful detail load.
     */
    var infoFragment: ShopInfoFragment? = null
        private set
    private var articleFragment: ShopArticleFragment? = null
    var tabAdapter: DoctorDetailTabAdapter? = null
        private set
    /**
     * Index of the last clicked tab. addArticleTab replays a click with it so the selection
     * survives rebuilding the tab list.
     */
    var selectedTab = 0
    /**
     * Set from favorite-state, favorite and cancel responses and cleared on logout. Icon updates
     * and click tracking read it.
     */
    var favorite = false
    /**
     * True once the app bar has scrolled past 20% of its range. It is set only after the style
     * check, so each toolbar style is applied once per transition.
     */
    private var collapsed = false
    /**
     * Set to the opposite of collapsed at the end of every offset callback. It starts as true
     * because the page opens expanded.
     */
    private var top = true
    /**
     * Starts as the launch extra and is replaced by the shop model's bizId after a successful
     * load. Several handlers parse it with toInt.
     */
    var bizId = ""
    var merchantName = ""
    /**
     * Stays empty until the share-link response arrives. The share button does nothing while it is
     * empty.
     */
    private var shareLink = ""
    /**
     * Parallel to tabs: tabs[i] is the tab shown for fragments[i], and the tab click handler
     * indexes this list by adapter position.
     */
    val fragments = ArrayList<Fragment>()
    private val tabs = ArrayList<DoctorDetailTabBean>()
    override fun getLayoutId(): Int = 2131492921

    companion object Launcher {
        /**
         * Returns the companion object itself.
         */
        val launcher: Launcher get() = this

        /**
         * 最近一次打开的店铺编码，避免重复打开同一店铺
         */
        var dataCode: String? = null

        /**
         * isJump2Home 为 true 时以首页作为上级页面打开
         */
        fun open(
            context: Context,
            bizId: String?,
            merchantName: String? = null,
            isJump2Home: Boolean = false,
        ) {
            // A null or empty code starts nothing and leaves dataCode unchanged.
            if (TextUtils.isEmpty(bizId)) {
                return
            }
            if (dataCode == bizId) {
                return
            }
            // Recorded before navigating, so a quick second call with the same code is ignored
            // while this launch is in progress.
            dataCode = bizId
            val bundle = Bundle().apply {
                putString("intent_key_dataCode", bizId)
                putString("merchantName", merchantName)
            }
            // The two branches differ only in passing MainActivity as the source.
            if (isJump2Home) {
                Navigator.instance.startActivityWithAnimation(
                    context,
                    ShopDetailActivity::class.java,
                    bundle = bundle,
                    source = MainActivity::class.java,
                )
            } else {
                Navigator.instance.startActivityWithAnimation(
                    context,
                    ShopDetailActivity::class.java,
                    bundle = bundle,
                )
            }
        }
    }

    /**
     * Both views are accessed null-safely, so this can run before the skeleton is created or when
     * the view is absent.
     */
    private fun hideSkeleton() {
        placeholderSkeleton?.hide()
        toolbarTitle_skeleton?.visibility = View.GONE
    }

    public override fun initData(savedInstanceState: Bundle?) {
        // Uses the expanded, non-favorite style, which matches what the offset listener restores
        // when scrolling back to the top.
        toolbarTitle.apply {
            setTransparentBackground()
            setFinishResource(2131230981)
            setSecondImage(2131230994)
            setEndImage(2131231046)
        }

        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        recycler_view_tab.layoutManager = layoutManager
        tabAdapter = DoctorDetailTabAdapter(activity)
        recycler_view_tab.adapter = tabAdapter
        // The handler clears every isSelect flag and then marks only an in-range position. Any
        // position it receives must also be a valid index into fragments.
        tabAdapter?.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                selectedTab = position
                tabAdapter?.items?.let {
                    for (doctorDetailTabModel in it) {
                        doctorDetailTabModel.isSelect = false
                    }
                    if (position >= 0 && it.size > position) {
                        val model = it[position]
                        model.isSelect = true
                    }
                }
                tabAdapter?.notifyDataSetChanged()
                // When v is null, as in the replayed click from addArticleTab, this does nothing.
                moveToMiddle(v)
                switchFragment(R.id.content, fragments[position])
            }

            override fun onItemLongClick(v: View?, position: Int) {}
        })

        // Creates the placeholder skeleton before the detail request, so the skeleton is visible
        // while the load is pending.
        setupToolbar()
        requestShopDetail()
        viewModel.getShareBranchLink(13, 0, bizId, merchantName)
        // Registered after the requests are sent. LiveData delivers its current value to a new
        // active observer, so a result that arrives early is still rendered.
        observeViewModel()
    }

    private fun requestShopDetail() {
        viewModel.loadShopDetail(bizId)
    }

    override fun onEventReceived(eventName: String?, bundle: Bundle?) {
        super.onEventReceived(eventName, bundle)
        when (eventName) {
            // After any login the favorite state is fetched again for the current shop.
            AppUrls.Instance.loginSuccessEvent -> {
                viewModel.loadShopFavoriteState(bizId)
                val fromPage = bundle?.getString("from_page")
                // A login started from this shop's heart also favorites the shop. This only
                // happens when bizId is a positive number.
                if ("shop_detail" == fromPage && bundle?.getString("dataCode") == bizId) {
                    if (bizId.toInt() > 0) {
                        viewModel.doShopFavorite(bizId)
                    }
                }
            }

            // Logout only resets the local flag and redraws the icon; no request is made.
            AppUrls.Instance.logoutSuccessEvent -> {
                favorite = false
                updateFavoriteIcon()
            }
        }
    }

    public override fun initObjects() {
        // Missing extras fall back to empty strings.
        bizId = intent?.extras?.getString("intent_key_dataCode") ?: ""
        merchantName = intent?.extras?.getString("merchantName") ?: ""
    }

    public override fun initListeners() {
        // The tab strip fades between startColor and endColor as the bar scrolls. The toolbar
        // switches between endColor when collapsed and bgTransparent when expanded.
        val bgTransparent = ContextCompat.getColor(activity, 2131100385)
        val startColor = ContextCompat.getColor(activity, 2131099681)
        val endColor = ContextCompat.getColor(activity, 2131099797)

        appbarlayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                val totalScrollRange = appBarLayout.totalScrollRange
                val absOffSet = abs(verticalOffset)
                // Example: totalScrollRange 400 and verticalOffset -100 give 0.25, which is above
                // 0.2, so the collapsed style applies.
                val percentage = absOffSet / totalScrollRange.toFloat()
                val evaluate = ArgbEvaluator().evaluate(percentage, startColor, endColor)

                recycler_view_tab.setBackgroundColor(evaluate as Int)
                if (percentage > 0.2f) {
                    if (!collapsed) {
                        toolbarTitle.apply {
                            setViewTitle(merchantName)
                            setFinishResource(2131230979)
                            setBackgroundColor(endColor)
                            if (favorite) {
                                setSecondImage(2131231007)
                            } else {
                                setSecondImage(2131231003)
                            }
                            setEndImage(2131231044)
                        }
                    }
                    collapsed = true } else {
                    // The expanded style is reapplied only when the previous callback left the bar
                    // collapsed.
                    if (!top) {
                        toolbarTitle.apply {
                            setViewTitle("")
                            setFinishResource(2131230981)
                            setBackgroundColor(bgTransparent)
                            if (favorite) {
                                setSecondImage(2131231008)
                            } else {
                                setSecondImage(2131230994)
                            }
                            setEndImage(2131231046)
                        }
                    }
                    collapsed = false
                }
                top = !collapsed
            }
        })

        toolbarTitle.setThirdImageListener {
            FeedbackActivity.start(activity, bizId.toInt())
        }

        // The favorite toggle. A shop code of 0 is ignored. The bundle uses the from_page and
        // dataCode keys that onEventReceived matches after a login, so that login can complete the
        // favorite.
        toolbarTitle.setSecondImageListener {
            if (bizId.toInt() == 0) {
                return@setSecondImageListener
            }

            val bundle = Bundle().apply {
                putString("from_page", "shop_detail")
                putString("dataCode", bizId)
                putBoolean("isFavorite", favorite)
            }
            // The branch below runs only when requireLogin returns true.
            if (LoginHelper.requireLogin(activity, bundle)) {
                if (bizId.toInt() > 0) {
                    // Removing a favorite needs confirmation in a dialog, while adding one is sent
                    // at once. Either way the UI changes only when the response observer fires.
                    if (favorite) {
                        val dialog = DialogFactory.createConfirmDialog(
                            activity,
                            getString(2131755176),
                            View.OnClickListener {
                                viewModel.cancelShopFavorite(bizId)
                            },
                        )
                        dialog.show()
                    } else {
                        viewModel.doShopFavorite(bizId)
                    }
                }
                // Passing false records the click with a null result.
                trackFavoriteClick(false)
            }
        }

        toolbarTitle.setEndImageListener {
            // Sharing needs a loaded shop model. Example text: "[Name] - [Area] [a b] " followed
            // by the string resource.
            if (::shopModel.isInitialized) {
                val builder = StringBuilder()
                builder.append("[${shopModel.merchantName}"+"]"+" - ")
                        .append("["+shopModel.partitionName+"]"+" ")
                        .append("["+shopModel.cateNames.joinToString(" ")+"]"+" ")
                        .append(getString(2131755529))

                if (shareLink.isNotEmpty()) {
                    ShareHelper.share(activity, builder.toString(), shareLink)
                }
            }
        }
    }

    /**
     * Tags the screen with the current bizId, which may already have been replaced by the loaded
     * model's.
     */
    override fun getAnalyticsPage(): TrackParams? =
        TrackParams(
            AnalyticsScreen.shop_detail,
            AnalyticsItemType.shop,
            bizId
        )

    private fun observeViewModel() {
        viewModel.shopDetailData.observe(this) {
            when (it.status) {
                // ERROR goes through hideSkeletons, which ends on the network-error text. Both
                // FAIL paths reach showEmptyState: directly for codes 110010 and 110011, and
                // through showMessage for any other code.
                LoadStatus.ERROR -> hideSkeletons()
                LoadStatus.FAIL -> {
                    if ((it.code == 110010) || (it.code == 110011)) {
                        showEmptyState()
                    } else {
                        showMessage(it.message)
                    }
                }

                LoadStatus.SUCCESS -> {
                    val shopModel = it.data
                    if (null != shopModel) {
                        hideSkeleton()
                        this.shopModel = shopModel
                        // Later requests and the tab fragments use the server's code instead of
                        // the launch extra.
                        bizId = shopModel.bizId

                        viewModel.loadShopRelationArticle(1, bizId)
                        viewModel.loadShopFavoriteState(bizId)

                        // The info tab is built only on the first success, so a repeated success
                        // does not reset the tabs.
                        if (fragments.size == 0) {
                            addInfoTab(shopModel)
                        }

                        ImageLoader.loadDoctorAvatarRounded(shopModel.merchantCover, iv_portrait)

                        merchantName = shopModel.merchantName
                        if (TextUtils.isEmpty(merchantName)) {
                            tv_shop_name.visibility = View.GONE
                        } else {
                            tv_shop_name.visibility = View.VISIBLE
                            TextViewFormatter.setFormattedText(tv_shop_name, merchantName)
                        }

                        val describe = shopModel.cateNames?.joinToString(" | ")
                        setTextOrHide(tv_shop_dec, describe)

                        // A zero fee uses INVISIBLE, not GONE, so the row keeps its layout space.
                        // Otherwise the value is divided by 100, so 12345 is shown as 123.45 after
                        // formatting.
                        if (shopModel.feeRange == 0.0) {
                            tv_people_price.visibility = View.INVISIBLE
                        } else {
                            tv_people_price.visibility = View.VISIBLE
                            val price = NumberFormatUtils.formatString((shopModel.feeRange / 100.0).toString()).toString()
                            tv_people_price.text = activity.getString(2131755535, price)
                        }

                        infoFragment?.shopData = shopModel

                        AnalyticsTracker.instance.trackDoctorDetails(merchantName, describe)
                    }
                }

                else -> {}
            }
        }

        viewModel.relationArticleData.observe(this) {
            when (it.status) {
                LoadStatus.SUCCESS -> {
                    val listModel = it.data
                    val articleList = listModel?.list
                    // The article tab is added only for a non-null, non-empty list. Without it the
                    // page keeps just the info tab.
                    if (articleList != null) {
                        if (articleList.isNotEmpty()) {
                            addArticleTab()
                        }
                    }
                }

                else -> {}
            }
        }

        viewModel.favoriteStateData.observe(this) {
            when (it.status) {
                LoadStatus.SUCCESS -> {
                    val model = it.data
                    if (model != null) {
                        favorite = model.isFavors
                        updateFavoriteIcon()
                    }
                }

                else -> {}
            }
        }

        viewModel.shareLinkData.observe(this) {
            when (it.status) {
                LoadStatus.SUCCESS -> {
                    val data = it.data
                    if (null != data) {
                        Logger.error("分享链接---------$data")
                        shareLink = data
                    }
                }

                else -> {}
            }
        }

        viewModel.favoriteData.observe(this) {
            when (it.status) {
                LoadStatus.SUCCESS -> {
                    // The change event is posted on every SUCCESS, even when data is null. The
                    // icon and toast update only when data is present.
                    EventHelper.instance.post(EventHelper.instance.createEventBundle(AppUrls.Instance.collectionShopChangeEvent))
                    val model = it.data
                    if (null != model) {
                        favorite = true
                        updateFavoriteIcon()
                        ToastUtils.showResourceToast(2131755531)
                    }
                }

                else -> {}
            }
        }

        viewModel.cancelFavoriteData.observe(this) {
            when (it.status) {
                LoadStatus.SUCCESS -> {
                    EventHelper.instance.post(EventHelper.instance.createEventBundle(AppUrls.Instance.collectionShopChangeEvent))
                    val model = it.data
                    if (null != model) {
                        favorite = false
                        updateFavoriteIcon()
                        ToastUtils.showResourceToast(2131755530)
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * showEmptyState shows view_empty, which is then swapped for the network-error text.
     */
    override fun hideSkeletons() {
        super.hideSkeletons()
        showEmptyState()
        view_empty.visibility = View.GONE
        tv_net_error.visibility = View.VISIBLE
    }

    /*-----------------界面数据处理------------------*/

    /*设置标签（Layout 隐藏再设置文字）*/
    private fun setTextOrHide(textView: TextView, value: String?) {
        if (TextUtils.isEmpty(value)) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            textView.text = value
        }
    }

    /*根据收藏状态刷新收藏图标*/
    private fun updateFavoriteIcon() {
        // Picks one of four icons from favorite and top, matching the ids the offset listener
        // uses. The icon therefore fits the toolbar style that is currently showing.
        if (favorite) {
            if (top) {
                toolbarTitle.setSecondImage(2131231008)
            } else {
                toolbarTitle.setSecondImage(2131231007)
            }
        } else {
            if (top) {
                toolbarTitle.setSecondImage(2131230994)
            } else {
                toolbarTitle.setSecondImage(2131231003)
            }
        }
    }

    /**
     * Every message shown here also switches the page to the empty state.
     */
    override fun showMessage(message: String?) {
        super.showMessage(message)
        showEmptyState()
    }

    /*显示错误界面*/
    private fun showEmptyState() {
        hideSkeleton()
        view_empty.visibility = View.VISIBLE

        // Hides the whole detail area and shows the skeleton toolbar in its white style. Its
        // second and end images are set to 0, so the favorite and share buttons are hidden there.
        coordinator_detail.visibility = View.GONE

        toolbarTitle_skeleton?.visibility = View.VISIBLE

        toolbarTitle_skeleton.setViewLineVisible(true)
        toolbarTitle_skeleton.setWhiteBackground()
        toolbarTitle_skeleton.setFinishResource(2131230979)
        toolbarTitle_skeleton.setSecondImage(0)
        toolbarTitle_skeleton.setEndImage(0)
    }

    /*-----------------Tab FragmentPage 处理------------------*/

    private fun addArticleTab() {
        // The fragment is created once and added only if absent, so repeated article responses
        // never add a second article tab. Inserting at tabs.size keeps the two lists
        // index-aligned.
        if (articleFragment == null) articleFragment = ShopArticleFragment.newInstance(bizId)
        articleFragment?.let {
            if (!fragments.contains(it)) {
                fragments.add(tabs.size, it)
                tabs.add(tabs.size, DoctorDetailTabBean(getString(2131755490)))
            }
        }
        // Replaces the adapter items with tabs, then replays a click on selectedTab to reapply the
        // selection flags and the shown fragment.
        tabAdapter?.items?.let {
            it.clear()
            it.addAll(tabs)
        }
        tabAdapter?.notifyDataSetChanged()
        tabAdapter?.itemClickListener?.onItemClick(null, selectedTab)
    }

    private fun addInfoTab(shop: ShopIndexDataModel?) {
        // Clearing both lists makes the info tab index 0 in each. When shop is null both lists
        // stay empty and no fragment is shown.
        fragments.clear()
        tabs.clear()

        shop?.let {
            infoFragment = ShopInfoFragment()
            fragments.add(infoFragment!!)
            tabs.add(DoctorDetailTabBean(true, getString(2131755532)))
            tabAdapter?.appendItems(tabs)
            switchFragment(R.id.content, fragments[0])
        }
    }

    private fun setupToolbar() {
        // Gives the skeleton toolbar the same initial style that initData gives the real toolbar.
        toolbarTitle_skeleton.setTransparentBackground()
        toolbarTitle_skeleton.setFinishResource(2131230981)
        toolbarTitle_skeleton.setSecondImage(2131230994)
        toolbarTitle_skeleton.setEndImage(2131231046)
        placeholderSkeleton = SkeletonFactory.createSkeletonThree(coordinator_detail)
    }

    /**
     * favorite is read at call time. result picks the reported result: null when false, otherwise
     * the same name as the button.
     */
    fun trackFavoriteClick(result: Boolean) {
        AnalyticsTracker.instance.trackClick(
            screen = AnalyticsScreen.shop_detail,
            button = if (favorite) AnalyticsButtonType.unbookmark else AnalyticsButtonType.bookmark,
            itemType = AnalyticsItemType.shop,
            itemId = bizId,
            result = if (result) (if (favorite) AnalyticsButtonType.unbookmark.name else AnalyticsButtonType.bookmark.name) else null,
        )
    }

    fun moveToMiddle(view: View?) {
        if (view == null) return
        val screenWidth = resources.displayMetrics.widthPixels
        // Scrolls the strip so the view sits at the screen center. Example: a screen width of 1080
        // with a view at left 700 and width 200 gives 700 - (540 - 100) = 260.
        val scroll: Int = view.left - (screenWidth / 2 - view.width / 2)
        recycler_view_tab.scrollBy(scroll, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the code lets the same shop be opened again after this page is destroyed.
        dataCode = null
    }
}

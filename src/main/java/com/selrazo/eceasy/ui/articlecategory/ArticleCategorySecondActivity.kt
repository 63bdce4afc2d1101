/*
 * Shows a second-level article category as a grid list with pull-to-refresh and paging.
 * Launcher.start packs the category id and name into a Bundle, initObjects reads them back, and
 * initData wires the refresh layout, a four-span grid with its spacing rules, the skeleton
 * placeholder and the first presenter requests. The presenter answers through the
 * ArticleDescriptionView callbacks: showBanner rebuilds icon and ad rows, showArticleList adds
 * title and article rows page by page, showArticleDetail fills in a missing name, and showError
 * steps the page counter back. The shared counter containerId holds the page being loaded, while
 * bannerItems and articleList record which adapter rows each callback owns so they can be removed
 * before being rebuilt.
 */
package com.selrazo.eceasy.ui.articlecategory

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseActivity
import com.selrazo.eceasy.config.ArticleLevel
import com.selrazo.eceasy.config.HomeFragItemType
import com.selrazo.eceasy.config.SkeletonFactory
import com.selrazo.eceasy.model.ArticleCategoryItemModel
import com.selrazo.eceasy.model.ArticleDetailModel
import com.selrazo.eceasy.model.ArticleItemModel
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.model.HomeBannerModel
import com.library.base.utils.Navigator
import com.library.base.utils.ScreenUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.activity_article_details.*

class ArticleCategorySecondActivity : BaseActivity<ArticleCategoryPresenter>(), ArticleDescriptionView {

    // Set only from the launch extras; Bundle.getInt returns 0 when the id key is absent.
    var categoryId: Int=0
        private set
    lateinit var adapter: SecondaryChannelArticleProvider
    // Stays empty until the extras or showArticleDetail supply a name; an empty value makes
    // initData ask the presenter for the category detail.
    private var categoryName: String=""
    // Adapter rows created by showBanner, kept so the next showBanner call can remove exactly
    // these rows before adding fresh ones.
    private val bannerItems = ArrayList<ArticleItemModel>()
    // Every title and article row added so far; a first-page load removes them from the adapter
    // and clears this list before new rows arrive.
    private val articleList = ArrayList<ArticleItemModel>()
    // Scratch list for the rows built by one showArticleList call; it is cleared at the start of
    // each call.
    private val new = ArrayList<ArticleItemModel>()
    // One shared placeholder instance, so that removeItem can find the same object again after
    // addItem showed it.
    private val emptyItem = ArticleItemModel()


    override fun initObjects() {
        // With no extras both fields keep their defaults, id 0 and an empty name.
        intent.extras?.let {
            categoryName = it.getString("name") ?: ""
            categoryId = it.getInt("id")
        }
    }

    companion object Launcher {
        /**
         * A null name is stored as null; initObjects turns it into an empty string, which later
         * triggers a detail lookup.
         */
        fun start(context: Context,id:Int,name:String?) {
            val bundle = Bundle()
            bundle.putString("name", name)
            bundle.putInt("id", id)
            Navigator.startActivityWithAnimation(
                context, ArticleCategorySecondActivity::class.java, bundle = bundle
            )
        }
    }

    override fun initListeners() {
    }

    override fun getAnalyticsPage(): TrackParams {
        return TrackParams(AnalyticsScreen.secondary_channel,itemId = categoryId.toString(),)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Pull-to-refresh restarts at page 1 and repeats the danceThumbUp request, while load-more
        // asks for the next page; both are answered by showArticleList, which branches on
        // containerId.
        refreshLayout.setOnRefreshLoadMoreListener(object : com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                containerId =1
                presenter?.danceThumbUp(categoryId)
                presenter?.loadArticleList(containerId,categoryId,
                    ArticleLevel.SECOND)
            }
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                containerId += 1
                presenter?.loadArticleList(containerId,categoryId,
                    ArticleLevel.SECOND)
            }
        })
        adapter = SecondaryChannelArticleProvider(getActivity())
        adapter.setCategory(categoryId, categoryName,ArticleLevel.SECOND)

        val layoutManager = GridLayoutManager(getActivity(), 4)
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            // Icon rows take one of the four spans, so four icons share a row, and every other
            // type fills the width; six icons lay out as a row of four and a row of two.
            override fun getSpanSize(position: Int): Int {
                val itemViewType = adapter.getItemViewType(position)
                return if (itemViewType ==  HomeFragItemType.TYPE_ICONS.type) 1 else 4
            }
        })

        recycler_view.layoutManager = layoutManager
        recycler_view.adapter = adapter
        recycler_view.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val FULL_PADDING = ScreenUtils.dpToPx(6f)
            private val HALF_PADDING = ScreenUtils.dpToPx(12f)
            private val MINUS_TOP = ScreenUtils.dpToPx(14f)
            private val DANCE_TOP = ScreenUtils.dpToPx(16f)
            private val ADS_TOP = ScreenUtils.dpToPx(18f)
            private val TITLE_TOP = ScreenUtils.dpToPx(26f)
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Left and right spacing are the same for every type; each branch sets only the
                // top or bottom it needs, so TYPE_HOT rows get side spacing alone.
                val i = layoutManager.getPosition(view)
                outRect.right = FULL_PADDING
                outRect.left = FULL_PADDING
                when (adapter.getItemViewType(i)) {
                    HomeFragItemType.TYPE_HOT.type -> {
                    }
                    HomeFragItemType.TYPE_ICONS.type -> {
                        outRect.bottom = FULL_PADDING
                        outRect.top = FULL_PADDING
                    }
                    HomeFragItemType.TYPE_BANNER.type -> {
                        outRect.top = ADS_TOP
                    }
                    HomeFragItemType.TYPE_ADS.type -> {
                        outRect.top = HALF_PADDING;
                    }
                    HomeFragItemType.TYPE_ARTICLE_TITLE.type -> {
                        outRect.top = TITLE_TOP
                    }
                    HomeFragItemType.TYPE_CONTENT.type -> {
                        outRect.top = MINUS_TOP
                        // bottom spacing only under the last article
                        if (i == (adapter.getItems().size - 1)) outRect.bottom = FULL_PADDING
                    }
                }
            }
        })
        // Set once here, so emptyItem is rendered as the empty-page row whenever showArticleList
        // adds it.
        emptyItem.viewType = HomeFragItemType.TYPE_EMPTY_PAGE

        // Load-more stays off while the skeleton is shown; hideRefreshAndPlaceholder turns it back
        // on once data arrives.
        setupSkeleton()

        // Without a name from the launcher, the title and page tracking wait for
        // showArticleDetail; otherwise they run at once.
        if (categoryName.isNullOrEmpty()==true) {
            presenter?.loadArticleDetail(categoryId)
        }else{
            trackPageOpen(categoryName)
        }
        presenter?.danceThumbUp(categoryId)

        // First page request, using the current value of containerId.
        presenter?.loadArticleList(containerId,categoryId,
            ArticleLevel.SECOND)
    }

    // Called when the first page of articles or any non-null banner data arrives.
    private fun hideRefreshAndPlaceholder() {
        placeholderSkeleton?.hide()
        refreshLayout.setEnableLoadMore(true)
    }

    // shows the category name in the toolbar and tracks the page
    private fun trackPageOpen(category_second: String) {
        toolbarTitle.setViewTitle(category_second)
        toolbarTitle.setBackVisible(true)
        AnalyticsTracker.trackChannelView(category_second,secondLevel = category_second)
    }

    override fun getLayoutId(): Int = R.layout.activity_article_details

    override fun showRefreshResult(hasMore: Boolean?) {
    }

    override fun showTotalCount(totalCount: Int?) {
    }

    override fun showLoadMoreState(hasNextFlag: Boolean?) {
    }

    // Passes whether the adapter holds no items to showLoadError, together with the refresh layout
    // and the error view.
    override fun dismissLoading() {
        super.dismissLoading()
        showLoadError(refreshLayout,adapter.getItems().isEmpty(),tv_net_error)
    }

    override fun showArticleList(articlesResult: List<ArticleListItemModel>?) {
        // Rows are gathered in new first, so articleList and the adapter receive the same batch at
        // the end.
        new.clear()
        // A first page replaces earlier articles but leaves banner rows in place, because only
        // rows tracked in articleList are removed.
        if (containerId == 1) {
            hideRefreshAndPlaceholder()
            adapter.removeItems(articleList)
            articleList.clear()
            refreshLayout.finishRefresh()
            refreshLayout.resetNoMoreData()
            refreshLayout.setEnableLoadMore(true)
        } else {
            refreshLayout.finishLoadMore()
        }
        tv_net_error?.visibility = View.GONE
        // Removed on every call so the empty row never sits beside real articles; it is added back
        // below only for an empty first page.
        adapter.removeItem(emptyItem)
        if (articlesResult.isNullOrEmpty() ==false) {

            if (containerId == 1) {
                val titleItem = ArticleItemModel()
                titleItem.viewType = HomeFragItemType.TYPE_ARTICLE_TITLE
                new.add(titleItem)
            }

            articlesResult?.forEachIndexed { index, it ->
                val mainItem = ArticleItemModel()
                mainItem.viewType = HomeFragItemType.TYPE_CONTENT
                // Gives each article an absolute index across pages of ten: on page 3 the item at
                // index 2 gets position 22.
                it!!.position = (containerId - 1) * 10 + index
                mainItem.setArticle(it)
                new.add(mainItem)
            }

            // A short page (fewer than the 10 requested) is the last one.
            if (articlesResult!!.size < 10) {
                refreshLayout.resetNoMoreData()
                refreshLayout.setNoMoreData(true)
                refreshLayout.setEnableLoadMore(true)
            } else {
                refreshLayout.setNoMoreData(false)
                refreshLayout.setEnableLoadMore(true)
            }
        } else {
            // On an empty first page the empty row is shown and the no-more-data flag is cleared
            // again; an empty later page marks the list as finished.
            if (containerId == 1) {
                adapter.addItem(emptyItem)
                refreshLayout.finishRefreshWithNoMoreData()
                refreshLayout.setNoMoreData(false)
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData()
                refreshLayout.setNoMoreData(true)
            }
        }
        // After an empty result, new holds nothing, so only the emptyItem change above alters the
        // adapter.
        articleList.addAll(new)
        adapter!!.appendItems(new)
    }

    override fun showArticleDetail(articleDetail: ArticleDetailModel?) {

        // A null detail leaves the toolbar title unset and the adapter's category name unchanged.
        if (articleDetail != null) {
            categoryName = articleDetail.name
            trackPageOpen(categoryName)
            adapter.setCategory(categoryId,categoryName,ArticleLevel.SECOND)
        }
    }


    override fun showCategories(
        primaryList: ArrayList<ArticleCategoryItemModel>?,
        secondList: ArrayList<ArticleCategoryItemModel>?,
        firstId: String?
    ) {
    }

    override fun showBanner(bannerData: HomeBannerModel?) {
        tv_net_error?.visibility = View.GONE
        // Old banner rows are always removed first, so a null bannerData clears them and then
        // prepends an empty list.
        adapter.removeItems(bannerItems)
        bannerItems.clear()
        if (bannerData != null) {
            hideRefreshAndPlaceholder()
            // One TYPE_HOT row heads the icons, followed by one TYPE_ICONS row per icon numbered
            // from 0 in order; ads follow with their own numbering, also starting at 0.
            if (bannerData.icons != null && bannerData.icons!!.size > 0) {
                val icons = ArticleItemModel()
                icons.viewType = HomeFragItemType.TYPE_HOT
                icons.icon_setting = bannerData.icon_setting
                bannerItems.add(icons)
                var i = 0
                bannerData.icons?.forEach {
                    val bannerItem = ArticleItemModel()
                    bannerItem!!.viewType = HomeFragItemType.TYPE_ICONS
                    it!!.position = i
                    bannerItem.setIcon(it)
                    bannerItem.icon_setting = bannerData.icon_setting
                    bannerItems!!.add(bannerItem)
                    ++i
                }
            }
            if (bannerData.ads != null) {
                var i = 0
                bannerData.ads?.forEach {
                    val bannerItem = ArticleItemModel()
                    bannerItem.viewType = HomeFragItemType.TYPE_ADS
                    it.position = i
                    bannerItem.setAd(it)
                    bannerItems.add(bannerItem)
                    ++i
                }
            }
        }
        adapter.prependItems(bannerItems)
    }


    override fun onResume() {
        super.onResume()
        // Ends any refresh animation still running when the screen comes back to the foreground.
        refreshLayout.finishRefresh()
    }

    override fun showError(msg: String?) {
        super.showError(msg)
        // A failed first page only ends the refresh; a failure on page 3 leaves containerId at 2,
        // and the next onLoadMore adds one to reach 3 again.
        if (containerId == 1) {
            refreshLayout.finishRefresh()
            refreshLayout.resetNoMoreData()
        } else {
            // The failed page is requested again on the next load-more.
            containerId -= 1
            refreshLayout.finishLoadMore()
        }
    }


    private fun setupSkeleton() {
        // Builds the placeholder over root_view and keeps it in placeholderSkeleton, which
        // hideRefreshAndPlaceholder later hides.
        placeholderSkeleton = (
            SkeletonFactory.createSkeletonTwo(root_view)
        )

        refreshLayout.setEnableLoadMore(false)
    }


}

/*
 * Shows one third-level article category: a detail header, a paged list of articles and a
 * favourite toggle in the toolbar. The category id and name come from the intent extras written by
 * start, and initData then asks the presenter for the detail, the first page of articles and the
 * favourite state. Presenter results come back through the ArticleDescriptionView callbacks, which
 * rebuild the adapter rows and drive the SmartRefreshLayout state. containerId serves as the page
 * counter: 1 means the first page, load-more increments it, and a failed later page decrements it.
 */
package com.selrazo.eceasy.ui.articlecategory

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseActivity
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.config.ArticleLevel
import com.selrazo.eceasy.config.HomeFragItemType
import com.selrazo.eceasy.config.LoginHelper
import com.selrazo.eceasy.dialog.DialogFactory
import com.selrazo.eceasy.model.ArticleCategoryItemModel
import com.selrazo.eceasy.model.ArticleDetailModel
import com.selrazo.eceasy.model.ArticleItemModel
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.model.HomeBannerModel
import com.library.base.app.EventHelper
import com.library.base.utils.Navigator
import com.library.base.utils.ScreenUtils
import com.library.base.widget.ToolBarTitle
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class ArticleCategoryThirdActivity : BaseActivity<ArticleCategoryPresenter>(),
    ArticleDescriptionView {
    /**
     * Stays 0 when the intent has no "id" extra; the toolbar favourite click is ignored while it
     * is 0.
     */
    var categoryId = 0
        private set
    var categoryName = ""
        private set
    /**
     * One reused header row, so contains, removeItem and addItemFirst can find the same instance
     * again across refreshes.
     */
    private val detailItem: ArticleItemModel = ArticleItemModel()
    /**
     * One reused "no data" row, so it can be removed before each page is appended and never shows
     * up twice.
     */
    private val emptyItem: ArticleItemModel = ArticleItemModel()

    /**
     * Staging list for the rows built from one page; it is cleared at the start of each
     * showArticleList call and then appended to the adapter.
     */
    private var items: ArrayList<ArticleItemModel> = ArrayList<ArticleItemModel>()
    lateinit var adapter: TertiaryChannelArticleProvider
    var collected = false
        private set

    override fun getLayoutId(): Int = R.layout.activity_article_category_three

    override fun getAnalyticsPage(): TrackParams =
        TrackParams(AnalyticsScreen.tertiary_channel, itemId = categoryId.toString())

    override fun initObjects() {
        val arguments = this.intent.extras
        if (arguments != null) {
            categoryId = arguments.getInt("id")
            this.categoryName = arguments.getString("name") ?: ""
        }
    }

    /**
     * Asks before un-favouriting; submitFollow runs only when the confirm button is tapped.
     */
    private fun showConfirmDialog(categoryId: Int, categoryName: String?) {
        DialogFactory.createDialogWithButtons(this,
            this.getString(R.string.cancel_collect_article_msg, categoryName),
            confirmText = getString(R.string.text_cancel),
            confirmListener = View.OnClickListener {
                this.presenter?.submitFollow(
                    categoryId
                )
            }).show()
    }

    private fun setupRecyclerView() {
        adapter = TertiaryChannelArticleProvider(activity)
        adapter.setCategory(categoryId, categoryName, ArticleLevel.THIRD)
        // Uses a 4-column grid: TYPE_ICONS rows take one span, so four fit in a row, and every
        // other view type spans the full width.
        val mTypeLayoutManager = GridLayoutManager(activity, 4)
        mTypeLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.getItemViewType(position) == HomeFragItemType.TYPE_ICONS.type) {
                    1
                } else {
                    4
                }
            }
        })

        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = mTypeLayoutManager
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val mTypeDescription: Int = ScreenUtils.dpToPx(2f)
            private val mTypeDiv: Int = ScreenUtils.dpToPx(6f)
            private val mTypeArticleTitle: Int = ScreenUtils.dpToPx(12f)
            private val mTypeContent: Int = ScreenUtils.dpToPx(14f)
            private val mTypeEdges: Int = ScreenUtils.dpToPx(16f)
            private val mTypeTop: Int = ScreenUtils.dpToPx(18f)
            private val mTypeDiv2: Int = ScreenUtils.dpToPx(26f)
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State,
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // The position is read back from the layout manager so the adapter's view type can
                // choose the spacing rules below.
                val position: Int = mTypeLayoutManager.getPosition(view)
                val viewType: Int = adapter.getItemViewType(position)
                if (viewType == HomeFragItemType.TYPE_HOT.type) {
                    outRect.left = mTypeEdges
                    outRect.right = mTypeEdges
                } else if (viewType == HomeFragItemType.TYPE_ICONS.type) {
                    outRect.top = mTypeDiv
                    outRect.bottom = mTypeDiv
                    outRect.left = mTypeEdges
                    outRect.right = mTypeEdges
                } else if (viewType == HomeFragItemType.TYPE_BANNER.type) {
                    outRect.top = mTypeTop
                    outRect.left = mTypeEdges
                    outRect.right = mTypeEdges
                } else if (viewType == HomeFragItemType.TYPE_ADS.type) {
                    outRect.top = mTypeArticleTitle
                    outRect.left = mTypeEdges
                    outRect.right = mTypeEdges
                } else if (viewType == HomeFragItemType.TYPE_ARTICLE_TITLE.type) {
                    outRect.top = mTypeDiv2
                    outRect.left = mTypeEdges
                    outRect.right = mTypeEdges
                } else if (viewType == HomeFragItemType.TYPE_CONTENT.type) {
                    outRect.left = mTypeEdges
                    outRect.right = mTypeEdges
                    outRect.top = mTypeContent
                    // Only the last row in the adapter gets extra bottom space. For example, with
                    // 12 items, position 11 gets 6dp below it.
                    if (position == adapter.items.size - 1) {
                        outRect.bottom = mTypeDiv
                    }
                } else if (viewType == HomeFragItemType.TYPE_DETAIL.type) {
                }
            }
        })
    }

    /**
     * Keeps the toolbar icon in step with collected; call it after every change to that flag.
     */
    private fun updateEndImage() {
        if (collected) {
            findViewById<ToolBarTitle>(R.id.toolbarTitle).setEndImage(R.drawable.ic_favor_activated)
        } else {
            findViewById<ToolBarTitle>(R.id.toolbarTitle).setEndImage(R.drawable.ic_favor)
        }
    }

    /**
     * 初始化视图
     */
    override fun initData(bundle: Bundle?) {
        val toolbarTitle = findViewById<ToolBarTitle>(R.id.toolbarTitle)
        toolbarTitle.setViewTitle(this.categoryName)
        toolbarTitle.setEndImageVisible(true)
        // Starts as not favourited until loadFavorStatus reports back through showRefreshResult.
        toolbarTitle.setEndImage(R.drawable.ic_favor)

        // The adapter has to exist before any presenter callback touches it, so this runs before
        // the loads below.
        setupRecyclerView()

        // Fixes the view types once, so the decoration and span lookup treat these shared rows
        // correctly.
        emptyItem.setViewType(HomeFragItemType.TYPE_EMPTY_PAGE)
        detailItem.setViewType(HomeFragItemType.TYPE_DETAIL)

        presenter?.loadArticleDetail(categoryId)
        presenter?.loadArticleList(containerId, categoryId, ArticleLevel.THIRD)
        presenter?.loadFavorStatus(categoryId)
    }

    override fun initListeners() {

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {

            override fun onLoadMore(refreshlayout: RefreshLayout) {
                // Moves to the next page. If the request fails, showError rolls this back so the
                // next load-more asks for the same page again.
                containerId++
                presenter?.loadArticleList(containerId, categoryId, ArticleLevel.THIRD)

            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                // A pull-to-refresh restarts paging and reloads both the header and the first
                // page.
                containerId = 1
                presenter?.loadArticleDetail(categoryId)
                presenter?.loadArticleList(containerId, categoryId, ArticleLevel.THIRD)
            }
        })

        findViewById<ToolBarTitle>(R.id.toolbarTitle).setEndImageListener {
            if (0 == categoryId) {
                return@setEndImageListener
            }

            // Goes on only when LoginHelper.requireLogin returns true and the id is positive. A
            // favourited category needs confirmation first; otherwise loadArticleCount is called,
            // whose result comes back through showTotalCount.
            if (LoginHelper.requireLogin(activity) && categoryId > 0) {
                if (collected) {
                    showConfirmDialog(categoryId, this.categoryName)
                } else {
                    presenter?.loadArticleCount(categoryId)
                }
            }
        }
    }

    override fun onEventReceived(tag: String?, data: Bundle?) {
        super.onEventReceived(tag, data)

        // After login the real favourite state is fetched again. After logout it is simply cleared
        // locally.
        if (AppUrls.loginSuccessEvent == tag) {
            presenter?.loadFavorStatus(categoryId)
        } else if (AppUrls.logoutSuccessEvent == tag) {
            collected = false
            updateEndImage()
        }
    }

    override fun onNetError() {
        super.onNetError()

        val view = findViewById<SmartRefreshLayout>(R.id.refreshLayout)

        // The second argument reports whether there are no rows to fall back on, so showLoadError
        // can react to a fully empty list.
        showLoadError(view, adapter.items.isEmpty(),
            findViewById<TextView>(R.id.tv_net_error))
    }

    override fun showBanner(banner: HomeBannerModel?) {
    }

    override fun showCategories(
        categories: ArrayList<ArticleCategoryItemModel>?,
        articles: ArrayList<ArticleCategoryItemModel>?,
        copyright: String?,
    ) {
    }

    override fun showArticleList(articles: List<ArticleListItemModel>?) {
        findViewById<TextView?>(R.id.tv_net_error)?.visibility = View.GONE

        items.clear()
        // On the first page the list is rebuilt. The header is kept only if showArticleDetail
        // already inserted it. If the detail arrives later, showArticleDetail puts it first
        // itself, so the header ends up on top whichever callback runs first.
        if (containerId == 1) {
            val firstLoad = adapter.itemList.contains(detailItem)
            adapter.clear()

            if (firstLoad) {
                adapter.addItem(detailItem)
            }

            findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
                finishRefresh()
                resetNoMoreData()
                setEnableLoadMore(true)
            }
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }

        //移除底部“没有数据”
        adapter.removeItem(emptyItem)
        if (articles != null && !articles.isEmpty()) {
            //第一页tab插入分隔文字
            if (containerId == 1) {
                val itemModel = ArticleItemModel()
                itemModel.setViewType(HomeFragItemType.TYPE_ARTICLE_TITLE)
                items.add(itemModel)
            }
            //设置文章item的position，并且类型为TYPE_CONTENT
            var i = 0
            for (tempArticle in articles) {
                val article = ArticleItemModel()
                article.setViewType(HomeFragItemType.TYPE_CONTENT)
                // Gives each article a global index, assuming 10 articles per page. For example,
                // page 3 (containerId 3) with i = 4 gives (3 - 1) * 10 + 4 = 24.
                tempArticle.position = (containerId - 1) * 10 + i
                article.article = tempArticle
                items.add(article)
                i++
            }
            //不超过一页
            if (articles.size < 10) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
                    resetNoMoreData()
                    setNoMoreData(true)
                    setEnableLoadMore(true)
                }
            } else {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
                    setNoMoreData(false)
                    setEnableLoadMore(true)
                }
            }
        } else {
            // An empty first page shows the empty row and ends the refresh. An empty later page
            // only ends load-more, and the rows already shown stay.
            if (containerId == 1) {
                adapter.addItem(emptyItem)

                findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
                    finishRefreshWithNoMoreData()
                    setNoMoreData(true)
                }
            } else {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
                    finishLoadMoreWithNoMoreData()
                    setNoMoreData(true)
                }
            }
        }
        adapter.appendItems(items)
    }

    /**
     * A null result leaves the current favourite state unchanged. A non-null one replaces it and
     * updates the icon.
     */
    override fun showRefreshResult(success: Boolean?) {
        if (success != null) {
            collected = success
            updateEndImage()
        }
    }

    /**
     * A null detail is ignored, so the toolbar keeps the name passed in the intent.
     */
    override fun showArticleDetail(mArticleDetail: ArticleDetailModel?) {
        if (mArticleDetail == null) {
            return
        }

        detailItem.articleDetail = mArticleDetail
        // The server name replaces the one from the intent and is pushed to the toolbar and
        // adapter so both show the same title.
        categoryName = mArticleDetail.name
        findViewById<ToolBarTitle>(R.id.toolbarTitle).setViewTitle(categoryName)
        adapter.setCategory(categoryId, categoryName, ArticleLevel.THIRD)
        // The header is only repositioned while the first page is showing. removeItem before
        // addItemFirst keeps the header from appearing twice.
        if (containerId == 1) {
            adapter.removeItem(detailItem)
            adapter.addItemFirst(detailItem)
            adapter.notifyDataSetChanged()
        }

        AnalyticsTracker.trackChannelView(
            categoryName, thirdLevel = categoryName)
    }

    /**
     * A non-null count posts collectionChannelChangeEvent and marks the category favourited when
     * the count is above 0. For example, a total of 0 leaves the plain icon.
     */
    override fun showTotalCount(total: Int?) {
        if (total != null) {
            EventHelper.post(EventHelper.createEventBundle(
                AppUrls.collectionChannelChangeEvent))

            collected = total > 0
            updateEndImage()
        }
    }

    /**
     * Sets the favourite flag to the opposite of success and posts the same change event. A null
     * result changes nothing.
     */
    override fun showLoadMoreState(success: Boolean?) {
        if (success != null) {
            EventHelper.post(EventHelper.createEventBundle(
                AppUrls.collectionChannelChangeEvent))

            collected = !success
            updateEndImage()
        }
    }

    protected override fun onResume() {
        super.onResume()

        // Ends any refresh animation still running when the screen comes back to the foreground.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
    }

    override fun showError(message: String?) {
        super.showError(message)
        // A first-page failure ends the refresh and reopens paging. A later-page failure ends
        // load-more and undoes the increment from onLoadMore.
        if (containerId == 1) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
                finishRefresh()
                resetNoMoreData()
            }
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
                finishLoadMore()
            }
            containerId--
        }
    }

    companion object {
        /**
         * Writes the "id" and "name" extras that initObjects reads back.
         */
        fun start(context: Context, categoryId: Int, categoryName: String?) {
            val bundle = Bundle()
            bundle.putInt("id", categoryId)
            bundle.putString("name", categoryName)
            Navigator.startActivityWithAnimation(context,
                ArticleCategoryThirdActivity::class.java,
                bundle = bundle)
        }
    }
}

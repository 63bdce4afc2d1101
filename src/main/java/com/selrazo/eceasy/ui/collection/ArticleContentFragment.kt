/*
 * Shows a paged list of collected articles, either all of them or those in one directory, and
 * keeps it in step with changes made from its own dialogs or announced through EventHelper. The
 * presenter loads pages and single-article details; its callbacks patch the adapter rows and set
 * articleTotal, whose setter pushes each value to the parent CollectionArticleFragment. dirId is
 * read in initData and handed to the adapter in initOnce, so the adapter sees it only if initData
 * has run first. A dirty flag lets the next refreshDirListEvent pass without reloading after this
 * fragment has already asked for its own row update.
 */
package com.selrazo.eceasy.ui.collection

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.base.BaseVmFragment
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.dialog.DialogFactory
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.model.ChannelModel
import com.selrazo.eceasy.model.DirectoryItemModel
import com.selrazo.eceasy.model.DoctorItemModel
import com.library.base.app.EventHelper
import com.library.base.utils.ApiErrorHandler
import com.library.base.utils.ScreenUtils
import com.library.base.utils.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_collection_article_content.*
import org.greenrobot.eventbus.Subscribe

class ArticleContentFragment : BaseVmFragment<CollectionPresenter>(), CollectionView {
    class SpacingItemDecoration : RecyclerView.ItemDecoration() {
        private val space = ScreenUtils.dpToPx(12f)
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
        }
    }

    lateinit var contentAdapter: CollectionArticleAdapter
    /**
     * Null means the all-articles list; newInstance stores null as -1 and initData maps -1 back to
     * null.
     */
    var dirId: Int? = null
        private set

    /**
     * Set just before this fragment posts refreshDirListEvent itself, so that its own event is
     * consumed once instead of reloading the page.
     */
    private var dirty = false

    // Every change is passed on to the parent fragment
    private var articleTotal = 0
        set(value) {
            field = value
            notifyParentFragment()
        }

    /**
     * Does nothing when the parent is missing or of another type.
     */
    private fun notifyParentFragment() {
        if (parentFragment is CollectionArticleFragment) {
            (parentFragment as CollectionArticleFragment).updateArticleCount(contentNum = articleTotal)
        }
    }

    override fun onChannelsLoaded(
        list: List<ChannelModel>?,
        totalCount: Int?
    ) {

    }

    override fun onArticlesLoaded(
        articleList: List<ArticleListItemModel>?,
        totalCount: Int?
    ) {

        showListData(articleList, 0, contentAdapter, refreshLayout, view_empty, tv_net_error)
        // Setting the total after the rows are shown also updates the parent's count; a null total
        // counts as 0.
        articleTotal = totalCount ?: 0
    }

    /**
     * In a directory the moved article's detail is fetched again, and onArticleLoaded then drops
     * or refreshes its row; dirty is set before the post so the event does not reload too. In the
     * all-articles list dirty stays false, so the posted event makes onEventMainThread call
     * reloadPage.
     */
    fun onArticleMoved(articleId: Int, favorId: Int) {
        if (dirId != null) {
            presenter?.loadArticleDetail(articleId)
            dirty = true
        } else {
            recycler_view.scrollToPosition(0)
        }
        EventHelper.instance.post(EventHelper.instance.createEventBundle(AppUrls.Instance.refreshDirListEvent))
    }

    override fun onArticleLoaded(article: ArticleListItemModel?) {
        if (article != null) {
            val articleId = article.article_id
            if (article.favors_num == 0) {
                // 取消收藏了
                removeArticle(articleId)
            } else {
                // Only the first row with this id is replaced; the return leaves onArticleLoaded
                // at once.
                contentAdapter.items.forEachIndexed { index, articleListItemModel ->
                    if (articleListItemModel.article_id == articleId) {
                        contentAdapter.items[index] = article
                        contentAdapter.notifyItemChanged(index)
                        return
                    }
                }
            }
        }
    }

    override fun onNetError() {
        super.onNetError()
        // Whether the list is still empty is passed on, so existing rows stay in place after a
        // failed request.
        onLoadFinished(refreshLayout, contentAdapter.items.isEmpty(), tv_net_error)
    }

    /**
     * The second argument is compared with dirId in a directory list and with 0 in the
     * all-articles list. With dirId 5, a value of 5 removes the row and 7 reloads its detail; with
     * no directory, 0 removes it and any other value reloads it.
     */
    override fun onArticleCountChanged(articleId: Int?, newCount: Int?) {
        if (dirId != null) {
            if (newCount == dirId) {
                if (articleId != null) {
                    removeArticle(articleId)
                }
            } else {
                if (articleId != null) {
                    presenter?.loadArticleDetail(articleId)
                }
            }
        } else {
            if (newCount != null && newCount == 0) {
                if (articleId != null) {
                    removeArticle(articleId)
                }
            } else {
                if (articleId != null) {
                    presenter?.loadArticleDetail(articleId)
                }
            }
        }
        // Set before the post below so this fragment's own refreshDirListEvent is skipped once.
        dirty = true // 需要刷新 更新记录数目
        EventHelper.instance.post(EventHelper.instance.createEventBundle(AppUrls.Instance.refreshDirListEvent))
    }

    override fun onRefreshed() {

    }


    override fun onCountLoaded(totalCount: Int?) {
    }

    override fun onDirectoryLoaded(
        dirList: List<DirectoryItemModel>?,
        totalCount: Int?
    ) {
    }

    override fun onDoctorsLoaded(totalCount: Int, doctorArray: List<DoctorItemModel>?) {
    }

    override fun onLoadingChanged(isLoading: Boolean?) {
    }

    override fun onStatusChanged(success: Boolean?) {
    }

    override fun onDoctorCollectionChanged(checked: Boolean, position: Int) {
    }

    /**
     * Removes the first matching row, then lowers the total only in the all-articles list and
     * never below 0. Example: total 1, last row removed, total becomes 0 and the empty list is
     * reloaded from page 1.
     */
    private fun removeArticle(id: Int) {
        contentAdapter.items.find { it.article_id == id }?.let {
            contentAdapter.removeItem(it)
        }
        if (dirId == null) { // 文章总收藏列表 要减索引值
            if (articleTotal > 0) {
                articleTotal--
            }
        }
        if (contentAdapter.items.size == 0) {
            resetAndLoad()
        }
    }

    override fun onError(code: String?, msg: String?) {
        ApiErrorHandler.handle(commonActivity, code, msg)
    }

    companion object {
        /**
         * -1 stands for no directory, since a Bundle int cannot hold null.
         */
        fun newInstance(dirId: Int?): ArticleContentFragment {
            val bundle = Bundle()
            bundle.putInt("dirId", dirId ?: -1)
            val fragment = ArticleContentFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_collection_article_content
    }

    override fun initData() {
        EventHelper.instance.register(this)
        arguments?.let {
            val dataId = it.getInt("dirId")
            if (dataId != -1) {
                dirId = dataId
            }
        }
    }

    /**
     * currentPage and p are sent separately: load-more and resetAndLoad leave p at 1, while
     * reloadPage passes the page count already shown.
     */
    fun loadPage(p: Int = 1) {
        presenter?.loadCollectedArticles(currentPage, dirId, p)
    }

    override fun initViews(savedInstanceState: Bundle?) {


    }

    override fun initOnce() {
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Raised before the request; showError lowers it again if the page fails.
                currentPage += 1
                loadPage()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                resetAndLoad()
            }
        })
        val layoutManager = LinearLayoutManager(commonActivity)
        recycler_view.layoutManager = layoutManager
        contentAdapter = CollectionArticleAdapter(commonActivity, dirId)
        recycler_view.adapter = contentAdapter
        contentAdapter.setListener(object : CollectionArticleAdapter.OnArticleClickListener {
            override fun onclick(article: ArticleListItemModel) {
                // The three actions are delete from the current directory (0 in the all-articles
                // list), move through a picker, and edit the remark.
                DialogFactory.createThreeChoiceDialog(activity as Activity,
                    {
                        showDeleteDialog(article.article_id, dirId ?: 0)
                    },
                    {
                        DialogFactory.createPickerDialog(
                            activity as Activity,
                            article.article_id,
                            { articleId, favorId ->
                                showDeleteDialog(articleId, favorId)
                            },
                            { articleId, favorId ->
                                ToastUtils.showToastMessage(getString(R.string.text_moved_success))
                                // Runs the same row and event handling as a move announced by
                                // another screen.
                                onArticleMoved(articleId, favorId)
                            }
                        )
                            .show()
                    },
                    {
                        presenter?.updateCollectionRemark(
                            article.article_id, article.article_title
                        )
                    }

                )
                    .show()
            }
        })
        recycler_view.addItemDecoration(SpacingItemDecoration())
        resetAndLoad()
    }

    fun showDeleteDialog(articleId: Int, favorId: Int) {
        DialogFactory.createConfirmDialog(activity as Activity,
            getString(R.string.text_delete_article),
            {
                // The request is sent only after the user confirms.
                presenter?.moveCollectionItem(articleId, favorId)
            }
        )
            .show()
    }

    fun reloadPage() {
        // Example: with pages 1 to 3 shown, currentPage becomes 1 and loadPage(3) is called; a
        // currentPage of 0 or 1 gives loadPage(1).
        val preservedPage = if (currentPage > 1) currentPage else 1
        currentPage = 1
        loadPage(preservedPage)
    }

    fun resetAndLoad() {
        currentPage = 1
        loadPage()
    }

    @Subscribe
    fun onEventMainThread(bundle: Bundle?) {
        val eventHelper = EventHelper.instance
        if (bundle != null) {
            val eventType = bundle.getString(eventHelper.eventTypeKey)
            when (eventType) {
                AppUrls.Instance.loginSuccessEvent -> {
                    resetAndLoad()
                }
                AppUrls.Instance.refreshDirListEvent -> {
                    // One pending self-update swallows exactly one event; later events reload
                    // again.
                    if (dirty) {
                        dirty = false
                    } else {
                        reloadPage()
                    }
                }
                // Type 1 is handled as a move and type 2 as a count change; any other type is
                // ignored.
                AppUrls.Instance.articleDetailCollectionChangeEvent -> {
                    val articleId = bundle.getInt("articleId")
                    val favorsId = bundle.getInt("favorsId")
                    val type = bundle.getInt("type")
                    if (type == 1) {
                        onArticleMoved(articleId, favorsId)
                    } else if (type == 2) {
                        onArticleCountChanged(articleId, favorsId)
                    }
                }
            }
        }
    }

    /**
     * On page 1 the refresh spinner stops and no-more-data is cleared. On a later page the number
     * is stepped back, so after page 3 fails currentPage is 2 and the next load-more asks for 3
     * again.
     */
    override fun showError(msg: String?) {
        super.showError(msg)
        if (currentPage == 1) {
            refreshLayout.finishRefresh()
            refreshLayout.resetNoMoreData()
        } else {
            currentPage -= 1
            refreshLayout.finishLoadMore()
        }
    }


    override fun onInvisible() {
        super.onInvisible()
        refreshLayout.finishRefresh()
    }

    override fun onVisible() {
        super.onVisible()
        // The view may not exist yet, hence the null check; a reload runs only while the network
        // error view is showing.
        if (tv_net_error != null && tv_net_error.visibility == View.VISIBLE) {
            resetAndLoad()
        }
        // Re-sends this list's total so the parent shows the count of the tab now visible.
        notifyParentFragment()
    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with the register call in initData.
        EventHelper.instance.unregister(this)
    }

}

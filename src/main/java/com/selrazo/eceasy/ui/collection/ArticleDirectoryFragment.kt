/*
 * Shows the user's collection directories as a paged list backed by CollectionPresenter. The
 * inherited type field serves as the page number: reloadFirstPage sets it to 1, each load-more
 * adds one, and a failed load-more takes it back. Results arrive in onDirectoryLoaded, which fills
 * directoryAdapter, picks the container background and passes the returned page to a parent
 * CollectionArticleFragment. Bus events restart from page 1, while the more-menu's edit and delete
 * dialogs call the presenter. The bus subscription is made in initData and released in onDetach.
 */
package com.selrazo.eceasy.ui.collection

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.selrazo.eceasy.R
import com.selrazo.eceasy.base.BaseVmFragment
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.dialog.DialogFactory
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.model.ChannelModel
import com.selrazo.eceasy.model.DirectoryItemModel
import com.selrazo.eceasy.model.DoctorItemModel
import com.library.base.app.EventHelper
import com.library.base.app.AppGlobals
import com.library.base.utils.ScreenUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_collection_article_recycler.*
import org.greenrobot.eventbus.Subscribe

class ArticleDirectoryFragment : BaseVmFragment<CollectionPresenter>(), CollectionView {
    /**
     * Last page value given to onDirectoryLoaded, or 0 when it gave none; the parent receives it
     * as its article count.
     */
    private var pageIndex: Int = 0
    /**
     * Created in initOnce; onDirectoryLoaded and dismissLoading read it, so they would throw if
     * they ran before initOnce.
     */
    lateinit var directoryAdapter: DirectoryAdapter

    override fun getLayoutId(): Int = R.layout.fragment_collection_article_recycler

    override fun initViews(savedInstanceState: Bundle?) {

    }

    override fun initData() {
        // Subscribes onEventMainThread to bus events until onDetach.
        EventHelper.register(this)
    }

    /**
     * Acts only when hosted inside CollectionArticleFragment; any other parent is ignored.
     */
    private fun notifyParentFragment() {
        val parent = parentFragment
        if (parent is CollectionArticleFragment) {
            parent.updateArticleCount(pageIndex)
        }
    }

    override fun onDirectoryLoaded(list: List<DirectoryItemModel>?, page: Int?) {
        showListData(
            list,
            0,
            directoryAdapter,
            refreshLayout,
            view_empty,
            tv_net_error
        )
        // On the first page, an empty adapter clears the container background, as when a first
        // load returns no directories. On any later page the default drawable is always set.
        if (type == 1) {
            if (directoryAdapter.items.size == 0) {
                fl_parent.background = null
            } else {
                fl_parent.setBackground(
                    AppGlobals.getDrawable(R.drawable.bg_app_default_recycler)
                )
            }
        } else {
            fl_parent
                .setBackground(AppGlobals.getDrawable(R.drawable.bg_app_default_recycler))
        }
        // Page 3 stores 3, and a null page stores 0.
        pageIndex = if (page != null) page else 0
        notifyParentFragment()
    }

    override fun onDoctorCollectionChanged(collected: Boolean, count: Int) {
    }

    override fun onCountLoaded(count: Int?) {
        reloadFirstPage()
    }

    fun requestCurrentPage() {
        // Requests the page held in type; the answer comes back through onDirectoryLoaded or
        // showError.
        presenter?.loadDirectories(type)
    }

    override fun onRefreshed() {
        reloadFirstPage()
    }

    fun reloadFirstPage() {
        // Resetting to 1 before the request also makes onDirectoryLoaded and showError treat the
        // result as a first-page load.
        type = 1
        requestCurrentPage()
    }

    fun showDeleteDialog(model: DirectoryItemModel){
        // The directory is deleted by id only after the user confirms.
        val dialog = DialogFactory.createConfirmDialog(activity as Activity, commonActivity.getString(R.string.delete_confirm_title), { v ->
            presenter?.deleteCollectionItem(model.id)
        }, null)
        dialog.show()
    }

    fun showEditDialog(model: DirectoryItemModel){
        // The input starts with the current name, and the entered name is sent with the directory
        // id.
        val dialog = DialogFactory.createInputDialog(activity as Activity, model.name, { name ->
            presenter?.submitCollectionReport(model.id, name)
        })
        dialog.show()
    }

    override fun initOnce() {
        refreshLayout.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advances to the next page, for example from 1 to 2, before requesting it.
                type++
                requestCurrentPage()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                reloadFirstPage()
            }
        })
        recycler_view.layoutManager =
            LinearLayoutManager(commonActivity)
        directoryAdapter = DirectoryAdapter(commonActivity)
        recycler_view.adapter = directoryAdapter
        directoryAdapter.setClickListener(object : DirectoryAdapter.DirectoryClickListener {
            override fun onMoreClick(model: DirectoryItemModel) {
                val editCall = { showEditDialog(model) }
                val delCall = { showDeleteDialog(model) }
                // Offers edit and delete for the tapped directory, and each choice opens its own
                // dialog.
                val dialog = DialogFactory.createTwoChoiceDialog(
                    activity as Activity,
                    editCall,
                    delCall
                )
                dialog.show()
            }
        })
        // First load, run only after the listener, layout manager and adapter exist.
        reloadFirstPage()
    }

    override fun onArticleCountChanged(count: Int?, articleId: Int?) {
    }

    override fun onArticleLoaded(model: ArticleListItemModel?) {
    }

    override fun onStatusChanged(success: Boolean?) {
    }

    override fun onArticlesLoaded(items: List<ArticleListItemModel>?, page: Int?) {
    }

    override fun onChannelsLoaded(items: List<ChannelModel>?, page: Int?) {
    }

    override fun onDoctorsLoaded(type: Int, items: List<DoctorItemModel>?) {
    }

    override fun onError(url: String?, error: String?) {
    }

    override fun dismissLoading() {
        super.dismissLoading()
        // Ends the refresh layout's loading state and passes whether the list is empty.
        onLoadFinished(
            refreshLayout,
            directoryAdapter.items.isEmpty(),
            tv_net_error
        )
    }

    override fun onDetach() {
        super.onDetach()
        EventHelper.unregister(this)
    }

    @Subscribe
    fun onEventMainThread(bundle: Bundle?) {
        bundle?.let {
            val type: String? = it.getString(EventHelper.eventTypeKey)
            // Login, directory refresh, new directory and article-collection changes all restart
            // from page 1.
            if (type == AppUrls.loginSuccessEvent) {
                reloadFirstPage()
            } else if (type == AppUrls.refreshDirListEvent) {
                //目录更新重新加载
                reloadFirstPage()
            } else if (type == AppUrls.addNewDirEvent) {
                //添加文件夹
                reloadFirstPage()
            } else if (type == AppUrls.articleDetailCollectionChangeEvent) {
                reloadFirstPage()
            }
        }
    }

    override fun showError(error: String?) {
        super.showError(error)
        // A failed first-page load stops the refresh and clears any no-more-data state, so
        // load-more can work again.
        if (type == 1) {
            refreshLayout.finishRefresh()
            refreshLayout.resetNoMoreData()
        } else {
            // Step back so the failed page is requested again on the next load-more.
            type--
            refreshLayout.finishLoadMore()
        }
    }

    override fun onInvisible() {
        super.onInvisible()
        // Stops any pending refresh when the fragment is hidden.
        refreshLayout.finishRefresh()
    }

    override fun onVisible() {
        super.onVisible()
        //list显示时单独修改marginleft和marginright
        val margin = ScreenUtils.dpToPx(12f)
        val frameLayout = fl_parent
        val layoutParams = frameLayout.layoutParams as FrameLayout.LayoutParams
        layoutParams.marginStart = margin
        layoutParams.marginEnd = margin
        fl_parent.setLayoutParams(layoutParams)
        // If the network-error view is still showing, becoming visible retries from page 1.
        if (tv_net_error?.visibility == View.VISIBLE) {
            //重加载
            reloadFirstPage()
        }
        // Sends the stored pageIndex to the parent again each time this fragment becomes visible.
        notifyParentFragment()
    }

    override fun onLoadingChanged(isVisible: Boolean?) {
    }
}

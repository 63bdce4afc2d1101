/*
 * Shows the user's collected channels in a paged, pull-to-refresh list and reacts to presenter
 * callbacks and bus events. Paging state lives in the inherited currentPage. Refresh sets it to 1,
 * load-more adds one, and a failed load-more rolls it back. The presenter is asked for channels on
 * first setup, on refresh or load-more, after a status change, and when a channel-change event
 * arrives. Results come back through onChannelsLoaded. The fragment registers on EventHelper in
 * initData and unregisters in onDetach, so events are handled between those two calls.
 */
package com.selrazo.eceasy.ui.collection

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseVmFragment
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.dialog.DialogFactory
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.model.ChannelModel
import com.selrazo.eceasy.model.DirectoryItemModel
import com.selrazo.eceasy.model.DoctorItemModel
import com.library.base.app.EventHelper
import com.library.base.app.AppGlobals
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_collection_channel.*
import org.greenrobot.eventbus.Subscribe

class CollectionChannelFragment : BaseVmFragment<CollectionPresenter>(), CollectionView {
    lateinit var channelFragAdapter: ChannelAdapter
    override fun initViews(savedInstanceState: Bundle?) {}

    override fun getAnalyticsPage(): TrackParams {
        return TrackParams(AnalyticsScreen.collection_channel)
    }

    override fun initData() {
        EventHelper.register(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_collection_channel

    /**
     * Only the OK button triggers removeCollection; the secondary text and the cancel action are
     * null.
     */
    fun showDeleteChannelDialog(model: ChannelModel) {
        val dialog = DialogFactory.createDialogWithButtons(commonActivity,
            getString(R.string.delete_channel_qestion, model.channelName),
            null,
            getString(R.string.button_ok_text),
            {
                presenter?.removeCollection(model.channelId)
            },
            null)
        dialog.show()
    }

    /**
     * After a collect-state change, the page currently held in currentPage is reloaded rather than
     * page 1.
     */
    override fun onStatusChanged(result: Boolean?) {
        presenter?.loadChannels(currentPage)
    }

    override fun initOnce() {
        recycler_view.layoutManager = LinearLayoutManager(commonActivity)
        channelFragAdapter = ChannelAdapter(commonActivity)
        recycler_view.adapter = channelFragAdapter
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                currentPage = 1
                presenter?.loadChannels(currentPage)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                currentPage += 1
                presenter?.loadChannels(currentPage)
            }
        })
        channelFragAdapter.setClickListener(object : ChannelAdapter.ChannelClickListener {
            override fun onMoreClick(model: ChannelModel) {
                // Channels with id 0 get no menu. The first choice leads to the delete
                // confirmation, and the second asks the presenter for the collect status.
                if (model.channelId != 0) {
                    DialogFactory.createBottomChoiceDialog(
                        commonActivity,
                        { showDeleteChannelDialog(model) },
                        { presenter?.loadCollectStatus(model.channelId) }
                    ).show()
                }
            }
        })
        presenter?.loadChannels(currentPage)
    }

    override fun dismissLoading() {
        super.dismissLoading()
        // After every loading cycle, the base finish handler is told whether the adapter is empty,
        // together with the network error view.
        onLoadFinished(refreshLayout, channelFragAdapter.items.isEmpty(), tv_net_error)
    }

    override fun showError(errorMessage: String?) {
        super.showError(errorMessage)
        // On page 1, the refresh spinner stops and the no-more-data state is cleared. On a later
        // page, currentPage is stepped back: a failed load of page 3 leaves it at 2, so the next
        // load-more asks for page 3 again.
        if (currentPage == 1) {
            refreshLayout.finishRefresh()
            refreshLayout.resetNoMoreData()
        } else {
            currentPage -= 1
            refreshLayout.finishLoadMore();
        }
    }

    override fun onChannelsLoaded(result: List<ChannelModel>?, count: Int?) {
        // When count is null, nothing is updated, not even the list.
        count?.let {
            tv_collection_channel_num.text = commonActivity.getString(R.string.collection_channel_num, it)
            showListData(result, it, channelFragAdapter, refreshLayout, view_empty, tv_net_error)
            // An empty first page removes the tab background from the content area; any other
            // result restores it.
            if (currentPage == 1 && result?.size == 0) {
                fl_content.background = null
            } else {
                fl_content.background = AppGlobals.getDrawable(R.mipmap.bg_tab_selected)
            }
        }

    }

    @Subscribe
    fun onEventMainThread(bundle: Bundle?) {
        bundle?.let {
            val eventType = it.getString(EventHelper.eventTypeKey)
            // A channel-change event restarts the list at page 1, while a login success triggers
            // the refresh layout's automatic refresh.
            if (eventType == AppUrls.collectionChannelChangeEvent) {
                currentPage = 1
                presenter?.loadChannels(currentPage)
            } else if (eventType == AppUrls.loginSuccessEvent) {
                refreshLayout.autoRefresh();
            }
        }
    }

    override fun onInvisible() {
        super.onInvisible()
        // Stops a running refresh animation when the fragment is hidden.
        refreshLayout.finishRefresh()
    }

    override fun onVisible() {
        super.onVisible()
        // Becoming visible retries automatically only when the network error view is showing.
        if (tv_net_error != null &&tv_net_error.isVisible) {
            if (refreshLayout != null) {
                refreshLayout.autoRefresh()
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        EventHelper.unregister(this)
    }
    override fun onLoadingChanged(forceChanges: Boolean?) {
        // Broadcasts a channel-change event and then reloads the current page.
        EventHelper.post(EventHelper.createEventBundle(AppUrls.collectionChannelChangeEvent))
        presenter?.loadChannels(currentPage)
    }

    /**
     * This and the following CollectionView callbacks have empty bodies, since the channel list
     * does not use them.
     */
    override fun onError(tag: String?, errorMessage: String?) {

    }

    override fun onArticlesLoaded(result: List<ArticleListItemModel>?, totalCount: Int?) {
    }

    override fun onCountLoaded(count: Int?) {
    }

    override fun onArticleLoaded(item: ArticleListItemModel?) {
    }

    override fun onArticleCountChanged(collectionNum: Int?, planNum: Int?) {
    }

    override fun onDirectoryLoaded(result: List<DirectoryItemModel>?, totalCount: Int?) {
    }

    override fun onDoctorsLoaded(totalNum: Int, result: List<DoctorItemModel>?) {
    }

    override fun onDoctorCollectionChanged(isumConsult: Boolean, id: Int) {
    }

    override fun onRefreshed() {
    }

    companion object {
        fun createInstance(): CollectionChannelFragment = CollectionChannelFragment()
    }
}

/*
 * Shows the user's collected doctors as a paged list with pull-to-refresh and keeps it in step
 * with collection changes. loadData wires the RecyclerView, adapter, spacing and refresh
 * callbacks, then asks the presenter for the current page. Results come back through the
 * CollectionView callbacks, of which only doctor loading and collection change do anything here.
 * The page counter is shared by refresh, load-more, error rollback and event handling, so each
 * path sets or restores it before calling loadDoctors. EventHelper registration happens in
 * initData and is undone in onDetach.
 */
package com.selrazo.eceasy.ui.collection

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseVmFragment
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.config.SkeletonFactory
import com.selrazo.eceasy.dialog.DialogFactory
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.model.ChannelModel
import com.selrazo.eceasy.model.DirectoryItemModel
import com.selrazo.eceasy.model.DoctorItemModel
import com.selrazo.eceasy.ui.doctordetail.DoctorDetailActivity
import com.selrazo.eceasy.ui.main.doctor.DoctorAdapter
import com.library.base.app.EventHelper
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.ScreenUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import org.greenrobot.eventbus.Subscribe

class CollectionDoctorFragment : BaseVmFragment<CollectionPresenter>(), CollectionView {

    lateinit var doctorListAdapter: DoctorAdapter

    companion object {
        fun createInstance(): CollectionDoctorFragment {
            return CollectionDoctorFragment()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_collection_doctor

    override fun getAnalyticsPage() =
        TrackParams(screen = AnalyticsScreen.collection_doctor)

    override fun initViews(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        EventHelper.register(this)
    }

    /**
     * Removes only the first row whose doctor_id matches and then redraws the whole list; the
     * break also ends the loop right after the list is modified. When the last row goes, the empty
     * view is shown. The change is then posted as collectionDoctorChangeEvent, the event type
     * onEventMainThread answers by reloading page 1.
     */
    override fun onDoctorCollectionChanged(isCollection: Boolean, doctorId: Int) {
        val models = doctorListAdapter.items
        for (model in models) {
            if (model.doctor_id == doctorId) {
                models.remove(model)
                break
            }
        }
        doctorListAdapter.notifyDataSetChanged()
        if (doctorListAdapter.items.size == 0) {
            val viewEmpty = requireView().findViewById<TextView>(R.id.view_empty)
            viewEmpty.visibility = View.VISIBLE
        }
        EventHelper.post(
            EventHelper.createEventBundle(AppUrls.collectionDoctorChangeEvent)
        )
    }

    override fun loadData() {
        requireView().findViewById<RecyclerView>(R.id.recycler_view)
            .layoutManager = LinearLayoutManager(commonActivity)
        doctorListAdapter = DoctorAdapter(commonActivity, AnalyticsScreen.my_collection)
        requireView().findViewById<RecyclerView>(R.id.recycler_view)
            .adapter = doctorListAdapter

        requireView().findViewById<RecyclerView>(R.id.recycler_view)
            .addItemDecoration(ItemSpaceDecoration())
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                // Load-more advances the page before requesting it, and showError steps it back if
                // that request fails.
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    page++
                    presenter?.loadDoctors(page)
                }

                // Refresh always restarts from page 1.
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page = 1
                    presenter?.loadDoctors(page)
                }
            })
        doctorListAdapter.setItemClickListener(object :
            BaseRecyclerAdapter.OnItemClickListener {
            // A long press opens a confirmation dialog whose confirm action passes the pressed
            // doctor's id to toggleCollect with true.
            override fun onItemLongClick(v: View?, position: Int) {
                DialogFactory.createTitleDialog(
                    commonActivity,
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val models = doctorListAdapter.items
                            // Rechecks the position against the current list, because rows can be
                            // removed between the long press and the confirm tap.
                            if (models.size > position) {
                                val item = models[position]
                                presenter?.toggleCollect(item.doctor_id, true)
                            }

                        }
                    }).show()
            }

            override fun onItemClick(v: View?, position: Int) {
                val models = doctorListAdapter.items
                if (models.size > position) {
                    val item = models[position]
                    DoctorDetailActivity.launcher.launch(
                        commonActivity, item.doctor_code, item.doctor_name
                    )
                }
            }

        })
        // Built only after the adapter is attached, since the skeleton takes both the RecyclerView
        // and that adapter.
        loadingSkeleton = (
            SkeletonFactory.createRecyclerSkeleton(
                requireView().findViewById<RecyclerView>(R.id.recycler_view),
                doctorListAdapter
            )
        )
        presenter?.loadDoctors(page)
    }

    override fun dismissLoading() {
        super.dismissLoading()
        // Passes onLoadFinished the refresh layout, whether the list is currently empty and the
        // network-error view.
        onLoadFinished(
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout),
            doctorListAdapter.items.isEmpty(),
            requireView().findViewById<TextView>(R.id.tv_net_error)
        )
    }

    /**
     * Delegates to showListData with the page number, the adapter, the refresh layout, and the
     * empty and error views.
     */
    override fun onDoctorsLoaded(page: Int, doctors: List<DoctorItemModel>?) {
        showListData(
            doctors,
            page,
            doctorListAdapter,
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout),
            requireView().findViewById<TextView>(R.id.view_empty),
            requireView().findViewById<TextView>(R.id.tv_net_error)
        )
    }

    /**
     * The remaining CollectionView callbacks are required by the interface but play no part in the
     * doctor list, so they are left empty.
     */
    override fun onArticlesLoaded(articles: List<ArticleListItemModel>?, totalRows: Int?) {
    }

    override fun onArticleLoaded(article: ArticleListItemModel?) {
    }

    override fun onArticleCountChanged(directoryNum: Int?, contentNum: Int?) {
    }

    override fun onDirectoryLoaded(
        directories: List<DirectoryItemModel>?,
        totalRows: Int?
    ) {
    }

    override fun onChannelsLoaded(channels: List<ChannelModel>?, totalRows: Int?) {
    }

    override fun onRefreshed() {
    }

    override fun onCountLoaded(channelNum: Int?) {
    }

    override fun onStatusChanged(b: Boolean?) {
    }

    override fun onLoadingChanged(isLoading: Boolean?) {
    }

    override fun onError(text: String?, extra: String?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A failure stops whichever spinner is running. A page-1 failure also resets the no-more-data
     * flag, while a later page is rolled back: a failed load of page 3 returns page to 2, and the
     * next load-more asks for page 3 again.
     */
    override fun showError(msg: String?) {
        super.showError(msg)
        if (page == 1) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            page--
        }
    }

    override fun onInvisible() {
        super.onInvisible()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
    }

    /**
     * Returning to view while the network-error view is visible triggers an automatic refresh;
     * view is read nullably here, unlike elsewhere in this class.
     */
    override fun onVisible() {
        super.onVisible()
        val tvNetError = view?.findViewById<TextView>(R.id.tv_net_error)
        tvNetError?.let {
            if (it.visibility == View.VISIBLE) {
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        EventHelper.unregister(this)
    }


    @Subscribe
    fun onEventMainThread(bundle: Bundle?) {
        if (bundle != null) {
            val type = bundle.getString(EventHelper.eventTypeKey)
            // A collection change reloads page 1 directly, without the refresh animation, while a
            // login success goes through autoRefresh instead.
            if (type == AppUrls.collectionDoctorChangeEvent) {
                page = 1
                presenter?.loadDoctors(page)
            } else if (type == AppUrls.loginSuccessEvent) {
                //登录成功后刷新页面
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            }
        }
    }


    /**
     * Adds a 12dp gap below every item, including the last, and no space above or beside it.
     */
    internal class ItemSpaceDecoration : RecyclerView.ItemDecoration() {
        private val spacing = ScreenUtils.dpToPx(12f)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.bottom = spacing
        }
    }
}

/*
 * Shows a paged list of one doctor's articles with DoctorArticleAdapter; pull-to-refresh and
 * load-more change the page counter type and ask the presenter for that page. The doctor id comes
 * from the arguments bundle built by newInstance and is read in initData, before loadData creates
 * the adapter and makes the first request. Results come back through showArticles and failures
 * through showError. The other view callbacks have empty bodies here.
 */
package com.selrazo.eceasy.ui.doctordetail

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.base.BaseVmFragment
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.model.DoctorIndexDataModel
import com.selrazo.eceasy.model.InsuranceItemModel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_doctor_detail.*

class DoctorDetailFragment : BaseVmFragment<DoctorDetailPresenter>(), DoctorDetailView {

    // Assigned in loadData; showArticles uses it, so results must not arrive before loadData has
    // run.
    lateinit var adapter: DoctorArticleAdapter
    // Stays 0 until initData runs, and also when no arguments were set.
    private var doctorId = 0

    companion object {
        /**
         * The "doctorId" key must match the one read in initData.
         */
        fun newInstance(doctorId: Int): DoctorDetailFragment {
            val fragment = DoctorDetailFragment()
            val bundle = Bundle()
            bundle.putInt("doctorId", doctorId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_doctor_detail
    }

    override fun initViews(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        doctorId = arguments?.getInt("doctorId") ?: 0
    }

    override fun loadData() {
        // onLoadMore adds one to type and onRefresh resets it to 1. Both then call requestData with
        // the new type.
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                type += 1
                requestData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                type = 1
                requestData()
            }
        })
        val manager = LinearLayoutManager(commonActivity)
        recycler_view.layoutManager = manager
        // Not in search mode and with no keyword, so tapping an article opens it at DOCTOR level
        // with this doctor's id.
        adapter = DoctorArticleAdapter(commonActivity, AnalyticsScreen.doctor_detail_relation_article, null, doctorId, false)
        recycler_view.adapter = adapter
        requestData()
    }

    fun requestData() {
        // presenter is nullable; when it is null no request is sent and the refresh layout is not
        // finished here.
        presenter?.loadArticles(type, doctorId)
    }

    override fun showArticles(data: List<ArticleListItemModel>?) {
        // Hands the page, adapter, refresh layout and the empty and network-error views to the
        // base showListData.
        showListData(data, 0, adapter, refreshLayout, tv_empty, tv_net_error)
    }

    override fun showDoctorIndex(bean: DoctorIndexDataModel?) {
    }

    override fun showDoctorNotFound() {
    }

    override fun showInsurance(insurances: List<InsuranceItemModel>?) {
    }

    override fun showFollowState(follow: Boolean) {
    }

    override fun updateFollowButton(isFollow: Boolean) {
    }

    override fun showShareLink(link: String?) {
    }

    // The branch depends on type: type 1 ends the request with finishRefresh and
    // resetNoMoreData, and any later type ends it with finishLoadMore.
    override fun showError(msg: String?) {
        super.showError(msg)
        if (type == 1) {
            refreshLayout.finishRefresh()
            refreshLayout.resetNoMoreData()
        } else {
            // Rolls the page back so the next load-more asks for the same page again: if page 3
            // fails, type becomes 2 and the retry requests 3.
            type -= 1
            refreshLayout.finishLoadMore()
        }
    }

    override fun onInvisible() {
        super.onInvisible()
        // Ends any refresh animation still running while the fragment is hidden.
        refreshLayout.finishRefresh()
    }

    override fun onVisible() {
        super.onVisible()
        // On becoming visible, a refresh starts by itself only if the last attempt left the
        // network error view showing. The null checks cover views that do not exist yet.
        if (tv_net_error != null && tv_net_error.visibility == View.VISIBLE) {
            refreshLayout?.autoRefresh()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

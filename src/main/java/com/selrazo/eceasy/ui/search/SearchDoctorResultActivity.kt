/*
 * Shows doctor search results for a SearchConditionBean and lets the user narrow them by subject,
 * region, building and booking type. The companion starters pack the name, origin screen and
 * optional condition into extras; initObjects unpacks them into doctorName, fromPage and
 * searchCondition, which initListeners and initData then read. Each filter callback edits
 * searchCondition, resets the page counter to 1 and calls loadDoctors, and the presenter answers
 * through showDoctors, showError and dismissLoading. The page counter and searchCondition are
 * shared by the loading, paging and error paths, and finish hands the final condition back to the
 * caller.
 */
package com.selrazo.eceasy.ui.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsItemType
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseActivity
import com.selrazo.eceasy.config.SkeletonFactory
import com.selrazo.eceasy.model.DoctorItemModel
import com.selrazo.eceasy.model.SearchConditionBean
import com.selrazo.eceasy.model.SearchOptionListModel
import com.selrazo.eceasy.ui.main.doctor.DoctorAdapter
import com.selrazo.eceasy.widget.DoctorSelectOptionView
import com.selrazo.eceasy.widget.SearchView
import com.library.base.model.WrapModel
import com.library.base.utils.Navigator
import com.library.base.utils.ScreenUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_search_result.*

class SearchDoctorResultActivity : BaseActivity<DoctorSearchPresenter>(), DoctorSearchView {
    companion object {
        /**
         * Puts no condition bean in the extras, so initObjects keeps the default empty
         * SearchConditionBean and only sets its doctor name.
         */
        fun startWithName(context: Context, name: String, fromPage: AnalyticsScreen) {
            val bundle = Bundle()
            bundle.putString("name", name)
            bundle.putString("fromPage", fromPage.name)
            Navigator.startActivityWithAnimation(context, SearchDoctorResultActivity::class.java, bundle = bundle)
        }

        fun startWithCondition(
            context: Context,
            searchConditionBean: SearchConditionBean,
            conditionTab: ArrayList<String>,
            fromPage: AnalyticsScreen,
        ) {
            val bundle = Bundle()
            bundle.putSerializable("searchConditionBean", searchConditionBean)
            bundle.putStringArrayList("conditionTab", conditionTab)
            // The name is copied out of the bean so that initObjects, which writes the name extra
            // back into the bean, keeps the same value instead of blanking it.
            bundle.putString("name", searchConditionBean.getDoctorName())
            bundle.putString("fromPage", fromPage.name)
            // Request code 101 lets the caller receive the condition that the overridden finish
            // returns through setResult.
            Navigator.startActivityWithAnimation(
                context,
                SearchDoctorResultActivity::class.java,
                bundle = bundle,
                requestCode = 101
            )
        }
    }

    // Stays empty when no name is passed, and initData then adds no search tab.
    private var doctorName: String = ""
    // Callers can read it, but only initObjects replaces the whole object; the filter callbacks
    // change its fields in place.
    var searchCondition = SearchConditionBean()
        private set
    lateinit var doctorListAdapter: DoctorAdapter
    private var fromPage: AnalyticsScreen = AnalyticsScreen.doctor_list
    private val searchTabs = ArrayList<String>()

    override fun getLayoutId(): Int {
        return R.layout.activity_search_result
    }

    // Built again from the current searchCondition on each call, so it reflects any filters
    // already applied.
    override fun getAnalyticsPage(): TrackParams {
        return TrackParams(
            screen = AnalyticsScreen.search_doctor_result,
            searchType = AnalyticsItemType.doctor.name,
            keyword = searchCondition.getDoctorName(),
            region = searchCondition.getSelectedAreaName(),
            buildingName = searchCondition.getSelectedBuildingName(),
            specialty = searchCondition.getSelectedSubjectName(),
            consultationTypeName = searchCondition.getConsultationTypeName()
        )
    }

    override fun initObjects() {
        intent?.extras?.let {
            doctorName = it.getString("name", "")

            // Both starters store fromPage.name, so it converts back to the enum; a missing extra
            // becomes "" and valueOf throws IllegalArgumentException.
            fromPage = AnalyticsScreen.valueOf(
                it.getString("fromPage") ?: ""
            )

            // The type check keeps the default bean when the extra is missing or holds another
            // type, so the cast cannot fail.
            if (it.getSerializable("searchConditionBean") != null &&
                it.getSerializable("searchConditionBean") is SearchConditionBean
            )
                searchCondition =
                    it.getSerializable("searchConditionBean") as SearchConditionBean
            // The name extra always overrides the bean's own doctor name, and it is "" when that
            // extra is missing.
            searchCondition.setDoctorName(doctorName)
        }
    }

    override fun initListeners() {
        search_view.setSearchViewClickListener(object : SearchView.SearchViewListener {
            override fun onSearchClicked() {
                // Leaving goes through the overridden finish, so the edited condition is still
                // returned to the caller.
                finish()
            }

            override fun onSearchTextChanged(content: String) {
            }

            override fun onSearchSubmitted(content: String) {
            }
        })

        view_select_option.setListener(object : DoctorSelectOptionView.OptionListener {
            // These getters let the option view mark the current selections using the codes stored
            // in searchCondition.
            override fun getSubjectId(): String? {
                return searchCondition.getSpecifiedCategoryDataCode()
            }

            override fun getRegionIds(): ArrayList<String>? {
                return searchCondition.getBelongAreaDataCodeList()
            }

            override fun getBuildingIds(): ArrayList<String>? {
                return searchCondition.getBuildingDataCodeList()
            }

            override fun getBookTypeIndex(): Int? {
                return searchCondition.getTag()
            }

            // All four selection callbacks follow the same pattern: store the id, clear the
            // display name when the name is empty, otherwise store it and log a search event, then
            // reload from page 1.
            override fun onSubjectSelected(subjectName: String?, subjectId: String?) {
                searchCondition.setSpecifiedCategoryDataCode(subjectId)
                if (TextUtils.isEmpty(subjectName)) {
                    searchCondition.setSelectedSubjectName(null)
                } else {
                    searchCondition.setSelectedSubjectName(subjectName)
                    trackSearchResult()
                }
                // Resetting to 1 makes the new results replace the list rather than be appended to
                // the old pages.
                page = 1
                loadDoctors()
            }

            override fun onRegionSelected(regionName: String?, regionIds: ArrayList<String>?) {
                searchCondition.setBelongAreaDataCodeList(regionIds)
                if (TextUtils.isEmpty(regionName)) {
                    searchCondition.setSelectedAreaName(null)
                } else {
                    searchCondition.setSelectedAreaName(regionName)
                    trackSearchResult()
                }
                page = 1
                loadDoctors()
            }

            override fun onBuildingSelected(buildingName: String?, buildingIds: ArrayList<String>?) {
                searchCondition.setBuildingDataCodeList(buildingIds)
                if (TextUtils.isEmpty(buildingName)) {
                    searchCondition.setSelectedBuildingName(null)
                } else {
                    searchCondition.setSelectedBuildingName(buildingName)
                    trackSearchResult()
                }
                page = 1
                loadDoctors()
            }

            override fun onBookTypeSelected(bookTypeName: String?, bookTypeIndex: Int?) {
                searchCondition.setTag(bookTypeIndex)
                if (TextUtils.isEmpty(bookTypeName)) {
                    searchCondition.setConsultationTypeName(null)
                } else {
                    searchCondition.setConsultationTypeName(bookTypeName)
                    trackSearchResult()
                }
                page = 1
                loadDoctors()
            }
        })

        // Called after setListener, so the option view already has its callback when the click
        // listeners are set up.
        view_select_option.setupClickListeners(activity)

        //设置默认显示的条件
        view_select_option.setData(
            searchCondition.getSelectedSubjectName(),
            searchCondition.getSelectedAreaName(),
            searchCondition.getSelectedBuildingName(),
            searchCondition.getConsultationTypeName()
        )

        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // If this request fails, showError lowers the counter again so that the same page
                // is requested next time.
                page++
                loadDoctors()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                loadDoctors()
            }
        })
    }

    override fun initData(bundle: Bundle?) {
        // The five flags OR together to 31, and the whole combined mask goes to the presenter in a
        // single request.
        presenter?.loadSearchOptions(8 or 16 or 4 or 2 or 1)
        if (!TextUtils.isEmpty(doctorName)) {
            searchTabs.add(doctorName)
        }
        // Shows the searched name as a single tab, or no tab when the name is empty.
        search_view.setSearchResults(searchTabs)

        recycler_view.layoutManager = LinearLayoutManager(activity)
        doctorListAdapter = DoctorAdapter(activity, AnalyticsScreen.search_doctor)
        recycler_view.adapter = doctorListAdapter
        recycler_view.addItemDecoration(TopSpacingDecoration())

        // The skeleton is created before the first loadDoctors so that it can cover the list
        // during the initial request.
        loadingSkeleton = SkeletonFactory.createRecyclerSkeleton(recycler_view, doctorListAdapter)
        loadDoctors()
    }

    // Reads the condition after the caller has stored the new name, so the event carries the
    // selection that was just made.
    fun trackSearchResult() {
        AnalyticsTracker.trackSearchEvent(
            screen = AnalyticsScreen.search_doctor_result,
            searchType = AnalyticsItemType.doctor.name,
            keyword = searchCondition.getDoctorName(),
            region = searchCondition.getSelectedAreaName(),
            buildingName = searchCondition.getSelectedBuildingName(),
            specialty = searchCondition.getSelectedSubjectName(),
            itemType = AnalyticsItemType.doctor,
            consultationType = searchCondition.getConsultationTypeName()
        )
    }

    fun loadDoctors() {
        // Sends whatever page and filters are current, so callers must update page and
        // searchCondition before calling.
        presenter?.searchDoctors(page, searchCondition)
    }

    override fun showSearchOptions(wrapModel: WrapModel<SearchOptionListModel>?) {
    }

    override fun showDoctors(page: Int, doctors: List<DoctorItemModel>?) {
        // A successful response hides any earlier network error; showListData receives the page
        // number together with the rows and the empty view.
        tv_net_error.visibility = View.GONE
        showListData(
            doctors,
            page,
            doctorListAdapter,
            refreshLayout,
            view_empty
        )
    }

    override fun dismissLoading() {
        super.dismissLoading()
        // The error view can only show when the adapter holds no items, so a failed load-more
        // leaves the loaded rows visible.
        showLoadError(
            refreshLayout,
            doctorListAdapter.getItems().isEmpty(),
            tv_net_error
        )

    }

    override fun showError(error: String?) {
        super.showError(error)
        // A failed first page just ends the refresh and re-enables load-more. A later failure
        // rolls the counter back, so if page 3 fails, page becomes 2 and the next onLoadMore
        // requests 3 again.
        if (page == 1) {
            refreshLayout.finishRefresh()
            refreshLayout.resetNoMoreData()
        } else {
            page--
            refreshLayout.finishLoadMore()
        }
    }

    // Every exit returns RESULT_OK with the current condition, whether or not any filter changed.
    override fun finish() {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putSerializable("searchConditionBean", searchCondition)
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    class TopSpacingDecoration : RecyclerView.ItemDecoration() {
        private val spacingPx = ScreenUtils.dpToPx(12f)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Every item gets a 12 dp gap above it, the first one included, and no other side is
            // changed.
            outRect.top = spacingPx
        }
    }

}

/*
 * Shows the doctors of one category, named by the data code that launch puts into the extras, as a
 * paged list with pull-to-refresh, load-more and four filters. initObjects reads the extras,
 * initData builds the list and asks for a title when none came in, and initListeners wires refresh
 * and filters. All requests share one SearchConditionBean and the containerId counter, which
 * refresh and filter changes reset to 1, load-more raises and a failed later request lowers.
 */
package com.selrazo.eceasy.ui.subject

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseActivity
import com.selrazo.eceasy.config.SkeletonFactory
import com.selrazo.eceasy.model.DoctorItemModel
import com.selrazo.eceasy.model.SearchConditionBean
import com.selrazo.eceasy.ui.doctordetail.DoctorDetailActivity
import com.selrazo.eceasy.ui.main.MainActivity
import com.selrazo.eceasy.ui.main.doctor.DoctorAdapter
import com.selrazo.eceasy.widget.DoctorSelectOptionView
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.Navigator
import com.library.base.utils.ScreenUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_subjects.*

class SubjectsActivity : BaseActivity<DoctorListPresenter>(), DoctorListView {
    // Created in initData; dismissLoading and the item click handler read its items.
    lateinit var doctorListAdapter: DoctorAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_subjects
    }

    // Category code sent with every doctor request and reported as the analytics item id.
    private var dataCode = ""

    // An empty name makes initData ask the presenter for the title; showTitle replaces it.
    private var name = ""

    override fun initObjects() {
        this.intent?.apply {
            extras?.apply {
                // getString returns the default when the extra is missing or explicitly null, so
                // launch with a null name leaves name empty here.
                dataCode = getString("intent_key_dataCode", "") ?: ""
                name = getString("intent_key_name", "") ?: ""
            }
        }
    }


    override fun initData(savedInstanceState: Bundle?) {
        toolbarTitle.setViewLineVisible(false)
        // A name from the extras is shown at once; otherwise the title arrives later through
        // showTitle.
        if (name.isEmpty()) {
            presenter?.loadSubjectName(dataCode)
        } else {
            updateTitle()
        }
        recycler_view.layoutManager = LinearLayoutManager(activity)
        doctorListAdapter = DoctorAdapter(activity, AnalyticsScreen.specialty)
        recycler_view.adapter = doctorListAdapter
        recycler_view.addItemDecoration(SpacingDecoration())
        doctorListAdapter.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(itemView: View?, position: Int) {
                val dataList = doctorListAdapter.getItems()
                // Guards the index so a position beyond the current items opens nothing instead of
                // throwing.
                if (dataList.size > position) {
                    val itemModel = dataList[position]
                    DoctorDetailActivity.launch(
                        activity,
                        itemModel.doctor_code,
                        itemModel.doctor_name
                    )
                }
            }

            override fun onItemLongClick(itemView: View?, position: Int) {
            }
        })
        loadingSkeleton = SkeletonFactory.createRecyclerSkeleton(recycler_view, doctorListAdapter)
        loadDoctors()
    }

    // Adds 12 dp below every item, the last one included, and no other offset.
    private class SpacingDecoration : RecyclerView.ItemDecoration() {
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


    // One bean for the activity's whole life: the filter listeners write into it, the presenter
    // also sets its category code, and every request sends it as it stands.
    val searchCondition = SearchConditionBean()


    private fun loadDoctors() {
        presenter?.loadDoctors(containerId, dataCode, searchCondition)
    }

    override fun showDoctors(total: Int, doctors: List<DoctorItemModel>?) {
        tv_net_error.visibility = View.GONE
        // showListData receives the total together with the adapter, the refresh layout, and the
        // empty and nearby-tag views.
        showListData(doctors, total, doctorListAdapter, refreshLayout,ll_empty,tv_nearby_doctor_tag)
    }

    override fun dismissLoading() {
        super.dismissLoading()
        // Runs after the base class hides loading and tells showLoadError whether the adapter is
        // empty; an empty list also hides the nearby-doctor tag.
        showLoadError(refreshLayout,doctorListAdapter.getItems().isEmpty(), tv_net_error)
        if(doctorListAdapter.getItems().isEmpty()){
            tv_nearby_doctor_tag.visibility = View.GONE
        }
    }

    fun updateTitle() {
        toolbarTitle.setViewTitle(name)
        // Records a category view each time this runs, so every title shown, including each match
        // from loadSubjectName, is tracked.
        AnalyticsTracker.trackDoctorCategoryView(name)
    }

    override fun showTitle(title: String?) {
        // A null title keeps the current name, which is then shown and tracked again.
        name = title ?:name
        updateTitle()
    }

    override fun getAnalyticsPage(): TrackParams {
        return TrackParams(
            screen = AnalyticsScreen.specialty,
            itemId = dataCode
        )
    }

    override fun showError(errorMsg: String?) {
        super.showError(errorMsg)
        // A failed first batch ends the refresh and clears the no-more-data state. A failed later
        // batch undoes the increment, so with containerId at 3 it drops to 2 and the next
        // load-more asks for 3 again.
        if (containerId == 1) {
            refreshLayout.finishRefresh()
            refreshLayout.resetNoMoreData()
        } else {
            containerId--
            refreshLayout.finishLoadMore()
        }
    }

    override fun initListeners() {
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                containerId = 1
                loadDoctors()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The counter rises before the request; showError lowers it again if that request
                // fails.
                containerId++
                loadDoctors()
            }
        })
        view_select_option.setListener(object : DoctorSelectOptionView.OptionListener {
            override fun onSubjectSelected(subjectName: String?, subjectId: String?) {
                // Each filter callback stores the id, stores the label with an empty label turned
                // into null, resets containerId to 1 and reloads.
                searchCondition.specifiedCategoryDataCode = subjectId
                if (TextUtils.isEmpty(subjectName)) {
                    searchCondition.selectedSubjectName = null
                } else {
                    searchCondition.selectedSubjectName = subjectName
                }
                containerId = 1
                loadDoctors()
            }

            // The getters give the option view whatever searchCondition currently holds.
            override fun getSubjectId(): String? {
                return searchCondition.specifiedCategoryDataCode
            }

            override fun onRegionSelected(
                regionName: String?,
                regionIds: ArrayList<String>?
            ) {
                searchCondition.belongAreaDataCodeList = regionIds
                if (TextUtils.isEmpty(regionName)) {
                    searchCondition.selectedAreaName = null
                } else {
                    searchCondition.selectedAreaName = regionName
                }
                containerId = 1
                loadDoctors()
            }

            override fun getRegionIds(): ArrayList<String>? {
                return searchCondition.belongAreaDataCodeList
            }

            override fun onBuildingSelected(
                buildingName: String?,
                buildingIds: ArrayList<String>?
            ) {
                searchCondition.buildingDataCodeList = buildingIds
                if (TextUtils.isEmpty(buildingName)) {
                    searchCondition.selectedBuildingName = null
                } else {
                    searchCondition.selectedBuildingName = buildingName
                }
                containerId = 1
                loadDoctors()
            }

            override fun getBuildingIds(): ArrayList<String>? {
                return searchCondition.buildingDataCodeList
            }

            override fun onBookTypeSelected(
                bookTypeTitle: String?,
                bookType: Int?
            ) {
                // The booking type goes into the tag field, which getBookTypeIndex reads back.
                searchCondition.tag = bookType
                if (TextUtils.isEmpty(bookTypeTitle)) {
                    searchCondition.consultationTypeName = null
                } else {
                    searchCondition.consultationTypeName = bookTypeTitle
                }
                containerId = 1
                loadDoctors()
            }

            override fun getBookTypeIndex(): Int? {
                return searchCondition.tag
            }
        })
        view_select_option.setupClickListeners(activity)
        // The first labels are read from searchCondition as it stands when the listeners are set
        // up.
        view_select_option.setData(
            searchCondition.selectedSubjectName,
            searchCondition.selectedAreaName,
            searchCondition.selectedBuildingName,
            searchCondition.consultationTypeName
        )
    }

    // Starts this screen with the category code and name stored in the extras that initObjects
    // reads.
    companion object launcher {

        /**
         * 打开专家
         * @isCleanTop 是否关闭之前打开的所有页面，重新设置页面栈，默认为否
         */
        fun launch(context: Context, dataCode: String?, name: String?, isCleanTop: Boolean = false) {
            // A null or empty code starts nothing.
            if(TextUtils.isEmpty(dataCode)) {
                return
            }

            val bundle = Bundle()
            bundle.putString("intent_key_dataCode", dataCode)
            bundle.putString("intent_key_name", name)

            // isCleanTop chooses the clear-top start with MainActivity as source; otherwise the
            // screen opens with the animated start.
            if (isCleanTop) {
                Navigator.startActivityClearTop(
                    context,
                    SubjectsActivity::class.java,
                    bundle = bundle,
                    source = MainActivity::class.java
                )
            } else {
                Navigator.startActivityWithAnimation(
                    context,
                    SubjectsActivity::class.java,
                    bundle = bundle
                )
            }
        }
    }

}

/*
 * Shows the hospitals held in MedicalCenterCache as a single-choice list and reports each pick or
 * cancellation through OnSelectListener. loadData sizes the RecyclerView, installs a fresh
 * HospitalListAdapter, fills it through applySelection and then attaches the click handler. When
 * the cache is empty, applySelection only asks DisposableManager to fetch medical centers, so the
 * list stays empty for that call. Selection state lives in each item's isSelected flag. The click
 * handler, applySelection and clearSelection each rewrite that flag before refreshing the adapter.
 * Views are looked up through findCachedView, whose cache is emptied in onDestroyView.
 */
package com.selrazo.eceasy.ui.search

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.MedicalCenterCache
import com.selrazo.eceasy.dialog.HospitalListAdapter
import com.selrazo.eceasy.model.HospitalItemModel
import com.selrazo.eceasy.net.DisposableManager
import com.library.base.base.BaseFragment
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.ScreenUtils

/**
 * Hospital filter fragment
 * - Load hospital list from MedicalCenterCache
 */
class HospitalFilterFragment : BaseFragment() {
    // The attached activity: the fragment keeps no context of its own, so the system can recreate it.
    private val cContext: Context get() = requireContext()

    /**
     * hospitalClinicId is the item's clinicId as a string; both arguments are null when the tapped
     * hospital was deselected.
     */
    interface OnSelectListener {
        fun onHospitalSelected(hospitalName: String?, hospitalClinicId: String?)
    }

    private var viewCache: HashMap<Int, View>? = null  // View 缓存==>提升 findViewById 效率,减少计算量
    var adapter: HospitalListAdapter? = null  // 数据列表
        private set
    /**
     * Compared as strings against each item's clinicId in applySelection, and emptied by
     * clearSelection.
     */
    private var selectedClinicIds: ArrayList<String>? = null  // 用户已点击的 hospital id list
    private var listener: OnSelectListener? = null  // 选择 hospital 后的回调
    fun setListener(listener: OnSelectListener?) { this.listener = listener }
    /**
     * Collects each list item whose clinic id matched in applySelection.
     */
    private val selectedHospitals: ArrayList<HospitalItemModel> = ArrayList()  // 已选择的 HospitalItemModel list

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_doctor_hospital
    }

    override fun initViews(bundle: Bundle?) {

    }

    override fun initData() {

    }

    /**
     * Needs the fragment's view: without it findCachedView returns null, and the non-null
     * RecyclerView casts below then throw.
     */
    override fun loadData() {
        // List height: 85% of the screen height minus 49
        val recyclerViewLayoutParams = (findCachedView(R.id.recycler_view) as RecyclerView?)?.layoutParams
        if(null != recyclerViewLayoutParams){
            // For example, a screen 2000 px tall gives 1700 px, less 49 sp converted to pixels.
            recyclerViewLayoutParams.height = (ScreenUtils.getScreenHeight() * 0.85f).toInt() - ScreenUtils.spToPx(49f)
        }
        (findCachedView(R.id.recycler_view) as RecyclerView?)?.layoutParams = recyclerViewLayoutParams
        // Each call builds a new adapter, so applySelection below finds it empty and fills it from
        // the cache.
        adapter = HospitalListAdapter(cContext)
        (findCachedView(R.id.recycler_view) as RecyclerView).layoutManager = LinearLayoutManager(cContext)
        (findCachedView(R.id.recycler_view) as RecyclerView).adapter = adapter
        // 设置选中状态
        applySelection()

        // Single choice with toggle: if A is selected, tapping A clears it and reports (null,
        // null), while tapping B selects B, clears A and reports B's name and clinic id.
        adapter?.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Does nothing when the adapter or its items are null.
                val doctors: List<HospitalItemModel> = adapter?.items ?: return
                val doctorItem = doctors[position]
                var isCancel = false
                for (item in doctors) {
                    // Matches by id, not by position, so the flag flips on every item that shares
                    // the tapped item's id.
                    if (item.id == doctorItem.id) {
                        item.isSelected = !item.isSelected
                        if (!item.isSelected) {
                            isCancel = true
                        }
                    } else {
                        item.isSelected = false
                    }
                }
                // A full refresh is needed because the previously selected row changes too.
                adapter?.notifyDataSetChanged()
                if (isCancel) {
                    listener?.onHospitalSelected(null, null)
                } else {
                    listener?.onHospitalSelected(doctorItem.name, "" + doctorItem.clinicId)
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {}
        })
    }

    /**
     * Clears the view cache when the view is destroyed
     */
    override fun onDestroyView() {
        // Clearing after the view is destroyed stops findCachedView from returning views of the
        // old hierarchy once a new view is created.
        super.onDestroyView()
        detachView()
    }

    /**
     * 清理 View 缓存
     */
    override fun detachView() {
        viewCache?.clear()
    }

    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A null entry, whether absent or a stored failed lookup, triggers a fresh findViewById on
        // each call.
        var cacheView = viewCache!![viewId]
        if (cacheView == null) {
            // With no root view, before the view exists or after it is destroyed, the lookup
            // returns null and caches nothing.
            val rootView = view ?: return null
            cacheView = rootView.findViewById(viewId)
            viewCache!![viewId] = cacheView
        }
        return cacheView
    }

    /**
     * 设置选中状态
     */
    private fun applySelection() {
        // 基于 MedicalCenterCache 查询出医院列表
        val medicalCenterCache = MedicalCenterCache
        val entries = medicalCenterCache.getMedicalCenters()
        // A null or empty cache triggers a fetch and skips all selection work in this call.
        if ((entries?.size ?: 0) == 0) {
            DisposableManager.fetchMedicalCenters()

        } else {
            // Fills only an empty adapter, so calling this again does not append the cache twice.
            if (adapter?.itemList?.size ?: 0 == 0) {
                medicalCenterCache.getMedicalCenters()?.let {
                    for (entry in it) {
                        // Clears any selection flag left on the cached entries before they are
                        // shown.
                        entry.isSelected = false
                    }
                    adapter?.appendItems(it)
                }

            }
            // 选择 hospital
            val clinicIds = selectedClinicIds
            if (clinicIds != null && clinicIds.size > 0) {
                adapter?.itemList?.let {
                    for (item in it) {
                        for (clinicId in clinicIds) {
                            // Ids are compared as strings; for example, clinicId 7 matches the
                            // entry "7".
                            if (clinicId == "" + item.clinicId) {
                                item.isSelected = true
                                selectedHospitals.add(item)
                            } else {
                                item.isSelected = false
                            }
                        }
                    }
                    adapter?.notifyDataSetChanged()
                }
            } else {
                // With no stored ids, every row is shown unselected.
                adapter?.itemList?.let {
                    for (item in it) {
                        item.isSelected = false
                    }
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * clear all selections
     */
    fun clearSelection() {
        // Resets the stored ids and every row's flag without notifying the listener.
        selectedClinicIds?.clear()
        adapter?.items?.let {
            for (item in it) {
                item.isSelected = false
            }
        }
        adapter?.notifyDataSetChanged()
    }

    companion object {
        /**
         * 创建 Fragment 实例
         */
        fun newInstance(context: Context): HospitalFilterFragment {
            // The adapter and layout manager take the context that the fragment is attached to.
            return HospitalFilterFragment()
        }
    }
}

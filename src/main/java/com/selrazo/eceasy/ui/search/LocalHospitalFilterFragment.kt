/*
 * Lists the hospitals held in PrivateHospitalCache as a single-choice picker and reports each pick
 * or cancellation through OnSelectListener. loadData gives the RecyclerView its height, installs a
 * new HospitalPickAdapter and fills it through applySelection before the click handler is set. If
 * the cache holds nothing, applySelection only calls DisposableManager to fetch private hospitals,
 * and the list stays empty for that call. Each item's isSelected flag carries the selection; the
 * click handler, applySelection and clearSelection each rewrite it and then refresh the adapter.
 * View lookups go through findCachedView, and onDestroyView empties its cache.
 */
package com.selrazo.eceasy.ui.search

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.PrivateHospitalCache
import com.selrazo.eceasy.dialog.HospitalPickAdapter
import com.selrazo.eceasy.model.HospitalItemModel
import com.selrazo.eceasy.net.DisposableManager
import com.library.base.base.BaseFragment
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.ScreenUtils

/**
 * private hospital filter fragment
 * - Load hospital list from PrivateHospitalCache
 */
class LocalHospitalFilterFragment : BaseFragment() {
    // The attached activity: the fragment keeps no context of its own, so the system can recreate it.
    private val cContext: Context get() = requireContext()

    /**
     * The clinic id arrives as a string; a deselection reports null for both the name and the id.
     */
    interface OnSelectListener {
        fun onHospitalSelected(hospitalName: String?, hospitalClinicId: String?)
    }
    private var viewCache: HashMap<Int, View>? = null  // View 缓存==>提升 findViewById 效率,减少计算量
    var adapter: HospitalPickAdapter? = null  // 数据列表
        private set
    /**
     * Matched as strings against each item's clinicId in applySelection, and cleared by
     * clearSelection.
     */
    private var selectedClinicIds: ArrayList<String>? = null  // 用户已点击的 hospital id list
    private var listener: OnSelectListener? = null  // 选择 hospital 后的回调
    fun setListener(listener: OnSelectListener?) { this.listener = listener }
    /**
     * Gathers the list items whose clinic id matched during applySelection.
     */
    private val selectedHospitals: ArrayList<HospitalItemModel> = ArrayList()  // 已选择的 HospitalItemModel list


    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_doctor_hospital_pick
    }



    override fun initViews(bundle: Bundle?) {

    }

    override fun initData() {

    }

    /**
     * Requires the fragment's view: findCachedView returns null without it, and the non-null casts
     * below would then throw.
     */
    override fun loadData() {
        // List height: 85% of the screen height minus 49
        val recyclerViewLayoutParams = (findCachedView(R.id.recycler_view) as RecyclerView?)?.layoutParams
        if(null != recyclerViewLayoutParams){
            // For example, a screen 2400 px tall gives 2040 px, minus 49 sp in pixels.
            recyclerViewLayoutParams.height = (ScreenUtils.getScreenHeight() * 0.85f).toInt() - ScreenUtils.spToPx(49f)
        }
        (findCachedView(R.id.recycler_view) as RecyclerView?)?.layoutParams = recyclerViewLayoutParams
        // A new adapter on each call, so applySelection below sees no items and loads them from
        // the cache.
        adapter = HospitalPickAdapter(cContext)
        (findCachedView(R.id.recycler_view) as RecyclerView).layoutManager = LinearLayoutManager(cContext)
        (findCachedView(R.id.recycler_view) as RecyclerView).adapter = adapter
        // 设置选中状态
        applySelection()

        // Toggle within a single choice: tapping the selected row clears it and reports (null,
        // null); tapping another row selects it, clears the rest and reports its name and clinic
        // id.
        adapter?.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Returns early when there is no adapter or no item list.
                val doctors: List<HospitalItemModel> = adapter?.items ?: return
                val doctorItem = doctors[position]
                var isCancel = false
                for (item in doctors) {
                    // Compares ids rather than positions, so every item sharing the tapped id has
                    // its flag flipped.
                    if (item.id == doctorItem.id) {
                        item.isSelected = !item.isSelected
                        if (!item.isSelected) {
                            isCancel = true
                        }
                    } else {
                        item.isSelected = false
                    }
                }
                // Refreshes the whole list, because the row that lost its selection must redraw
                // too.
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
        // Emptying the cache once the view is gone keeps findCachedView from handing out views
        // from a destroyed hierarchy.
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
        // Whether the key is missing or holds a failed lookup, a null entry leads to a new
        // findViewById each time.
        var cacheView = viewCache!![viewId]
        if (cacheView == null) {
            // No root view exists before creation or after destruction, so null is returned and
            // nothing is cached.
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
        // 基于 PrivateHospitalCache 查询出医院列表
        val privateHospitalCache = PrivateHospitalCache
        val entries = privateHospitalCache.getPrivateHospitals()
        // When the cache is null or empty, only a fetch is started; the selection work waits for a
        // later call.
        if ((entries?.size ?: 0) == 0) {
            DisposableManager.fetchPrivateHospitals()

        } else {
            // Loads the cache only into an empty adapter, which keeps repeated calls from
            // duplicating rows.
            if (adapter?.itemList?.size ?: 0 == 0) {
                privateHospitalCache.getPrivateHospitals()?.let {
                    for (entry in it) {
                        // Drops selection flags still set on the cached entries before they are
                        // listed.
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
                            // The comparison uses the string form, so clinicId 12 matches the
                            // entry "12".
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
                // Without stored ids, all rows are shown as unselected.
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
        // Clears the stored ids and each row's flag; the listener is not told.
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
        fun newInstance(context: Context): LocalHospitalFilterFragment {
            // The adapter and layout manager take the context that the fragment is attached to.
            return LocalHospitalFilterFragment()
        }
    }
}

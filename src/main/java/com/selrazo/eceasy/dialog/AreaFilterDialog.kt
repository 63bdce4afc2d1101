/*
 * Shows a bottom-anchored dialog for picking one area from a two-level expandable list built from
 * AreaCache data. On its first display, show() fills a RegionListAdapter from the cache. It then
 * marks and expands the child matching selectedId, or clears all marks when none is set. A child
 * click toggles that child's check, clears every other child, reports the group and child to the
 * listener and dismisses. setSelectedId and setListener only store values, so they must be called
 * before show() to take effect.
 */
package com.selrazo.eceasy.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.TextView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.AreaCache
import com.selrazo.eceasy.model.AreaItemModel
import com.selrazo.eceasy.net.DisposableManager
import com.library.base.utils.Logger
import com.library.base.utils.ScreenUtils
import com.library.base.utils.spans.TextViewFormatter

class AreaFilterDialog : Dialog {
    /** 地区列表 */
    private var areaList: ExpandableListView? = null

    /**
     * Inflated content root, assigned in initView from the constructor, so it is ready once
     * construction returns.
     */
    lateinit var rootView: View

    /**
     * Id of the child to pre-check. It is read only in show(), where null or empty clears all
     * marks.
     */
    private var selectedId: String? = null

    /** 地区选择适配器 */
    private var adapter: RegionListAdapter? = null

    var listener: OnAreaSelectedListener? = null
        private set

    fun setListener(listener: OnAreaSelectedListener?) {
        this.listener = listener
    }

    constructor(context: Context) : this(context, R.style.CbDialog)
    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        this.initView()
    }

    private fun initView() {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        rootView = View.inflate(context, R.layout.dialog_filter_region_singal, null)
        // -1 is MATCH_PARENT for both sides; the window size set below is what limits the dialog.
        val layoutParams = FrameLayout.LayoutParams(-1, -1)
        addContentView(rootView, layoutParams)
        val attributes = window?.attributes
        attributes?.width = ScreenUtils.getScreenWidth()
        // The window spans the full width and 85% of the screen height; e.g. a 2000 px screen
        // gives 1700 px.
        attributes?.height = (ScreenUtils.getScreenHeight() * 0.85f).toInt()
        window?.attributes = attributes
        window?.setWindowAnimations(R.style.cbAnimBottom)
        window?.setGravity(Gravity.BOTTOM)
        val findViewById = rootView.findViewById<TextView>(R.id.title)
        TextViewFormatter.setFormattedText(findViewById, context.getString(R.string.check_dialog_hint_area))
        areaList = rootView.findViewById(R.id.area_list_view)
        adapter = RegionListAdapter()
        areaList?.setAdapter(adapter)
        areaList?.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            val listGroup = adapter?.childrenList
            val item = listGroup?.get(groupPosition)
            val groupItem = adapter?.groupList?.get(groupPosition)
            val childItem = item?.get(childPosition)
            // The group index matters as well as the id, so a child with the same id in another
            // group is cleared. Clicking an already-checked child unchecks it, yet the listener
            // below still receives that group and child.
            adapter?.childrenList?.let {
                var index = 0
                for (items in it) {
                    for (areaItemModel in items) {
                        if (childItem?.id == areaItemModel.id && index == groupPosition)
                            areaItemModel.isCheck = !areaItemModel.isCheck
                        else
                            areaItemModel.isCheck = false
                    }
                    ++index
                }
            }
            listener?.onAreaSelected(groupItem, childItem)
            adapter?.notifyDataSetChanged()
            dismiss()
            // Returning true marks the click as handled.
            true

        }
    }

    fun setSelectedId(id: String?) {
        this.selectedId = id
    }

    override fun show() {
        // While the area cache is empty, requestAreas is called and nothing is shown.
        if (AreaCache.areaItems.size == 0) {
            DisposableManager.requestAreas()
            return
        }
        super.show()
        // Elvis binds before ==, so a null adapter or group list counts as empty. Data is loaded
        // only on the first show, after the check flags on the cached models are cleared.
        if (adapter?.groupList?.size ?: 0 == 0) {
            AreaCache.areaItems.forEach {
                it.isCheck = false
            }
            AreaCache.areaGroups.forEach { its ->
                its.forEach {
                    it.isCheck = false
                }
            }
            adapter?.setData(AreaCache.areaItems, AreaCache.areaGroups)
        }
        // Groups are scanned in order. The first child whose id equals selectedId is checked, its
        // group is expanded and the scan stops; e.g. a match in group 2 leaves gIndex at 2 after
        // groups 0 and 1 are skipped. With no match, every child ends unchecked and no group is
        // expanded.
        if (!TextUtils.isEmpty(selectedId)) {
            adapter?.childrenList?.let {
                Logger.json("xx", it)
                it.forEach { items -> items.forEach { model -> model.isCheck = false } }
                var gIndex = 0
                for (items in it) {
                    var isContinue = false
                    for (areaItemModel in items) {
                        areaItemModel.isCheck = false
                        if (selectedId == areaItemModel.id) {
                            areaItemModel.isCheck = true
                            isContinue = true
                            break
                        }
                    }
                    if (isContinue) {
                        areaList?.expandGroup(gIndex)
                        break
                    } else ++gIndex
                }
                adapter?.notifyDataSetChanged()
            }
        } else {
            adapter?.childrenList?.let { its ->
                its.forEach { areaItemModels ->
                    areaItemModels.forEach {
                        it.isCheck = false
                    }
                }
                adapter?.notifyDataSetChanged()
            }
        }
    }

    interface OnAreaSelectedListener {
        fun onAreaSelected(parentModel: AreaItemModel?, childModel: AreaItemModel?)
    }
}

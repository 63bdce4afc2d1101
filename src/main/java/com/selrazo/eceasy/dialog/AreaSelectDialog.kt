/*
 * Bottom-anchored dialog listing area groups with their child areas in an ExpandableListView and
 * reporting picks through OnAreaSelectedListener. Selection state lives in each item's isCheck
 * flag and in the two shared lists selectedItems and allSelectedItems, which a child click and
 * show() both rebuild. A child click makes that item the only checked one, fills the lists,
 * notifies the listener and closes the dialog. show() loads cached areas into the adapter on first
 * use, then either applies preselected ids or clears every check; when the cache is empty it
 * requests areas instead of showing.
 */
package com.selrazo.eceasy.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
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

class AreaSelectDialog : Dialog {
    lateinit var rootView: View
    private var expandableListView: ExpandableListView? = null
    var listener: OnAreaSelectedListener? = null
        private set

    fun setListener(listener: OnAreaSelectedListener?) {
        this.listener = listener
    }
    var adapter: RegionListAdapter? = null
        private set

    private var preselectedIds: ArrayList<String>? = null

    /**
     * The same two list instances are cleared, refilled and handed to the listener, so a listener
     * that keeps them sees later changes. For a group whose "-1" entry is chosen, allSelectedItems
     * holds that entry while selectedItems holds the concrete areas.
     */
    val selectedItems: ArrayList<AreaItemModel> = ArrayList()
    val allSelectedItems: ArrayList<AreaItemModel> = ArrayList()

    interface OnAreaSelectedListener {
        fun onAreaChanged(selected: ArrayList<AreaItemModel>?, allSelected: ArrayList<AreaItemModel>? )
    }

    constructor(context: Context) : this(context, R.style.Custom_Dialog_Base)

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        initViews()
    }

    private fun initViews() {
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        rootView = View.inflate(context, R.layout.dialog_filter_region_singal, null)
        val layout: FrameLayout.LayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        addContentView(rootView, layout)

        val winParams: WindowManager.LayoutParams? = window?.attributes
        winParams?.width = ScreenUtils.getScreenWidth()
        // Height is 85% of the screen, e.g. a 2000 px screen gives 1700 px.
        winParams?.height = (ScreenUtils.getScreenHeight() * 0.85F).toInt()
        window?.attributes = winParams
        window?.setWindowAnimations(R.style.AnimBottom)
        window?.setGravity(Gravity.BOTTOM)

        rootView.findViewById<TextView>(R.id.dialog_area_select_confirm_tv).let {
            TextViewFormatter.setFormattedText(it, context.getString(R.string.app_confirm))
            // Confirm only closes the dialog; picks are reported at click time.
            it.setOnClickListener { dismiss() }
        }

        expandableListView = rootView.findViewById(R.id.dialog_area_expandableListView)
        adapter = RegionListAdapter()
        expandableListView?.setAdapter(adapter)
        expandableListView?.setOnChildClickListener(object : ExpandableListView.OnChildClickListener {
            override fun onChildClick(
                parent: ExpandableListView?,
                v: View?,
                groupPosition: Int,
                childPosition: Int,
                id: Long
            ): Boolean {
                val childItem = adapter?.childrenList?.get(groupPosition)?.get(childPosition)

                adapter?.childrenList?.let { childList ->

                    selectedItems.clear()
                    allSelectedItems.clear()

                    // Every item in every group is unchecked except the clicked one, which is
                    // toggled, so at most one item is checked. Clicking an already checked item
                    // leaves none checked, and the listener then gets two empty lists.
                    childList.forEachIndexed { index, models ->
                        models.forEach {
                            if (childItem?.id == it.id && index == groupPosition) {
                                it.isCheck = !it.isCheck
                            } else {
                                it.isCheck = false
                            }
                        }
                    }

                    var selectedAll = false
                    // Only the clicked item can be checked here. Example with group ["-1", X, Y]:
                    // clicking X gives selectedItems=[X] and allSelectedItems=[X]; clicking "-1"
                    // gives allSelectedItems=["-1"] and, because selectedAll turns true, the
                    // unchecked X and Y that follow it go to selectedItems.
                    childList[groupPosition].forEach {
                        if (it.isCheck) {
                            if (childItem?.id == "-1") {
                                selectedAll = true
                            }

                            if (selectedAll.not()) {
                                selectedItems.addToList(childItem)
                            }

                            allSelectedItems.addToList(childItem)
                        } else if (selectedAll) {
                            selectedItems.addToList(it)
                        }
                    }

                    listener?.onAreaChanged(selectedItems, allSelectedItems)
                    adapter?.notifyDataSetChanged()

                    dismiss()
                }
                // Returning true marks the click as handled by this listener.
                return true
            }
        })
    }

    fun setPreselectedIds(ids: ArrayList<String>?) {
        preselectedIds = ids
    }

    /**
     * Null items, such as a clicked child that could not be looked up, are skipped.
     */
    private fun ArrayList<AreaItemModel>.addToList(item: AreaItemModel?) {
        item?.let {
            this.add(it)
        }
    }

    override fun show() {
        val configInfo = AreaCache.instance
        // With no cached areas the dialog is not shown, and DisposableManager.requestAreas() is
        // called instead.
        if (configInfo.areaItems.size == 0) {
            DisposableManager.requestAreas()
        } else {
            super.show()
            // 添加数据
            val groupCount: Int = adapter?.groupList?.size ?: 0
            // Data is handed to the adapter only while it has no groups, so cached items are reset
            // and loaded on the first show only.
            if (groupCount == 0) {
                configInfo.areaItems.forEach {
                    it.isCheck = false
                }
                configInfo.areaGroups.forEach { checkFalseList ->
                    checkFalseList.forEach { checkFalseItem ->
                        checkFalseItem.isCheck = false
                    }
                }
                adapter?.setData(configInfo.areaItems, configInfo.areaGroups)
            }

            // 初始选项
            if (preselectedIds?.size ?: 0 > 0) {
                adapter?.let { regionListAdapter ->

                    regionListAdapter.childrenList?.let { list ->
                        Logger.json("xx", list)
                        preselectedIds?.let { ids ->
                            list.forEachIndexed { index, models ->
                                var parentChecked = false
                                // Each item is unchecked, then checked again if its id appears in
                                // the preselected ids. Once any item in a group matches, that
                                // group is expanded.
                                models.forEach { item ->
                                    item.isCheck = false
                                    run breaking@{
                                        ids.forEach {
                                            if (it == item.id) {
                                                parentChecked = true
                                                item.isCheck = true
                                                return@breaking
                                            }
                                        }
                                    }
                                    if (parentChecked) {
                                        expandableListView?.expandGroup(index)
                                    }
                                }
                            }
                        }

                        Logger.json("xx", list)
                        adapter?.let { adapter ->
                            adapter.childrenList?.let {
                                selectedItems.clear()
                                allSelectedItems.clear()
                                // isBreak ends true when every item other than "-1" in the group
                                // is checked. return@forEach only moves on to the next item, and
                                // and() keeps the result false once any item is unchecked.
                                it.forEach { childLists ->
                                    var isBreak = true
                                    childLists.forEach { item ->
                                        if (item.id != "-1") {
                                            isBreak = isBreak.and(item.isCheck)
                                            if (!isBreak) {
                                                return@forEach
                                            }
                                        }
                                    }
                                    // A fully preselected group collapses to its "-1" entry. For
                                    // example, ["-1", X, Y] with ids [X, Y] leaves only "-1"
                                    // checked; selectedItems gets X and Y and allSelectedItems
                                    // gets "-1". With ids [X], only X stays checked and goes into
                                    // both lists.
                                    if (isBreak) {
                                        childLists.forEach { item ->
                                            if (item.id != "-1") {
                                                item.isCheck = false
                                                selectedItems.addToList(item)
                                            } else {
                                                item.isCheck = true
                                                allSelectedItems.addToList(item)
                                            }
                                        }
                                    } else {
                                        childLists.forEach { item ->
                                            if (item.id != "-1" && item.isCheck) {
                                                selectedItems.addToList(item)
                                                allSelectedItems.addToList(item)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Unlike a child click, this path does not call the listener and may leave
                        // items checked in several groups.
                        adapter?.notifyDataSetChanged()
                    }
                }
            } else {
                // 初始选项还原
                adapter?.let { regionListAdapter ->
                    regionListAdapter.childrenList?.let { areaGroups ->
                        areaGroups.forEach { areaItems ->
                            areaItems.forEach {
                                // Without preselected ids, every check is cleared so the dialog
                                // opens with nothing chosen.
                                it.isCheck = false
                            }
                        }
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }
}

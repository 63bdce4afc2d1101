/*
 * Bottom dialog that lets the user pick one child area from a two-level list of areas held in
 * AreaConfig. show fills SingleRegionAdapter from AreaConfig on the first display. It then marks
 * and expands the child whose id was given to setSelectedId, or clears every mark when no id is
 * set. A child tap toggles that child's mark, clears all others, reports the group and child to
 * the listener and dismisses. The adapter holds the same AreaItemModel objects as AreaConfig, so
 * isCheck changes made here also show through AreaConfig.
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
import com.selrazo.eceasy.config.AreaConfig
import com.selrazo.eceasy.model.AreaItemModel
import com.selrazo.eceasy.net.DisposableManager
import com.library.base.utils.Logger
import com.library.base.utils.ScreenUtils
import com.library.base.utils.spans.TextViewFormatter

/**
 * 选择地区[Dialog]
 */
class RegionFilterDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    /**
     * 选中监听器
     */
    var listener: OnRegionSelectedListener? = null
        private set

    /**
     * The Kotlin setter of listener is private, so this method is the only way to assign it.
     */
    fun setListener(listener: OnRegionSelectedListener?) {
        this.listener = listener
    }
    private var listView: ExpandableListView? = null
    private var adapter: SingleRegionAdapter? = null
    private var selectedId: String? = null
    lateinit var rootView: View

    constructor(context: Context) : this(context, R.style.Dialog_NC)

    init {
        initView()
    }

    private fun initView() {
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        rootView = View.inflate(context, R.layout.dialog_filter_region_singal, null)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        addContentView(rootView, params)

        val lp = window?.attributes
        lp?.width = ScreenUtils.getScreenWidth()
        // Height is 85% of the screen height, e.g. a 2000 px tall screen gives 1700 px, and the
        // width is the full screen width.
        lp?.height = (ScreenUtils.getScreenHeight() * 0.85f).toInt()
        window?.attributes = lp
        window?.setWindowAnimations(R.style.animate_dialog)
        window?.setGravity(Gravity.BOTTOM)

        val titleView = rootView.findViewById<TextView>(R.id.text_title)
        TextViewFormatter.setFormattedText(titleView, context.getString(R.string.format_select))

        listView = rootView.findViewById(R.id.list_view)
        adapter = SingleRegionAdapter()
        listView?.setAdapter(adapter)

        listView?.setOnChildClickListener(object :ExpandableListView.OnChildClickListener {
            override fun onChildClick(
                parent: ExpandableListView?,
                v: View?,
                groupPosition: Int,
                childPosition: Int,
                id: Long
            ): Boolean {
                // 获取到用户点击的选项的父数据和子数据
                val group = adapter?.getChildrenList()?.get(groupPosition)
                // The group and children lists are parallel, so the same groupPosition picks the
                // tapped child's parent group.
                val areaItem = adapter?.getGroupList()?.get(groupPosition)
                val child = group?.get(childPosition)

                adapter?.getChildrenList()?.forEachIndexed { index, list ->
                    list.forEach {
                        // Matching on both id and group index means a child with the same id in
                        // another group does not stay marked. Tapping an already marked child
                        // clears its mark, yet the listener still receives that child.
                        if (child?.id == it.id && index == groupPosition) {
                            it.isCheck = !it.isCheck
                        } else {
                            it.isCheck = false
                        }
                    }
                }

                listener?.onRegionSelected(areaItem, child)
                adapter?.notifyDataSetChanged()
                dismiss()
                return true
            }

        })
    }

    /**
     * 设置默认选中
     */
    fun setSelectedId(selectedId: String?) {
        this.selectedId = selectedId
    }

    override fun show() {
        if (AreaConfig.topAreas.isEmpty()) {
            // With no areas loaded the dialog does not appear at all; this call only asks for the
            // areas.
            DisposableManager.requestAreas()
        } else {
            super.show()

            // The adapter is filled only on a show that finds it empty. Later additions to
            // AreaConfig's top-level lists are not copied in.
            if ((adapter?.getGroupList()?.size ?: 0) == 0) {
                AreaConfig.topAreas.forEach {
                    it.isCheck = false
                }
                AreaConfig.groupedAreas.forEach { list ->
                    list.forEach {
                        it.isCheck = false
                    }
                }

                adapter?.setData(AreaConfig.topAreas, AreaConfig.groupedAreas)
            }

            // selectedId is kept across shows, so every show marks the same child again until
            // setSelectedId changes it.
            if (selectedId != null && !TextUtils.isEmpty(selectedId)) {
                adapter?.getChildrenList()?.let {
                    Logger.json("xx", it)
                    // Stops at the first child whose id matches and expands its group. All children
                    // are cleared before the scan.
                    it.forEach { list ->
                        list.forEach { model ->
                            model.isCheck = false
                        }
                    }
                    for ((index, list) in it.withIndex()) {
                        var mark = false
                        for (model in list) {
                            model.isCheck = false
                            if (selectedId == model.id) {
                                mark = true
                                model.isCheck = true
                                break
                            }
                        }

                        if (mark) {
                            // 默认展开选中组的数据
                            listView?.expandGroup(index)
                            break
                        }
                    }

                    adapter?.notifyDataSetChanged()
                }

            } else {

                // 重置
                adapter?.getChildrenList()?.let {
                    // Without a selected id, marks left by an earlier tap are cleared, so the list
                    // opens with nothing marked.
                    it.forEach { list ->
                        list.forEach {
                            it.isCheck = false
                        }
                    }

                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    interface OnRegionSelectedListener {
        /**
         * Called once per child tap, just before the dialog dismisses. childItem is passed whether
         * the tap set or cleared its mark.
         */
        fun onRegionSelected(groupItem: AreaItemModel?, childItem: AreaItemModel?)
    }
}

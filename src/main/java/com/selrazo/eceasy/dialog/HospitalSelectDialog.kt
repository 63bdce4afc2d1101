/*
 * Shows a full-width bottom sheet of insurance items grouped in an expandable list, where the user
 * toggles items on and off. A child click flips an item's isSelected flag and mirrors the change
 * into selectedItems. restoreSelection fills the adapter from InsuranceCache and marks items again
 * by id before showing the dialog. Both buttons report through SelectionCallback:
 * onSelectionChanged receives the selectedItems list itself, and submit turns it into a
 * comma-joined name string and an id list for onSubmit. If no callback is set, presses still
 * change state but report nothing.
 */
package com.selrazo.eceasy.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.InsuranceCache
import com.selrazo.eceasy.model.InsuranceItemModel
import com.selrazo.eceasy.net.DisposableManager
import com.library.base.utils.ScreenUtils

/**
 * Bottom dialog with insurance items in an expandable list. selectedItems gathers the items marked
 * through child clicks or restoreSelection.
 */
class HospitalSelectDialog constructor(context: Context, themeResId: Int) :
    Dialog(context, themeResId) {
    private var listView: ExpandableListView? = null
    private var confirmButton: TextView? = null
    private var adapter: SelectInsuranceAdapter? = null
    /**
     * Holds the adapter's own item instances in the order they were selected, and that order sets
     * the order of names and ids in submit.
     */
    val selectedItems = ArrayList<InsuranceItemModel>()

    /**
     * Uses the CustomDialog style when no theme is given.
     */
    constructor(context: Context) : this(context, R.style.CustomDialog)

    init {
        initView()
    }

    private fun initView() {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        // The popup layout is added with MATCH_PARENT width and WRAP_CONTENT height, so the sheet
        // is only as tall as its content.
        val contentView = View.inflate(context, R.layout.popup, null)
        val contentP = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        super.addContentView(contentView, contentP)
        val dialogWindow = window
        var wlp: WindowManager.LayoutParams? = null
        if (dialogWindow != null) {
            wlp = dialogWindow.attributes
        }
        // If the window is null, wlp stays null and every window setting here is skipped;
        // otherwise only the width is forced and the height keeps the window default.
        wlp?.width = ScreenUtils.getScreenWidth() //宽度全屏
        dialogWindow?.attributes = wlp
        dialogWindow?.setWindowAnimations(R.style.AnimBottom) // 添加动画
        dialogWindow?.setGravity(Gravity.BOTTOM)

        val title = contentView.findViewById<TextView>(R.id.tv_dialog_title)
        title.text = context.getString(R.string.insurance)
        listView = contentView.findViewById(R.id.elv)
        confirmButton = contentView.findViewById(R.id.confirmBtn)
        val cancelBtn = contentView.findViewById<TextView>(R.id.cancelBtn)

        // 确认按钮：清空并提交空选择
        confirmButton?.setOnClickListener {
            // Clears both the list and every model flag so they stay in step. The callbacks then
            // get an empty list, and submit yields an empty string and no ids.
            selectedItems.clear()
            adapter?.childrenItems?.let { groups ->
                groups.forEach { group ->
                    group.forEach { item -> item.isSelected = false }
                }
                adapter?.notifyDataSetChanged()
            }
            updateConfirmButton()
            callback?.onSelectionChanged(selectedItems)
            submit()
        }

        // 退出按钮：关闭弹窗并提交当前选择
        cancelBtn.setOnClickListener {
            // Dismisses first and then reports the unchanged selection, so both callbacks run
            // after the sheet has closed.
            dismiss()
            callback?.onSelectionChanged(selectedItems)
            submit()
        }

        adapter = SelectInsuranceAdapter()
        listView?.setAdapter(adapter)

        // 点击子项：切换选中
        listView?.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            val item = adapter?.childrenItems?.get(groupPosition)?.get(childPosition)
            item?.let {
                it.isSelected = !it.isSelected
                adapter?.notifyDataSetChanged()
                if (it.isSelected) {
                    selectedItems.add(it)
                } else {
                    if (selectedItems.contains(it)) {
                        selectedItems.remove(it)
                    }
                }
            }
            updateConfirmButton()
            // Returning true marks the child click as handled.
            true
        }

        DisposableManager.requestAreas()
        // Runs once at construction, so the confirm button starts unclickable while selectedItems
        // is empty.
        updateConfirmButton()
    }

    // 提交选择
    fun submit() {
        // Builds names and ids in selectedItems order. For items A (id 1) and B (id 2), the text
        // "A,B," loses its trailing comma to become "A,B", and ids is [1, 2].
        val ids = ArrayList<String>()
        val sb = StringBuilder()
        selectedItems.forEach {
            ids.add(it.id)
            sb.append(it.name).append(",")
        }
        var selectedText = sb.toString()
        if (selectedText.endsWith(",")) {
            selectedText = selectedText.substring(0, selectedText.length - 1)
        }
        callback?.onSubmit(selectedText, ids)
    }

    // 更新确认按钮状态
    fun updateConfirmButton() {
        // Only clickability depends on the selection: with zero items the button ignores taps, and
        // the color is the same either way.
        confirmButton?.isClickable = selectedItems.size != 0
        confirmButton?.setTextColor(
            ContextCompat.getColor(context, R.color.color_068269)
        )
    }

    // 获取数据回调
    private var callback: SelectionCallback? = null
    fun setCallback(callback: SelectionCallback?) {
        this.callback = callback
    }

    fun getCallback(): SelectionCallback? {
        return callback
    }

    // 选择回调接口
    interface SelectionCallback {
        fun onSelectionChanged(selectedItems: ArrayList<InsuranceItemModel>?)
        fun onSubmit(selectedText: String, selectedIds: ArrayList<String>)
    }

    fun getChildrenAdapter(): SelectInsuranceAdapter? {
        return adapter
    }

    @SuppressLint("NotifyDataSetChanged")
    fun restoreSelection(selectedIds: ArrayList<String>?) {
        // With no cached groups the dialog is not shown and requestInsurances is called instead.
        if (InsuranceCache.getGroups().size == 0) {
            DisposableManager.requestInsurances()
        } else {
            // The adapter is filled from the cache only while it is empty, and every cached flag
            // is reset first so marks from an earlier use do not come back. Later calls keep the
            // adapter's current data and flags.
            if ((adapter?.childrenItems?.size ?: 0) == 0) {
                InsuranceCache.getGroups().forEach { group ->
                    group.forEach { item -> item.isSelected = false }
                }
                adapter?.setData(
                    InsuranceCache.getTitles(),
                    InsuranceCache.getGroups()
                )
            }

            // Each matching id marks its item, appends it to selectedItems unless it is already
            // there, and expands its group.
            // selectedItems is not cleared here first.
            if (!selectedIds.isNullOrEmpty()) {
                // Every group is scanned for each id, so n ids over m items cost n·m comparisons.
                // A group is expanded once for each id that matches inside it.
                adapter?.childrenItems?.let { _adapters ->
                    selectedIds.forEach { id ->
                        _adapters.forEachIndexed { index, group ->
                            var isSelected = false
                            group.forEach { item ->
                                if (id == item.id) {
                                    item.isSelected = true
                                    if (!selectedItems.contains(item)) {
                                        selectedItems.add(item)
                                    }
                                    isSelected = true
                                }
                            }
                            if (isSelected) {
                                listView?.expandGroup(index)
                            }
                        }
                    }
                    adapter?.notifyDataSetChanged()
                }
            }
            updateConfirmButton()
            // The dialog is shown only in this branch, after the flags, selectedItems and group
            // expansion are all set.
            show()
        }
    }
}

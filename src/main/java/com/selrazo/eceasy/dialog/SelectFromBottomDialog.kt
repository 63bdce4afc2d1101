/*
 * Builds the sheet's rows in code from items. bindItems rebuilds everything whenever setItems or
 * setItemSpacing is called, so the two may be called in either order. The listener is read only
 * when a row is tapped, so it can be set before or after the items. The sheet spans the full
 * screen width and slides in from the bottom.
 */
package com.selrazo.eceasy.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.SelectFromBottomModel
import com.library.base.utils.ScreenUtils

/**
 * Bottom sheet with one row per [SelectFromBottomModel] (optional icon, text, gravity, colour).
 * A tap dismisses the sheet and reports the row's index to [ItemSelectListener].
 */
class SelectFromBottomDialog(activity: Activity) : Dialog(activity, R.style.Dialog_No_Black_Bg) {
    /**
     * The view is inflated in the property initializer, so it already exists when init adds it as
     * content.
     */
    private val rootView: View = View.inflate(activity, R.layout.dialog_select_from_bottom, null)
    private val itemsLayout: LinearLayout = rootView.findViewById(R.id.ll_items)
    /**
     * The list is empty until setItems is called, so the sheet shows no rows.
     */
    private var items: List<SelectFromBottomModel> = emptyList()
    /** Gap between rows in dp, drawn as a divider line. */
    private var itemSpacing = 0f
    private var listener: ItemSelectListener? = null

    init {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        addContentView(rootView, FrameLayout.LayoutParams(-1, -2))
        val lp = window?.attributes
        lp?.width = ScreenUtils.getScreenWidth()
        window?.attributes = lp
        window?.setWindowAnimations(R.style.AnimBottom)
        window?.setGravity(Gravity.BOTTOM)
    }

    fun setItems(items: List<SelectFromBottomModel>) {
        this.items = items
        bindItems()
    }

    fun setItemSpacing(spacing: Float) {
        itemSpacing = spacing
        bindItems()
    }

    fun setItemListener(listener: ItemSelectListener?) {
        this.listener = listener
    }

    private fun bindItems() {
        // Removing old views first keeps repeated calls from stacking duplicate rows.
        itemsLayout.removeAllViews()
        val density = context.resources.displayMetrics.density
        items.forEachIndexed { index, model ->
            if (index > 0 && itemSpacing > 0) {
                itemsLayout.addView(View(context).apply {
                    setBackgroundColor(ContextCompat.getColor(context, R.color.color_E5E5E5))
                }, LinearLayout.LayoutParams(-1, (itemSpacing * density).toInt().coerceAtLeast(1)))
            }
            val row = View.inflate(context, R.layout.item_select_from_bottom, null)
            val icon = row.findViewById<ImageView>(R.id.iv_icon)
            val text = row.findViewById<TextView>(R.id.tv_text)
            // A non-positive icon id means a text-only row.
            if (model.iconRes > 0) icon.setImageResource(model.iconRes) else icon.visibility = View.GONE
            text.text = model.text
            // A colorRes of 0 keeps the text colour from the row layout.
            if (model.colorRes != 0) text.setTextColor(ContextCompat.getColor(context, model.colorRes))
            (row as LinearLayout).gravity = if (model.gravity != 0) model.gravity else Gravity.START or Gravity.CENTER_VERTICAL
            row.setOnClickListener {
                // The sheet is dismissed before the callback. index is the position in items and
                // does not count dividers.
                dismiss()
                listener?.onItemSelected(index)
            }
            itemsLayout.addView(row, LinearLayout.LayoutParams(-1, -2))
        }
    }

    interface ItemSelectListener {
        fun onItemSelected(index: Int)
    }
}

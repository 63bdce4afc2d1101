/*
 * Shows a full-width bottom sheet that lists book types as a single-choice list, built once in the
 * constructor. Callers fill it with addDefaultTypes(), may mark the current type with
 * selectType(), and register a listener. A row tap updates the items' isSelected flags, redraws
 * the list, reports the chosen name and id, or nulls when the tap cleared the selection, and then
 * dismisses the dialog.
 */
package com.selrazo.eceasy.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.BookTypeModel
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.ScreenUtils

class BookTypeDialog : Dialog {
    constructor(context: Context) : this(context, R.style.custom_dialog)

    constructor(context: Context, themeResId: Int) : super(
        context, themeResId
    ) {
        setupViews()
    }

    var adapter: BookTypeAdapter? = null
        private set
    private fun setupViews() {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        val view: View = View.inflate(context, R.layout.gd_exchange_book_type_select, null)
        addContentView(view, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
        ))
        // Reads the window attributes, widens them to the screen width and writes them back,
        // because the new width takes effect only once the attributes are assigned again.
        var lp: WindowManager.LayoutParams? = null
        val window = window
        if (window != null) {
            lp = window.attributes
        }
        lp?.width = ScreenUtils.getScreenWidth()
        if (window != null) {
            window.attributes = lp
        }
        window?.setWindowAnimations(R.style.share_dialog_style)
        window?.setGravity(Gravity.BOTTOM)
        val titleView: TextView = view.findViewById(R.id.title)
        val rv: RecyclerView = view.findViewById(R.id.rl_ey_items_data)
        adapter = BookTypeAdapter(context)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter
        adapter?.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Example: with Book selected, tapping row 0 clears it and reports (null, null).
                // Tapping row 1 selects Material, clears Book and reports Material with id 1.
                // Every other row is cleared, so at most one item stays selected.
                adapter?.getItems()?.let { list ->
                    // Clicking the already selected type clears the selection
                    var isDeselected = false
                    for ((index, item) in list.withIndex()) {
                        if (index == position) {
                            if (item.isSelected) {
                                item.isSelected = false
                                isDeselected = true
                            } else {
                                item.isSelected = true
                            }
                        } else {
                            item.isSelected = false
                        }
                    }
                    adapter?.notifyDataSetChanged()
                    if (isDeselected) {
                        listener?.onSelected(null, null)
                    } else {
                        val selected = list[position]
                        listener?.onSelected(selected.name, selected.id)
                    }
                    dismiss()
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {

            }
        })
    }

    /**
     * Appends the two fixed types with ids 0 and 1 and returns the dialog so calls can be chained.
     * Calling it twice adds duplicate rows.
     */
    fun addDefaultTypes(): BookTypeDialog {
        val t1 = BookTypeModel()
        t1.name = context.getString(R.string.book_type_book)
        t1.id = 0
        val t2 = BookTypeModel()
        t2.name = context.getString(R.string.book_type_material)
        t2.id = 1
        adapter?.addItem(t1)
        adapter?.addItem(t2)
        return this
    }

    /**
     * A null id leaves the current flags unchanged, and an id that no item has clears every row.
     */
    fun selectType(typeId: Int?) {
        if (null == typeId) {
            return
        }
        adapter?.getItems()?.let { list ->
            for (item in list) {
                item.isSelected = typeId == item.id
            }
            adapter?.notifyDataSetChanged()
        }
    }

    var listener: OnBookTypeSelectedListener? = null
        private set

    fun setListener(listener: OnBookTypeSelectedListener?) {
        this.listener = listener
    }

    /**
     * Receives null for both arguments when a tap clears the selection.
     */
    fun interface OnBookTypeSelectedListener {
        fun onSelected(name: String?, id: Int?)
    }
}

/*
 * Shows a bottom sheet of subjects in a single-select list. Tapping a row toggles it and sends its
 * name and itemTag to the listener, or two nulls when the row was already selected. The dialog
 * then closes. The adapter is created in the constructor, so withDefaultItems and any other item
 * loading work only after construction.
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
import com.selrazo.eceasy.model.DoctorSubjectItemModel
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.ScreenUtils

class DoctorSubjectDialog2 : Dialog {

    /**
     * Set once by initView during construction.
     */
    var adapter: DoctorSubjectAdapter? = null

    /**
     * May be null; taps then still change the selection and close the dialog.
     */
    var listener: OnSubjectSelectedListener? = null
        private set

    fun setListener(listener: OnSubjectSelectedListener?) {
        this.listener = listener
    }

    constructor(context: Context) : this(context, R.style.Dialog)

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        initView()

    }

    private fun initView() {
        // Back or an outside touch closes the dialog without calling the listener.
        this.setCancelable(true)
        this.setCanceledOnTouchOutside(true)
        var layoutParams: WindowManager.LayoutParams?
        val view = View.inflate(getContext(), R.layout.dialog_doc_subject2, null)
        addContentView(view, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT))
        layoutParams = this.getWindow()?.attributes
        // Full screen width plus bottom gravity and the slide animation make the window act as a
        // bottom sheet.
        layoutParams?.width = ScreenUtils.getScreenWidth()
        this.getWindow()?.attributes = layoutParams
        this.getWindow()?.setWindowAnimations(R.style.bottom_to_top)
        this.getWindow()?.setGravity(Gravity.BOTTOM)

        val textView = view.findViewById<TextView>(R.id.tv_title)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)
        adapter = DoctorSubjectAdapter(context)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        adapter?.setItemClickListener(object:BaseRecyclerAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int) {
                // Example with A, B and C, where B is selected. Tapping B clears it, and the
                // listener gets (null, null). Tapping C clears B and selects C, and the listener
                // gets C's name and tag. Either way, at most one item stays selected.
                val items = adapter?.getItems() ?: return
                var isRemove = false
                var index = 0
                for(item in items){
                    if(index == position && item.isSelected){
                        item?.isSelected = false
                        isRemove = true
                    }else {
                        item?.isSelected = index == position
                    }
                    index ++
                }
                // Redraws every row, since up to two rows changed.
                adapter?.notifyDataSetChanged()
                if(isRemove){
                    listener?.onSelected(null, null)
                }else {
                    val selectedItem = items?.get(position)
                    listener?.onSelected(selectedItem?.name, selectedItem?.itemTag)
                }
                dismiss()
            }

            override fun onItemLongClick(view: View?, position: Int) {

            }

        })
    }

    /**
     * Returns the dialog, so it chains as DoctorSubjectDialog2(ctx).withDefaultItems().show(). The
     * two entries carry tags 0 and 1.
     */
    fun withDefaultItems(): DoctorSubjectDialog2 {
        val item1 = DoctorSubjectItemModel()
        item1.name = context.getString(R.string.template_all)
        item1.itemTag = 0

        val item2 = DoctorSubjectItemModel()
        item2.name = context.getString(R.string.template_parser)
        item2.itemTag = 1

        adapter?.addItem(item1)
        adapter?.addItem(item2)
        return this
    }

    interface OnSubjectSelectedListener {

        /**
         * Both values are null when the user clears the current pick.
         */
        fun onSelected(name: String?, tag: Int?)
    }
}

/*
 * Shows a bottom-anchored dialog listing doctor subjects from SubjectConfig in a RecyclerView,
 * with at most one selected at a time. The first time the adapter is empty, show() fills it, then
 * marks the item whose id equals selectedId. Tapping an unselected item selects it and reports its
 * name and id to the listener and to AnalyticsTracker. Tapping the selected item clears it and
 * reports nulls, and the dialog dismisses in both cases. setSelectedId must be called before
 * show() to affect the marks.
 */
package com.selrazo.eceasy.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.config.SubjectConfig
import com.selrazo.eceasy.model.DoctorSubjectItemModel
import com.selrazo.eceasy.net.DisposableManager
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.ScreenUtils
import com.library.base.utils.spans.TextViewFormatter

class DoctorSubjectDialog : Dialog {
    private var adapter: DoctorSubjectAdapter2? = null
    /**
     * Id to mark on the next show(); null or empty clears all marks.
     */
    private var selectedId: String? = null
    var listener: OnSubjectSelectedListener? = null
        private set

    fun setListener(listener: OnSubjectSelectedListener?) {
        this.listener = listener
    }

    constructor(context: Context) : this(context, R.style.CbDialog)
    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        initView()
    }

    private fun initView() {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        val view = View.inflate(context, R.layout.dialog_doctor_subject, null)
        addContentView(view, FrameLayout.LayoutParams(-1, -1))
        val attributes = if (window != null) window!!.attributes else null
        attributes?.width = ScreenUtils.getScreenWidth()
        // Full screen width and 85% of screen height; e.g. a 1600 px tall screen gives 1360 px.
        attributes?.height = (ScreenUtils.getScreenHeight() * 0.85f).toInt()
        window?.attributes = attributes
        window?.setWindowAnimations(R.style.cbAnimBottom)
        window?.setGravity(Gravity.BOTTOM)
        val titleView = view.findViewById<TextView>(R.id.title)
        TextViewFormatter.setFormattedText(titleView, context.getString(R.string.check_dialog_hint_doctor_subject))
        val subjectList = view.findViewById<RecyclerView>(R.id.subject)
        adapter = DoctorSubjectAdapter2(context)
        subjectList.layoutManager = LinearLayoutManager(context)
        subjectList.adapter = adapter
        adapter?.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                adapter?.items?.let { list ->
                    var isCancel = false
                    // Every item is rewritten: the tapped one toggles and the rest are cleared.
                    // E.g. with B selected among A, B and C, tapping B leaves none selected and
                    // sends nulls, while tapping C selects only C and sends C's name and id.
                    list.forEachIndexed { index, doctorSubjectItemModel ->
                        if (index == position && doctorSubjectItemModel.isSelected) {
                            isCancel = true
                            doctorSubjectItemModel.isSelected = false
                        } else
                            doctorSubjectItemModel.isSelected = index == position
                    }
                    adapter?.notifyDataSetChanged()
                    if (isCancel) {
                        listener?.onSubjectSelected(null, null)
                    } else {
                        list[position].let {
                            listener?.onSubjectSelected(it.name, it.id)
                            AnalyticsTracker.trackDoctorCategorySelect(it.name)
                        }
                    }
                    dismiss()
                }
            }

            override fun onItemLongClick(v: View?, position: Int) {
            }

        })
    }

    fun setSelectedId(id: String?) {
        this.selectedId = id
    }

    override fun show() {
        // The elvis is applied before ==, so null subjects count as empty. While empty,
        // requestSpecialties is called and the dialog stays hidden.
        if (SubjectConfig.getSubjects()?.size ?: 0 == 0) {
            DisposableManager.requestSpecialties()
            return
        }
        // Items are appended only while the adapter list is empty, so later show() calls do not
        // append them again.
        if (adapter?.itemList?.size ?: 0 == 0)
            adapter?.appendItems(SubjectConfig.getSubjects())
        // A null selectedId makes ?. yield null, which fails == true. If no item's id matches,
        // every item ends unselected.
        if (selectedId?.isNotEmpty() == true) {
            adapter?.items?.forEach {
                it.isSelected = selectedId == it.id
            }
        } else {
            adapter?.items?.forEach {
                it.isSelected = false
            }
        }
        // Marks are updated before super.show(), so the list is drawn with the current selection.
        adapter?.notifyDataSetChanged()
        super.show()
    }

    interface OnSubjectSelectedListener {
        fun onSubjectSelected(name: String?, id: String?)
    }
}

/*
 * Offers a full-width bottom sheet for picking one building from those held in BuildingCache. The
 * list is filled in show() the first time the cache has data. Each show() re-marks rows from
 * preselectedKeys, so callers set those keys before calling show(). A row tap dismisses the
 * dialog, toggles that building while clearing the rest, and reports its name and key, or nulls
 * when the tap cleared it.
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
import com.selrazo.eceasy.config.BuildingCache
import com.selrazo.eceasy.model.BuildingItemModel
import com.selrazo.eceasy.net.DisposableManager
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.ScreenUtils
import com.library.base.utils.spans.TextViewFormatter

class BuildingDialog : Dialog {
    constructor(context: Context) : this(context, R.style.custom_dialog)

    constructor(context: Context, themeResId: Int) : super(
        context, themeResId
    ) {
        setupViews()
    }

    var adapter: BuildingAdapter? = null
        private set
    var preselectedKeys: ArrayList<String>? = null
        private set

    fun setPreselectedKeys(preselectedKeys: ArrayList<String>?) {
        this.preselectedKeys = preselectedKeys
    }
    /**
     * On every show, each row matched against preselectedKeys is appended here.
     */
    private val selectedModels = ArrayList<BuildingItemModel>()
    private fun setupViews() {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        val view: View = View.inflate(context, R.layout.building_select, null)
        addContentView(view, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
        ))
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
        val titleView: TextView = view.findViewById(R.id.tv_title)
        TextViewFormatter.setFormattedText(
            titleView, context.getString(R.string.building_select_title)
        )
        val rv: RecyclerView = view.findViewById(R.id.rl_ey_items_data)
        adapter = BuildingAdapter(context)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter
        adapter?.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // The dialog is dismissed first, but the flag updates and the listener call below
                // still run for the same tap.
                dismiss()
                adapter?.getItems()?.let { list ->
                    val item = list[position]
                    // Clicking the already selected building clears the selection
                    var deselect = false
                    // Rows are compared by d_key, so every row that shares the tapped key flips
                    // with it. Example: tapping the selected building B clears it and reports
                    // (null, null). Tapping A selects A, clears B and reports A's d_name and
                    // d_key.
                    for (b in list) {
                        when {
                            b.d_key == item.d_key -> {
                                b.isSelected = !b.isSelected
                                if (!b.isSelected) {
                                    deselect = true
                                }
                            }

                            else -> b.isSelected = false
                        }
                    }
                    adapter?.notifyDataSetChanged()
                    if (deselect) {
                        listener?.onSelected(null, null)
                    } else {
                        listener?.onSelected(item.d_name, item.d_key)
                    }
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {

            }
        })
    }

    override fun show() {
        // When the cache is empty or missing, the dialog does not appear on this call and only the
        // building request is made.
        if ((BuildingCache.getBuildings()?.size ?: 0) == 0) {
            // Nothing cached yet: request the buildings instead of showing
            DisposableManager.requestBuildings()
        } else {
            super.show()
            // The adapter is filled once, and later shows reuse its rows. Flags on the cached
            // buildings are cleared before appending so that no earlier choice carries into the
            // list.
            if ((adapter?.getItemList()?.size ?: 0) == 0) {
                BuildingCache.getBuildings()?.let {
                    for (building in it) {
                        building.isSelected = false
                    }
                    adapter?.appendItems(it)
                }
            }
            // With no preselected keys every row is cleared, so a selection made by an earlier tap
            // does not survive reopening.
            if (null == preselectedKeys || preselectedKeys?.size == 0) {
                adapter?.getItemList()
                    ?.let { list ->
                        for (model in list) {
                            model.isSelected = false
                        }
                        adapter?.notifyDataSetChanged()
                    }
            } else {
                if ((preselectedKeys?.size ?: 0) > 0) {
                    adapter?.getItemList()?.let { list ->
                        for (model in list) {
                            // A row is selected as soon as any key equals its d_key. If no key
                            // matches, the last comparison leaves it false. Example: keys [A, C]
                            // select rows A and C and clear B.
                            val iterator = preselectedKeys?.iterator()
                            while (iterator?.hasNext() == true) {
                                if (iterator.next() == model.d_key) {
                                    model.isSelected = true
                                    selectedModels.add(model)
                                    break
                                } else {
                                    model.isSelected = false
                                }
                            }
                        }
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    fun interface OnBuildingSelectedListener {
        fun onSelected(name: String?, key: String?)
    }

    var listener: OnBuildingSelectedListener? = null
        private set

    fun setListener(listener: OnBuildingSelectedListener?) {
        this.listener = listener
    }
}

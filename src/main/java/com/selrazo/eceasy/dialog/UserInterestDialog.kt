/*
 * Presents a multi-select bottom sheet of user interests with a select-all box, Cancel and
 * Confirm. Three lists track state. selectedItems follows every tap. confirmedItems holds the
 * selection last confirmed or applied. appliedItems remembers what applySelection was given, so it
 * can be applied again when show() first loads the rows from UserInterestConfig. Confirm copies
 * the working selection into confirmedItems and reports it, and Cancel rolls the rows and
 * selectedItems back to confirmedItems.
 */
package com.selrazo.eceasy.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.UserInterestConfig
import com.selrazo.eceasy.model.UserInterestItemModel
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.ScreenUtils

class UserInterestDialog(context: Context, themeResId: Int) :
    Dialog(context, themeResId) {
    constructor(context: Context) : this(
        context, R.style.custom_dialog
    )

    /**
     * Holds the adapter's own item objects. The listener's onConfirm receives this same list, so
     * later taps change what it contains.
     */
    val selectedItems = ArrayList<UserInterestItemModel>()
    private val confirmedItems = ArrayList<UserInterestItemModel>()
    /** The last selection given to applySelection, applied again once show() fills the list. */
    private var appliedItems: List<UserInterestItemModel>? = null
    private var recyclerView: RecyclerView? = null
    var adapter: UserInterestAdapter? = null
        private set
    var selectAllBox: CheckBox? = null
        private set

    init {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        val view: View = View.inflate(context, R.layout.user_interests_select, null)
        addContentView(
            view, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        )
        var lp: WindowManager.LayoutParams? = null
        val window = window
        if (window != null) {
            lp = window.attributes
        }
        lp?.width = ScreenUtils.getScreenWidth()
        // The height is 85% of the screen: on a screen 2000 px tall the sheet is 1700 px.
        lp?.height = (ScreenUtils.getScreenHeight() * 0.85f).toInt()
        if (window != null) {
            window.attributes = lp
        }
        window?.setWindowAnimations(R.style.share_dialog_style)
        window?.setGravity(Gravity.BOTTOM)
        recyclerView = view.findViewById(R.id.rl_ey_items_data)
        adapter = UserInterestAdapter(context)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        // The list is filled from the config in show(), as the config may load after construction.
        adapter?.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                adapter?.getItems()?.let { list ->
                    val item = list[position]
                    // Flips the tapped row and keeps selectedItems in step. The select-all box is
                    // checked only when the counts match, for example 5 of 5.
                    item.isSelected = !item.isSelected
                    adapter?.notifyDataSetChanged()
                    if (item.isSelected) {
                        selectedItems.add(item)
                    } else if (selectedItems.contains(item)) {
                        selectedItems.remove(item)
                    }
                    adapter?.let {
                        selectAllBox?.isChecked = selectedItems.size == it.getItems().size
                    }
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {
            }
        })
        selectAllBox = view.findViewById(R.id.select_all_cb)
        // By the time the click listener runs the box has already toggled, so its new state
        // decides whether every row is selected or every row is cleared.
        selectAllBox?.setOnClickListener {
            handleSelectAll(selectAllBox?.isChecked)
        }
        // Cancel restores the last confirmed selection
        view.findViewById<TextView>(R.id.cancel_btn)
            .setOnClickListener {
                // Rows are matched to confirmedItems by id, so the confirmed models need not be
                // the adapter's own instances.
                dismiss()
                adapter?.getItems()?.forEach {
                    it.isSelected = false
                }
                for (item in confirmedItems) {
                    adapter?.getItems()?.find { it.id == item.id }?.isSelected = true
                }
                adapter?.notifyDataSetChanged()
                selectedItems.clear()
                selectedItems.addAll(confirmedItems)
                selectAllBox?.let {
                    it.isChecked =
                        (adapter?.getItems()?.size == selectedItems.size)
                }
            }
        view.findViewById<TextView>(R.id.confirm_btn)
            .setOnClickListener {
                // confirmedItems is updated only after the listener runs, so Cancel on a later
                // opening returns to this confirmed set.
                dismiss()
                listener?.onConfirm(selectedItems)
                confirmedItems.clear()
                confirmedItems.addAll(selectedItems)
            }
    }

    private fun handleSelectAll(isChecked: Boolean?) {
        isChecked ?: return
        adapter?.let { adapter ->
            if (isChecked) {
                adapter.getItems().forEach { it.isSelected = true }
                selectedItems.clear()
                selectedItems.addAll(adapter.getItems())
            } else {
                adapter.getItems().forEach { it.isSelected = false }
                selectedItems.clear()
            }
            adapter.notifyDataSetChanged()
        }
    }

    override fun show() {
        // With no interests in the config the dialog does not open. The rows load only once, and
        // applySelection then runs again so that a selection given before the rows existed gets
        // marked.
        val items: List<UserInterestItemModel>? =
            UserInterestConfig.getUserInterests()
        if ((items?.size ?: 0) == 0) {
            return
        }
        if (adapter?.getItems()?.isEmpty() == true) {
            adapter?.appendItems(items)
            applySelection(appliedItems)
        }
        super.show()
    }

    /**
     * Clears every row, then selects each row whose id matches an entry in items, so null or empty
     * items leave nothing selected. It also resets confirmedItems to the result, which Cancel
     * restores. Before show() fills the list both sizes are 0, so the select-all box stays checked
     * until show() applies this again.
     */
    fun applySelection(items: List<UserInterestItemModel>?) {
        appliedItems = items
        selectedItems.clear()
        adapter?.getItems()?.forEach { it.isSelected = false }
        items?.forEach { selected ->
            adapter?.getItems()
                ?.find { it.id == selected.id }
                ?.let { matched ->
                    matched.isSelected = true
                    selectedItems.add(matched)
                }
        }
        adapter?.notifyDataSetChanged()
        confirmedItems.clear()
        confirmedItems.addAll(selectedItems)
        selectAllBox?.let { box ->
            box.isChecked = adapter?.getItems()?.size == selectedItems.size
        }
    }

    fun setOnConfirmListener(clickListener: OnInterestConfirmListener) {
        listener = clickListener
    }

    open interface OnInterestConfirmListener {
        fun onConfirm(selectedItems: ArrayList<UserInterestItemModel>?)
    }

    var listener: OnInterestConfirmListener? = null
        private set

    fun setListener(listener: OnInterestConfirmListener?) {
        this.listener = listener
    }
}

/*
 * Shows shop types from ShopTypeCache in a bottom sheet that covers 85% of the screen height.
 * show() fills the adapter from the cache once, marks the row whose id matches selectedId, and
 * only then displays the dialog. If the cache is empty, show() starts a category request and
 * returns without showing anything, so the caller must call show again later. Taps toggle a single
 * selection, report the name and id, log an analytics event for a new pick, and close the dialog.
 * Taps do not update selectedId.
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
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.config.ShopTypeCache
import com.selrazo.eceasy.net.DisposableManager
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.ScreenUtils
import com.library.base.utils.spans.TextViewFormatter

class ShopTypeDialog : Dialog {

    var adapter: ShopTypeAdapter? = null

    /**
     * Compared with each item's id in show(); null or empty clears every mark.
     */
    var selectedId: String? = null
        private set

    fun setSelectedId(selectedId: String?) {
        this.selectedId = selectedId
    }

    var listener: OnItemSelectedListener? = null
        private set

    fun setListener(listener: OnItemSelectedListener?) {
        this.listener = listener
    }

    constructor(context: Context) : this(context, R.style.Dialog)

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        initView()

    }

    private fun initView() {
        this.setCancelable(true)
        this.setCanceledOnTouchOutside(true)
        var layoutParams: WindowManager.LayoutParams?
        val view = View.inflate(getContext(), R.layout.dialog_shop_type, null)
        addContentView(view, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT))
        layoutParams = this.getWindow()?.attributes
        layoutParams?.width = ScreenUtils.getScreenWidth()
        // Example: on a 2000 px tall screen the window is 1700 px tall.
        layoutParams?.height = (ScreenUtils.getScreenHeight() * 0.85f).toInt()
        this.getWindow()?.attributes = layoutParams
        this.getWindow()?.setWindowAnimations(R.style.bottom_to_top)
        this.getWindow()?.setGravity(Gravity.BOTTOM)

        val textView = view.findViewById<TextView>(R.id.text)
        TextViewFormatter.setFormattedText(textView, context.getString(R.string.shop_type))

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)
        adapter = ShopTypeAdapter(context)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        adapter?.setItemClickListener(object:BaseRecyclerAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int) {
                // Example with A, B and C, where B is selected. Tapping B clears it, and the
                // listener gets (null, null). Tapping C selects only C, and the listener gets C's
                // name and id.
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
                adapter?.notifyDataSetChanged()
                if(isRemove){
                    listener?.onSelected(null, null)
                }else {
                    // The analytics event is recorded only for a new pick, never when the user
                    // clears a selection.
                    val selectedItem = items?.get(position)
                    listener?.onSelected(selectedItem?.name, selectedItem?.id)
                    //数据统计
                    AnalyticsTracker.trackDoctorCategorySelect(selectedItem?.name)
                }
                dismiss()
            }

            override fun onItemLongClick(view: View?, position: Int) {

            }

        })
    }

    override fun show() {
        // A null or empty cache means the dialog is not shown on this call; only the request is
        // started.
        val shopTypes = ShopTypeCache.getShopTypes()
        if(shopTypes == null || shopTypes.size == 0){
            //网络请求数据
            DisposableManager.requestShopCategories()
            return
        }
        // The adapter is filled only while it is empty, so cache changes after the first fill do
        // not reach the list.
        val adapterItems = adapter?.itemList
        if (adapterItems == null || adapterItems.size == 0) {
            adapter?.appendItems(ShopTypeCache.getShopTypes())
        }
        // Example: with selectedId "5", only the item whose id is "5" is marked, and every other
        // item is unmarked, even if it was marked before.
        if(!selectedId.isNullOrEmpty()) {
            adapter?.items?.forEach {
                if (selectedId == it.id)
                    it.isSelected = true
                else
                    it.isSelected = false
            }
        }else{
            adapter?.items?.forEach {
                it.isSelected = false
            }
        }
        adapter?.notifyDataSetChanged()
        // The dialog appears only after the marks are set and the rows redrawn.
        super.show()
    }

    interface OnItemSelectedListener {

        /**
         * Both values are null when the user clears the current pick.
         */
        fun onSelected(name: String?, id: String?)
    }
}

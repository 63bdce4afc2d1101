/*
 * Shows a row of filter labels for category, region and book type, inflated from a layout in init,
 * plus an optional title. bindClickListeners, which needs the Activity, makes each label open its
 * dialog. Each dialog is built on the first tap and kept, and before every show it is given the
 * listener's current value as its selection. A choice in a dialog rewrites the label and is
 * forwarded to ShopSelectListener, which both receives choices and supplies current values.
 * displayValues lets the owner set labels and resync any dialogs already built.
 */
package com.selrazo.eceasy.widget

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.dialog.AreaFilterDialog
import com.selrazo.eceasy.dialog.BookTypeDialog
import com.selrazo.eceasy.dialog.ShopTypeDialog
import com.selrazo.eceasy.model.AreaItemModel
import com.library.base.utils.spans.TextViewFormatter

class ShopSelectOptionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Each dialog stays null until its label is first tapped, and the same instance is reused
     * after that.
     */
    private var categoryDialog: ShopTypeDialog? = null
    private var regionDialog: AreaFilterDialog? = null
    private var bookTypeDialog: BookTypeDialog? = null
    private var showNearbyTitle = true
    private var showCategory = true
    var listener: ShopSelectListener? = null

    /**
     * Must run after init, which inflates the labels it looks up; calling it again replaces the
     * click handlers but keeps any dialogs already built.
     */
    fun bindClickListeners(activity: Activity) {
        findViewById<TextView>(R.id.tv_category).setOnClickListener {
            if (categoryDialog == null) {
                categoryDialog = ShopTypeDialog(activity)
                categoryDialog?.setListener(object : ShopTypeDialog.OnItemSelectedListener {
                    override fun onSelected(title: String?, id: String?) {
                        // An empty title resets the label to the filter_category string, yet the
                        // listener still gets the title and id as given.
                        if (TextUtils.isEmpty(title)) {
                            findViewById<TextView>(R.id.tv_category).text =
                                activity.getString(R.string.filter_category)
                        } else {
                            findViewById<TextView>(R.id.tv_category).text = title
                        }
                        listener?.onCategorySelected(title, id)
                    }
                })
            }
            categoryDialog?.setSelectedId(listener?.getCategory())
            categoryDialog?.show()
        }

        findViewById<TextView>(R.id.tv_region).setOnClickListener {
            if (regionDialog == null) {
                regionDialog = AreaFilterDialog(activity)
                regionDialog?.setListener(object : AreaFilterDialog.OnAreaSelectedListener {
                    override fun onAreaSelected(area: AreaItemModel?, selected: AreaItemModel?) {
                        // A null selection changes nothing; an unchecked one resets the label to
                        // filter_add and reports a null name and id to the listener.
                        if (selected != null) {
                            if (selected.isCheck) {
                                findViewById<TextView>(R.id.tv_region).text = selected.areaName
                                listener?.onRegionSelected(selected.areaName, selected.id)
                            } else {
                                findViewById<TextView>(R.id.tv_region).text =
                                    activity.getString(R.string.filter_add)
                                listener?.onRegionSelected(null, null)
                            }
                        }
                    }
                })
            }
            regionDialog?.setSelectedId(listener?.getRegion())
            regionDialog?.show()
        }
        findViewById<TextView>(R.id.tv_book_type_view).setOnClickListener {
            if (bookTypeDialog == null) {
                bookTypeDialog = BookTypeDialog(activity)
                // Default types are added once, when the dialog is built.
                bookTypeDialog?.addDefaultTypes()
                bookTypeDialog?.setListener(object : BookTypeDialog.OnBookTypeSelectedListener {
                    override fun onSelected(title: String?, id: Int?) {
                        if (TextUtils.isEmpty(title)) {
                            findViewById<TextView>(R.id.tv_book_type_view).text =
                                activity.getString(R.string.common_all)
                        } else {
                            findViewById<TextView>(R.id.tv_book_type_view).text = title
                        }
                        listener?.onBookTypeSelected(title, id)
                    }
                })
            }
            bookTypeDialog?.selectType(listener?.getBookTypeId())
            bookTypeDialog?.show()
        }
    }

    /**
     * Null or empty values leave the matching label as it is. Dialogs not yet built are skipped,
     * and a null from a listener getter leaves that dialog's selection unchanged.
     */
    fun displayValues(category: String?, region: String?, bookType: String?) {
        if (!category.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_category).text = category
        }
        if (!region.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_region).text = region
        }
        if (!bookType.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_book_type_view).text = bookType
        }
        listener?.getCategory()?.let { categoryDialog?.setSelectedId(it) }
        listener?.getRegion()?.let { regionDialog?.setSelectedId(it) }
        listener?.getBookTypeId()?.let { bookTypeDialog?.selectType(it) }
    }

    interface ShopSelectListener {
        fun onCategorySelected(category: String?, id: String?)
        fun onRegionSelected(region: String?, id: String?)
        fun onBookTypeSelected(bookType: String?, id: Int?)
        fun getCategory(): String?
        fun getRegion(): String?
        fun getBookTypeId(): Int?
    }

    /**
     * Both flags keep their default of true when the attribute is not set, and the typed array is
     * recycled before inflation.
     */
    init {
        val attributes = context.obtainStyledAttributes(
            attrs,
            R.styleable.ShopSelectOptionView,
            defStyleAttr,
            0
        )
        showNearbyTitle = attributes.getBoolean(
            1,
            showNearbyTitle
        )
        showCategory =
            attributes.getBoolean(0, showCategory)
        attributes.recycle()
        // Inflated into this view itself, so every later findViewById lookup finds these labels.
        View.inflate(context, R.layout.layout_category_region_view, this)
        if (showNearbyTitle) {
            findViewById<TextView>(R.id.tv_nearby_shop_title).visibility = View.VISIBLE
            TextViewFormatter.applyFormattedText(findViewById(R.id.tv_nearby_shop_title))
        } else {
            findViewById<TextView>(R.id.tv_nearby_shop_title).visibility = View.GONE
        }
        if (showCategory) {
            findViewById<TextView>(R.id.tv_category).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_category).visibility = View.GONE
        }
    }
}

/*
 * Backs a two-level ExpandableListView whose group headers are the strings in titles and whose
 * children are the insurances in childrenItems at the same index. setData replaces both lists and
 * refreshes. Only childrenItems is public, so a caller can toggle isSelected on its models and
 * refresh. The views reuse the region list layouts.
 */
package com.selrazo.eceasy.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.InsuranceItemModel

/**
 * Insurance list for HospitalSelectDialog: one group per title (personal / company), its
 * insurances as children; selected children show a check mark.
 */
class SelectInsuranceAdapter : BaseExpandableListAdapter() {
    private val titles = ArrayList<String>()
    /** childrenItems[i] holds the insurances under titles[i]. */
    val childrenItems = ArrayList<List<InsuranceItemModel>>()

    fun setData(titles: List<String>, groups: List<List<InsuranceItemModel>>) {
        this.titles.clear()
        this.titles.addAll(titles)
        childrenItems.clear()
        childrenItems.addAll(groups)
        notifyDataSetChanged()
    }

    /**
     * The group count follows childrenItems, not titles. Three child lists with two titles give
     * three groups, the last with an empty header.
     */
    override fun getGroupCount() = childrenItems.size

    /**
     * Indexes directly, so a groupPosition beyond childrenItems throws.
     */
    override fun getChildrenCount(groupPosition: Int) = childrenItems[groupPosition].size

    /**
     * getOrElse returns "" for a group that has no title.
     */
    override fun getGroup(groupPosition: Int): Any = titles.getOrElse(groupPosition) { "" }

    override fun getChild(groupPosition: Int, childPosition: Int): Any = childrenItems[groupPosition][childPosition]

    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

    /**
     * Child ids restart at 0 in every group.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()

    override fun hasStableIds() = true

    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: View.inflate(parent.context, R.layout.item_region, null)
        // getGroup only ever returns a title or "", so the cast to String holds.
        view.findViewById<TextView>(R.id.text_name).text = getGroup(groupPosition) as String
        view.findViewById<ImageView>(R.id.img_arrow).rotation = if (isExpanded) 90f else 0f
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean,
        convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: View.inflate(parent.context, R.layout.item_child_region, null)
        val model = childrenItems[groupPosition][childPosition]
        view.findViewById<TextView>(R.id.text_name).text = model.name
        // GONE rather than INVISIBLE is used, so an unselected insurance leaves no space for the
        // check mark.
        view.findViewById<ImageView>(R.id.img_check).visibility = if (model.isSelected) View.VISIBLE else View.GONE
        return view
    }
}

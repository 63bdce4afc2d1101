/*
 * Backs a two-level ExpandableListView. groupList and childrenList are parallel lists, with index
 * i of each describing the same region. setData replaces both lists and refreshes. Both lists are
 * public, so a caller can read or change the models in place and then call notifyDataSetChanged.
 * Ids are the positions themselves.
 */
package com.selrazo.eceasy.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.AreaItemModel

/**
 * Two-level area list (regions, then their districts) for AreaFilterDialog and AreaSelectDialog.
 * Checked districts show a check mark; the models are shared with the caller, who toggles them
 * and calls notifyDataSetChanged.
 */
class RegionListAdapter : BaseExpandableListAdapter() {
    val groupList = ArrayList<AreaItemModel>()
    /** childrenList[i] holds the districts of groupList[i]. */
    val childrenList = ArrayList<List<AreaItemModel>>()

    /**
     * items and groups should have the same length. A missing children entry shows as an empty
     * group, but getChild on it would throw.
     */
    fun setData(items: List<AreaItemModel>, groups: List<List<AreaItemModel>>) {
        groupList.clear()
        groupList.addAll(items)
        childrenList.clear()
        childrenList.addAll(groups)
        notifyDataSetChanged()
    }

    override fun getGroupCount() = groupList.size

    /**
     * getOrNull gives 0 children for a group that has no entry in childrenList.
     */
    override fun getChildrenCount(groupPosition: Int) = childrenList.getOrNull(groupPosition)?.size ?: 0

    override fun getGroup(groupPosition: Int): Any = groupList[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): Any = childrenList[groupPosition][childPosition]

    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

    /**
     * Child ids are unique only within their group, since each group's children count from 0.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()

    override fun hasStableIds() = true

    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        // convertView is reused when given. Groups and children use different layouts, and each
        // method inflates only its own.
        val view = convertView ?: View.inflate(parent.context, R.layout.item_region, null)
        view.findViewById<TextView>(R.id.text_name).text = groupList[groupPosition].areaName
        // The arrow points right when collapsed and is turned 90 degrees when expanded.
        view.findViewById<ImageView>(R.id.img_arrow).rotation = if (isExpanded) 90f else 0f
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean,
        convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: View.inflate(parent.context, R.layout.item_child_region, null)
        val model = childrenList[groupPosition][childPosition]
        view.findViewById<TextView>(R.id.text_name).text = model.areaName
        // GONE rather than INVISIBLE is used, so the check mark takes no space when a district is
        // unchecked.
        view.findViewById<ImageView>(R.id.img_check).visibility = if (model.isCheck) View.VISIBLE else View.GONE
        return view
    }
}

/*
 * Two-level adapter for ExpandableListView. groupList holds the top-level areas, and childrenList
 * holds, index for index, the children of each. setData copies only the outer lists' references,
 * so the inner child lists and the models stay shared with the caller. getChildrenList exposes the
 * live list, so callers can change isCheck and then call notifyDataSetChanged. Child rows show a
 * check icon when isCheck is set, and group rows rotate an arrow when expanded.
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
 * @Description  多级级联省市弹窗——数据适配器
 */
class SingleRegionAdapter : BaseExpandableListAdapter() {
    private val groupList = ArrayList<AreaItemModel>()
    private val childrenList = ArrayList<ArrayList<AreaItemModel>>()

    /**
     * 绑定数据
     */
    fun setData(groupList: ArrayList<AreaItemModel>, childrenList: ArrayList<ArrayList<AreaItemModel>>) {
        // setData sends no change notification; the view refreshes only when the caller calls
        // notifyDataSetChanged.
        this.groupList.clear()
        this.groupList.addAll(groupList)
        this.childrenList.clear()
        this.childrenList.addAll(childrenList)
    }


    /**
     * 获取二级列表数据
     */
    fun getChildrenList(): ArrayList<ArrayList<AreaItemModel>>? {
        // Returns the internal list itself, which is never null despite the nullable type. Changes
        // made through it show on the next refresh.
        return childrenList
    }

    /**
     * 获取一级列表数据
     */
    fun getGroupList(): ArrayList<AreaItemModel>? {
        return groupList
    }


    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return childrenList[groupPosition][childPosition]
    }

    /**
     * 设置子 item 的布局内容，选中的子 item 显示选中标记
     */
    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {

        val childRootView: View
        val holder: ViewHolder
        // Rows are recycled. A new row stores its holder in the view tag, and a recycled
        // convertView gets its holder back from that tag instead of looking the views up again.
        if (convertView == null) {
            holder = ViewHolder()
            childRootView = View.inflate(parent.context, R.layout.item_child_region, null)
            holder.nameView = childRootView.findViewById(R.id.text_name)
            holder.checkView = childRootView.findViewById(R.id.img_check)
            childRootView.tag = holder
        } else {
            childRootView = convertView
            holder = convertView.tag as ViewHolder
        }

        childrenList[groupPosition][childPosition].let { model ->
            holder.nameView?.text = model.areaName

            // Both states are set every time, because a recycled row may still show the previous
            // child's mark.
            if (model.isCheck) {
                holder.checkView?.visibility = View.VISIBLE
            } else {
                holder.checkView?.visibility = View.GONE
            }
        }

        return childRootView
    }

    /**
     * getChildrenCount() 是指定父 item 中含有多少个子 item
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        // Throws if childrenList has fewer entries than groupList, so the two lists must stay the
        // same length.
        return childrenList[groupPosition].size
    }

    override fun getGroup(groupPosition: Int): Any {
        return groupList[groupPosition]
    }

    override fun getGroupCount(): Int {
        return groupList.size
    }

    /**
     * 设置父控件的布局内容, isExpanded 用来标识父 item 中心控件是否展开
     */
    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {

        val groupView: View
        val holder: GroupViewHolder
        if (convertView == null) {
            holder = GroupViewHolder()
            groupView = View.inflate(parent.context, R.layout.item_region, null)
            holder.nameView = groupView.findViewById(R.id.text_name)
            holder.arrowView = groupView.findViewById(R.id.img_arrow)
            groupView.tag = holder
        } else {
            groupView = convertView
            holder = convertView.tag as GroupViewHolder
        }

        holder.nameView?.text = groupList[groupPosition].areaName

        if (isExpanded) {
            // The rotation is animated from whatever angle the arrow last had, which on a recycled
            // row may be another group's angle.
            holder.arrowView?.animate()?.rotation(90f)
        } else {
            holder.arrowView?.animate()?.rotation(0f)
        }

        return groupView
    }

    /**
     * 指定位置相应的子 item ID
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Ids are the positions themselves, so child ids repeat across groups.
        return childPosition.toLong()
    }

    /**
     * 指定位置相应的组 ID
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * 用来标识当前的子item是否可以选中.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        // Returning true lets the list deliver child taps to the dialog's OnChildClickListener.
        return true
    }

    /**
     * 二级列表视图持有者
     */
    private class ViewHolder {
        /**
         * 名称
         */
        var nameView: TextView? = null

        /**
         * 选中标记
         */
        var checkView: ImageView? = null
    }

    /**
     * 一级列表视图持有者
     */
    private class GroupViewHolder {
        /**
         * 名称
         */
        var nameView: TextView? = null

        /**
         * 箭头标记
         */
        var arrowView: ImageView? = null
    }
}

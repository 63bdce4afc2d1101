/*
 * Provides a generic RecyclerView adapter over an ArrayList, which subclasses complete with a
 * layout per view type and a bind method. Each mutator changes items and then sends the matching
 * notify call. Appends, positional inserts and positional removals send range or single-item
 * notices. Prepends, object removals and clears send full refreshes. Each BaseViewHolder takes the
 * click listener that is current when it is created and caches the child views it looks up by id.
 */
package com.library.base.base

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView 基础适配器
 */
abstract class BaseRecyclerAdapter<T>(@get:JvmName("contextRef") protected val context: Context) : RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder>() {

    /**
     * 数据
     */
    var items: ArrayList<T> = ArrayList()
        /**
         * The JvmName on the getter and setter avoids a JVM signature clash with the explicit
         * getItems and setItems functions below.
         */
        @JvmName("itemsRef") get
        @JvmName("itemsRef") set

    /**
     * 点击监听
     */
    var itemClickListener: OnItemClickListener? = null
        /**
         * Read only in onCreateViewHolder, so a listener set after holders exist does not reach
         * them.
         */
        @JvmName("listenerRef") get
        @JvmName("listenerRef") set

    /** The same members in function / property form, as the callers write them. */
    fun getItems(): ArrayList<T> = items
    /**
     * Replaces the list reference without any notify call, so the caller has to refresh the view.
     */
    fun setItems(list: ArrayList<T>) { items = list }
    fun setItemClickListener(listener: OnItemClickListener?) { itemClickListener = listener }
    protected fun getContext(): Context = context
    /**
     * Exposes the same list object as a read-only List, not a copy.
     */
    val itemList: List<T> @JvmName("itemListRef") get() = items

    /**
     * 添加数据到列表末尾
     */
    fun appendItems(items: List<T>?) {
        if (items != null) {
            // oldSize is the first new index: 3 items plus 2 added gives
            // notifyItemRangeInserted(3, 2).
            val oldSize = itemCount
            this.items.addAll(items)
            notifyItemRangeInserted(oldSize, items.size)
        }
    }

    /**
     * 添加数据到列表末尾
     * @param notify 是否刷新数据
     */
    fun appendItemsOptionalNotify(items: List<T>?, notify: Boolean) {
        if (items != null) {
            val oldSize = itemCount
            this.items.addAll(items)
            // With notify false, items grows without a notice, and the caller has to send a
            // refresh itself.
            if (notify)
                notifyItemRangeInserted(oldSize, items.size)
        }
    }

    /**
     * 添加数据到列表首部
     */
    fun prependItems(items: List<T>?) {
        if (items != null) {
            val oldSize = itemCount
            this.items.addAll(0, items)
            // A full refresh is sent because every existing item shifts to a new position.
            notifyDataSetChanged()
        }
    }

    fun addAllItems(list: List<T>?) {
        if (list != null) {
            items.addAll(list)
            notifyDataSetChanged()
        }
    }

    /**
     * 清除数据
     */
    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * 移除某位置数据
     */
    fun removeItemAt(position: Int) {
        // Checking both itemCount and items.size keeps removeAt in range even if a subclass
        // overrides getItemCount; out-of-range positions are ignored.
        if (position >= 0 && position < itemCount && position < items.size) {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * 获取数据
     */
    fun getItemList(): List<T> {
        return items
    }

    /**
     * 头部添加数据
     */
    fun addItemFirst(item: T?) {
        if (item != null) {
            items.add(0, item)
            notifyDataSetChanged()
        }
    }

    /**
     * 尾部添加数据
     */
    fun addItem(item: T?) {
        // Appends at itemCount, the past-the-end index that addItemAt accepts.
        addItemAt(item, itemCount)
    }

    /**
     * 特定位置添加数据
     */
    fun addItemAt(item: T?, position: Int) {
        // The range is inclusive: with 4 items, position 4 appends and position 5 is ignored, as
        // is a null item.
        if (item != null && position in 0..itemCount) {
            items.add(position, item)
            notifyItemInserted(position)
        }
    }

    /**
     * 移除指定数据
     */
    fun removeItem(item: T?) {
        // ArrayList.remove drops only the first equal element.
        if (item != null && items.contains(item)) {
            items.remove(item)
            notifyDataSetChanged()
        }
    }

    /**
     * 移除[list]数据
     *
     * @param list 将要移除的数据集合
     */
    fun removeItems(list: List<T>?) {
        list?.let {
            // removeAll drops every element equal to any element in list, and a refresh is sent
            // even when nothing matched.
            items.removeAll(it)
            notifyDataSetChanged()
        }
    }

    /**
     * 获取子项布局id,由子类实现
     */
    @LayoutRes
    abstract fun getItemLayoutId(viewType: Int): Int

    /**
     * 数据和View绑定，由子类实现
     */
    abstract fun onBindItem(holder: BaseViewHolder, position: Int, item: T)

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Subclasses receive the item already looked up by position.
        onBindItem(holder, position, items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself; parent only
        // supplies the layout params.
        val root = LayoutInflater.from(parent.context).inflate(getItemLayoutId(viewType), parent, false)
        return BaseViewHolder(itemClickListener, root)
    }

    /**
     * 数据列表子项点击监听器
     */
    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)

        fun onItemLongClick(view: View?, position: Int)
    }

    /**
     * 数据列表子项ViewHolder
     */
    class BaseViewHolder(private val listener: OnItemClickListener?, view: View) : RecyclerView.ViewHolder(view) {
        private val views: SparseArray<View>

        init {
            this.views = SparseArray()
            if (listener != null) {
                // adapterPosition is read at click time, so it reflects moves since binding and
                // can be RecyclerView.NO_POSITION while an update is pending.
                itemView.setOnClickListener { listener.onItemClick(it, adapterPosition) }
                itemView.setOnLongClickListener {
                    listener.onItemLongClick(it, adapterPosition)
                    // Returning true consumes the long press, so no click follows it.
                    true
                }
            }
        }

        /**
         * 查找子项View
         */
        fun <T : View> findView(id: Int): T {
            // A view found once is cached by id, so later lookups skip findViewById.
            var view: View? = views[id]
            if (view == null) {
                view = itemView.findViewById(id)
                views.put(id, view)
            }
            return view as T
        }


        /**
         * 查找ImageView
         */
        fun getImageView(id: Int): ImageView {
            return findView(id)
        }


        /**
         * 查找TextView
         */
        fun getTextView(id: Int): TextView {
            return findView(id)
        }
    }
}

/*
 * Shows the chosen images in a grid whose column count comes from uiv_span_count, 4 unless set.
 * items is the single shared list: addImages appends to it under the maxCount cap, the delete
 * label removes from it, and ImageAdapter derives its rows from it. The listener is asked for new
 * images through onPick; the caller then feeds them back through addImages. Each cell is a
 * SquareLayout, so the row height follows the column width.
 */
package com.library.base.widget.uploadimg

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.library.base.R

/**
 * A grid of the images chosen for upload (Uris or file paths), each with a delete label, and an
 * add cell at the end while fewer than uiv_max_count (3 unless set) are chosen.
 */
class UploadImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RecyclerView(context, attrs) {

    /**
     * Holds whatever objects Glide can load, such as Uris or paths. Outside code only ever
     * receives copies of this list.
     */
    private val items = ArrayList<Any>()
    private val maxCount: Int
    private var listener: ImageItemOnClickListener<Any>? = null

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.UploadImageView)
        maxCount = typedArray.getInt(R.styleable.UploadImageView_uiv_max_count, 3)
        val spanCount = typedArray.getInt(R.styleable.UploadImageView_uiv_span_count, 4)
        typedArray.recycle()
        layoutManager = GridLayoutManager(context, spanCount)
        adapter = ImageAdapter()
    }

    fun setOnImageItemClickListener(listener: ImageItemOnClickListener<Any>?) {
        this.listener = listener
    }

    /** The chosen images, in the order shown. */
    fun getItems(): ArrayList<Any> = ArrayList(items)

    /** Adds images after the chosen ones; those beyond the maximum are left out. */
    fun addImages(images: List<Any>) {
        // take(n) adds at most the free slots. For example, with maxCount 3 and one image chosen,
        // adding four images keeps only the first two; with three chosen, take(0) adds nothing.
        images.take(maxCount - items.size).forEach { items.add(it) }
        // A full refresh is used because the add cell may appear or disappear along with the image
        // rows.
        adapter?.notifyDataSetChanged()
    }

    private inner class ImageAdapter : Adapter<ViewHolder>() {

        /**
         * For example, with 2 of 3 images chosen there are 3 rows and the last is the add cell;
         * with 3 of 3 there is no add cell.
         */
        override fun getItemCount() = items.size + if (items.size < maxCount) 1 else 0

        /**
         * View type 0 is an image cell and 1 is the add cell. onCreateViewHolder builds a
         * different child set for each type.
         */
        override fun getItemViewType(position: Int) = if (position < items.size) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val cell = SquareLayout(parent.context)
            // A margin of 4dp on every side, converted to pixels.
            val margin = (4 * resources.displayMetrics.density).toInt()
            cell.layoutParams = MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                setMargins(margin, margin, margin, margin)
            }
            cell.setBackgroundColor(ContextCompat.getColor(parent.context, R.color.base_widgets_skeleton))
            // Child order matters: the ImageView is child 0 and the delete label is child 1, and
            // onBindViewHolder fetches them by those indices.
            if (viewType == 0) {
                cell.addView(ImageView(parent.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP })
                cell.addView(label(R.string.base_widgets_delete), FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
            } else {
                cell.addView(label(R.string.base_widgets_add_image).apply {
                    // A transparent background overrides the label's translucent black, so the add
                    // cell keeps the skeleton colour.
                    setBackgroundColor(0)
                    setTextColor(ContextCompat.getColor(context, R.color.base_widgets_title))
                }, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }
            // ViewHolder is abstract, so an empty anonymous subclass wraps the cell.
            return object : ViewHolder(cell) {}
        }

        private fun label(text: Int) = TextView(context).apply {
            setText(text)
            gravity = Gravity.CENTER
            textSize = 12f
            setTextColor(ContextCompat.getColor(context, R.color.color_white))
            // This is an ARGB colour with 0x99 alpha, giving a translucent black strip. toInt is
            // needed because the literal is a Long in Kotlin.
            setBackgroundColor(0x99000000.toInt())
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val cell = holder.itemView as ViewGroup
            // Add-cell rows only forward the tap to onPick; they have no image or delete label to
            // bind.
            if (position >= items.size) {
                cell.setOnClickListener { listener?.onPick() }
                return
            }
            val image = cell.getChildAt(0) as ImageView
            Glide.with(image).load(items[position]).centerCrop().into(image)
            cell.setOnClickListener {
                // The position is read at click time rather than captured at bind time, because
                // deletions shift rows. NO_POSITION fails the indices check.
                val index = holder.bindingAdapterPosition
                // The listener gets a copy, so changes it makes do not touch items.
                if (index in items.indices) listener?.onItemClick(ArrayList(items), index)
            }
            cell.getChildAt(1).setOnClickListener {
                val index = holder.bindingAdapterPosition
                if (index in items.indices) {
                    // After removal the full refresh re-binds every row, and brings back the add
                    // cell once the count drops below maxCount.
                    items.removeAt(index)
                    notifyDataSetChanged()
                }
            }
        }
    }

    /** A cell as tall as it is wide. */
    private class SquareLayout(context: Context) : FrameLayout(context) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // The width spec is passed as the height spec, so the measured height always equals
            // the width.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        }
    }
}

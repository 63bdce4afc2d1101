/*
 * Pager adapter that inflates one zoomable PhotoView page per entry and hands each entry to Glide
 * as given. A tap on a page or on its image finishes the hosting activity with RESULT_OK and the
 * page position under "browse_select_image_key". A long press is passed to the registered
 * ImageLongClickListener. The entries are copied into the adapter's own list at construction, so
 * later changes to the caller's list do not change its pages.
 */
package com.ixlera.touch

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView

class ImagePagerAdapter(private val activity: Activity, browseImages: List<Any>) :
    PagerAdapter() {
    private val images: MutableList<Any> = ArrayList()
    private var longClickListener: ImageLongClickListener? = null
    fun setOnLongClickListener(onLongClickListener: ImageLongClickListener) {
        longClickListener = onLongClickListener
    }

    init {
        images.addAll(browseImages)
    }

    override fun destroyItem(
        container: ViewGroup,
        position: Int,
        obj: Any
    ) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return images.size
    }

    override fun instantiateItem(
        container: ViewGroup,
        position: Int
    ): Any {
        val view =
            LayoutInflater.from(activity).inflate(R.layout.ixlera_vp_image_layout, null)
        val imageView = view.findViewById<PhotoView>(R.id.iv_image)
        val item = images[position]
        Glide.with(activity).load(item).into(imageView)
        // The same result is set on both the page root and the image, so a tap on either returns
        // the position.
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent()
                intent.putExtra("browse_select_image_key", position)
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
        })
        imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent()
                intent.putExtra("browse_select_image_key", position)
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
        })
        imageView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                if (longClickListener != null) {
                    // The position is the one captured when this page was instantiated.
                    longClickListener!!.onImageLongClick(position)
                }
                // Returning true consumes the long press even when no listener is registered.
                return true
            }
        })
        container.addView(view)
        return view
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged drop and rebuild the pages instead of keeping the
     * existing ones.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun isViewFromObject(
        view: View,
        `object`: Any
    ): Boolean {
        // A page matches its key because instantiateItem returns the page view itself as the key.
        return view === `object`
    }

    interface ImageLongClickListener {
        fun onImageLongClick(position: Int)
    }
}

/*
 * A row with an icon and a label, filled from XML attributes at inflation. Either part can later
 * be replaced through setData, which loads the icon from a string through ImageLoader.
 */
package com.selrazo.eceasy.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.selrazo.eceasy.R
import com.library.base.utils.imagedisplay.ImageLoader

class MineItemView @JvmOverloads constructor(var mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(mContext, attrs, defStyleAttr) {

    var ivIcon: ImageView? = null
    var tvName: TextView? = null

    init {
        var typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.MineItemView, defStyleAttr, 0)
        // Index 0 is the icon resource and 1 the label; a missing icon yields 0 and a missing
        // label yields null.
        var iconId = typedArray.getResourceId(0, 0)
        var name = typedArray.getString(1)
        typedArray.recycle()

        val view = View.inflate(mContext, R.layout.view_mine_item_layout, null)
        addView(view)

        ivIcon = view.findViewById(R.id.iv_icon)
        tvName = view.findViewById(R.id.tv_name)
        ivIcon?.setImageResource(iconId)
        tvName?.text = name
    }

    /**
     * A null argument keeps whatever that view already shows.
     */
    fun setData(icon : String?, name: String?){
        icon?.let {
            ImageLoader.loadImage(it, ivIcon)
        }

        name?.let {
            tvName?.text = it
        }
    }
}

/*
 * Builds a settings-style row by inflating item_arrow_right into this RelativeLayout and filling
 * an icon, a trailing arrow, a name and a detail text from XML attributes. The child views are
 * looked up once in the constructor and kept in the public fields, so setName and ellipsizeName
 * work on them directly.
 */
package com.selrazo.eceasy.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.selrazo.eceasy.R

class ArrowRightView : RelativeLayout {
    lateinit var mContext: Context
    var ivIcon: ImageView? = null
    var ivArrowRight: ImageView? = null
    var tvName: TextView? = null
    var tvDetail: TextView? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = context
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ArrowRightView, defStyleAttr, 0)
        val iconRes = attributes.getResourceId(R.styleable.ArrowRightView_icon, 0)
        // The icon has no fallback resource, while the arrow falls back to ic_arrow_right when the
        // attribute is absent.
        val arrowRes = attributes.getResourceId(R.styleable.ArrowRightView_arrow_src, R.drawable.ic_arrow_right)
        val name = attributes.getString(R.styleable.ArrowRightView_name)
        val detail = attributes.getString(R.styleable.ArrowRightView_detail)
        attributes.recycle()

        // With a null root, the inflated layout's own layout_ attributes are dropped, and addView
        // gives it this RelativeLayout's default params.
        val view = View.inflate(mContext, R.layout.item_arrow_right, null)
        addView(view)
        ivIcon = view.findViewById(R.id.iv_icon)
        ivArrowRight = view.findViewById(R.id.iv_arrow_right)
        tvName = view.findViewById(R.id.tv_name)
        tvDetail = view.findViewById(R.id.tv_detail)

        ivIcon?.setImageResource(iconRes)
        ivArrowRight?.setImageResource(arrowRes)
        // A missing name or detail keeps whatever text the layout defines.
        if (name != null) tvName?.text = name
        if (detail != null) tvDetail?.text = detail
    }

    fun ellipsizeName() {
        tvName?.setSingleLine()
        tvName?.ellipsize = TextUtils.TruncateAt.END
    }

    fun setName(name: String?) {
        if (name != null) tvName?.text = name
    }
}

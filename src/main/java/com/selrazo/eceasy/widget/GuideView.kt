/*
 * Shows one page of a three-step guide: an image, a title, body text and a row of three dots in
 * which the dot at the current page's position uses the selected drawable. The layout is inflated,
 * and its children are looked up, once in init. showStep then swaps the image and strings and
 * rebuilds the dot row from the same three ImageView instances, so callers only need to pass 0, 1
 * or 2.
 */
package com.selrazo.eceasy.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selrazo.eceasy.R
import com.library.base.utils.ScreenUtils

class GuideView @JvmOverloads constructor(val mContext: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(mContext, attrs, defStyle) {

    var imgPic: ImageView? = null
    var tvTitle: TextView? = null
    var tvContent: TextView? = null
    var llDot: LinearLayout? = null
    /**
     * The three dot views are created once and reused for every step, and their order inside llDot
     * is what marks the current page.
     */
    val viewSelect: ImageView
    val viewNormal: ImageView
    val viewNormal2: ImageView
    val itemLayoutParams: LinearLayout.LayoutParams

    init {

        val view = android.view.View.inflate(mContext, R.layout.view_guide, null)
        addView(view)

        imgPic = view.findViewById(R.id.iv_pic)
        tvTitle = view.findViewById(R.id.tv_title)
        tvContent = view.findViewById(R.id.tv_content)
        llDot = view.findViewById(R.id.ll_dot)

        viewSelect = ImageView(context)
        viewSelect.setImageResource(R.drawable.guide_dot_selected)

        viewNormal = ImageView(context)
        viewNormal.setImageResource(R.drawable.guide_dot_normal)

        viewNormal2 = ImageView(context)
        viewNormal2.setImageResource(R.drawable.guide_dot_normal)

        itemLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // 4dp on each side leaves 8dp between neighbouring dots, and the one params object is
        // shared by all three dots.
        itemLayoutParams.leftMargin = ScreenUtils.dpToPx(4f)
        itemLayoutParams.rightMargin = ScreenUtils.dpToPx(4f)
    }

    /**
     * Values other than 0, 1 or 2 match no branch and leave the view unchanged; for example, step
     * 1 yields normal, selected, normal.
     */
    fun showStep(step: Int) {
        when (step) {
            0 -> {
                imgPic?.setImageResource(R.drawable.icon_guide_1)
                tvTitle?.text = mContext.getString(R.string.guide_step_1_title)
                tvContent?.text = mContext.getString(R.string.guide_step_1_content)

                // Clearing first is required because the dot views are reused, and adding a view
                // that still has a parent throws IllegalStateException.
                llDot?.removeAllViews()
                llDot?.addView(viewSelect, itemLayoutParams)
                llDot?.addView(viewNormal, itemLayoutParams)
                llDot?.addView(viewNormal2, itemLayoutParams)
            }
            1 -> {
                imgPic?.setImageResource(R.drawable.icon_guide_2)
                tvTitle?.text = mContext.getString(R.string.guide_step_2_title)
                tvContent?.text = mContext.getString(R.string.guide_step_2_content)

                llDot?.removeAllViews()
                llDot?.addView(viewNormal, itemLayoutParams)
                llDot?.addView(viewSelect, itemLayoutParams)
                llDot?.addView(viewNormal2, itemLayoutParams)
            }
            2 -> {
                imgPic?.setImageResource(R.drawable.icon_guide_3)
                tvTitle?.text = mContext.getString(R.string.guide_step_3_title)
                tvContent?.text = mContext.getString(R.string.guide_step_3_content)

                llDot?.removeAllViews()
                llDot?.addView(viewNormal, itemLayoutParams)
                llDot?.addView(viewNormal2, itemLayoutParams)
                llDot?.addView(viewSelect, itemLayoutParams)
            }
        }
    }
}

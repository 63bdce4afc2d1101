/*
 * Builds a MaterialToolbar from an inflated layout holding a status-bar spacer, a back icon, a
 * title and three trailing icons. Every lateinit view is bound in the constructor, so no setter
 * may run before it finishes. By default the background is white and the back icon finishes the
 * hosting Activity. The setters change icons, visibility, click listeners and background alpha.
 */
package com.library.base.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.MaterialToolbar
import com.library.base.R
import com.library.base.utils.ScreenUtils
import com.library.base.utils.spans.TextViewFormatter

/**
 * Description:
 * 可配置文字的toolbar title
 */
class ToolBarTitle : MaterialToolbar {

    lateinit var toolbarView : View
    lateinit var toolbarContent : LinearLayout
    lateinit var statusBar : RelativeLayout
    lateinit var ivBack : ImageView
    lateinit var tvTitle : TextView
    lateinit var ivThirdEnd: ImageView
    lateinit var ivSecondEnd: ImageView
    lateinit var ivEnd: ImageView
    lateinit var viewLine: View

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        // Inflated with no parent and then added as a child of this toolbar.
        toolbarView = inflate(context, R.layout.view_toolbar,null)
        addView(toolbarView)
        toolbarContent = toolbarView.findViewById<LinearLayout?>(R.id.toolbar_content)
        statusBar  = toolbarView.findViewById<RelativeLayout?>(R.id.status_view)
        // Sizes the spacer to the status-bar height, which pushes the toolbar content below it.
        statusBar.layoutParams.height = ScreenUtils.getStatusBarHeight()
        ivBack = toolbarView.findViewById<ImageView?>(R.id.iv_back)
        tvTitle = toolbarView.findViewById<TextView?>(R.id.tv_title)
        ivThirdEnd = toolbarView.findViewById<ImageView?>(R.id.iv_third_end)
        ivSecondEnd = toolbarView.findViewById<ImageView?>(R.id.iv_second_end)
        ivEnd = toolbarView.findViewById<ImageView?>(R.id.iv_end)
        viewLine = toolbarView.findViewById<View?>(R.id.view_line)
        // Reserves 180 dp of screen width for the icons; e.g. a 1080 px screen at 3x density caps
        // the title at 1080 - 540 = 540 px.
        tvTitle.maxWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(180f)
        setWhiteBackground()
        // Default back behaviour. A later setBackClickListener or setFinishListener replaces it,
        // because a view keeps only one click listener.
        bindBackFinish()
        attributeSet?.let {
            // 获取属性集合
            val typedArray = context.obtainStyledAttributes(it, intArrayOf(android.R.attr.text))
            val textAttr = typedArray.getString(0)

            // 回收TypedArray
            typedArray.recycle()

            // 设置TextView的文本
            textAttr?.let {
                setViewTitle(it)
            }
        }
        // Clears the toolbar's default content insets so the inflated layout spans the full width.
        setContentInsetsAbsolute(0, 0)
    }

    fun setBackClickListener(listener: () -> Unit) {
        // 设置 ivBack 的点击监听器
        ivBack.setOnClickListener(BackClickListener(listener))
    }

    fun bindBackFinish() {
        // Requires the view's context to be an Activity, because the cast fails otherwise.
        ivBack.setOnClickListener {
            (context as Activity).finish()
        }
    }

    fun setTransparentBackground() {
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
    }

    fun setWhiteBackground() {
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.color_white))
    }

    /**
     * GONE rather than INVISIBLE, so the line also gives up its layout space.
     */
    fun setViewLineVisible(isVisible: Boolean) {
        if (isVisible) {
            viewLine.visibility = View.VISIBLE
        } else {
            viewLine.visibility = View.GONE
        }
    }

    fun setAlphaValue(alpha : Float) {
        // Maps 0..1 to 0..255; e.g. 0.5 gives 127. The constructor sets this toolbar's own
        // background. The spacer and root backgrounds are skipped when they are null.
        val alphaVal = (alpha * 255).toInt()
        this.background.alpha = alphaVal
        statusBar.background?.alpha = alphaVal
        toolbarView.background?.alpha = alphaVal
    }

    fun setEndImage(resource: Int) {
        // Making the icon visible here spares the caller a separate visibility call. The second
        // and third icons work the same way.
        ivEnd.visibility = View.VISIBLE
        ivEnd.setImageResource(resource)
    }

    fun setEndImageVisible(isVisible: Boolean) {
        ivEnd.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setBackVisible(isVisible: Boolean) {
        ivBack.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setEndImageListener(listener: () -> Unit) {
        ivEnd.setOnClickListener(EndClickListener(listener))
    }

    fun setFinishListener(listener: () -> Unit) {
        // Replaces the default back listener. The Activity finishes first, then the callback runs.
        ivBack.setOnClickListener {
            (context as Activity).finish()
            listener()
        }
    }

    fun setFinishResource(resource: Int) {
        ivBack.setImageResource(resource)
    }

    fun setSecondImage(resource: Int) {
        ivSecondEnd.visibility = View.VISIBLE
        ivSecondEnd.setImageResource(resource)
    }

    fun setSecondImageListener(listener: () -> Unit) {
        ivSecondEnd.setOnClickListener(SecondEndClickListener(listener))
    }

    fun setThirdImage(resource: Int) {
        ivThirdEnd.visibility = View.VISIBLE
        ivThirdEnd.setImageResource(resource)
    }

    fun setThirdImageListener(listener: () -> Unit) {
        ivThirdEnd.setOnClickListener(ThirdEndClickListener(listener))
    }

    fun setViewTitle(string: String?) {
        // Formatting is delegated to TextViewFormatter, and null is passed on as it is.
        TextViewFormatter.setFormattedText(tvTitle, string)
    }
}

/*
 * Presents ArticleHomeFirstLevelModel entries as tappable single-line labels, wrapped in a
 * FlexboxLayout inside a full-width dialog anchored to the bottom of the screen. setItems rebuilds
 * the labels and returns the dialog so show() can be chained. Each label's
 * ArticleHomeItemClickListener forwards its index and model to listener and dismisses the dialog.
 * show() is skipped while no labels exist, so items must be set first.
 */
package com.selrazo.eceasy.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.ArticleHomeFirstLevelModel
import com.google.android.flexbox.FlexboxLayout
import com.library.base.utils.ScreenUtils

class ArticleHomeDialog : Dialog {
    lateinit var flexbox: FlexboxLayout
    var listener: OnItemClickListener? = null
        private set

    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }
    /**
     * Copy of getContext() used to build labels and resolve colors; it shadows the inherited
     * context property within this class.
     */
    private lateinit var context: Context

    constructor(context: Context) : this(context, R.style.CbDialog)
    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        this.context = getContext()
        initView()
    }

    private fun initView() {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        val view = View.inflate(getContext(), R.layout.dialog_article_home, null)
        addContentView(view, FrameLayout.LayoutParams(-1, -2))
        val attributes = if (window != null) window!!.attributes else null
        attributes?.width = ScreenUtils.getScreenWidth()
        // Only the width is changed, to the full screen width; the window height is left as it is.
        window?.attributes = attributes
        window?.setWindowAnimations(R.style.cbAnimBottom)
        window?.setGravity(Gravity.BOTTOM)
        flexbox = view.findViewById(R.id.flexbox)
    }

    fun setItems(list: List<ArticleHomeFirstLevelModel>?): ArticleHomeDialog {
        flexbox.removeAllViews()
        // Clearing happens before the empty check, so passing null or an empty list removes all
        // labels and makes show() do nothing.
        if (list == null || list.isEmpty()) return this
        list.forEachIndexed { i, model ->
            val textView = TextView(context)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            textView.setTextColor(ContextCompat.getColor(context, R.color.cbColorTextMain))
            textView.gravity = Gravity.CENTER
            textView.maxLines = 1
            textView.setBackgroundResource(R.drawable.bg_article_home_parent_label_normal)
            textView.text = model.name
            textView.setOnClickListener(ArticleHomeItemClickListener(i, model, this))
            textView.setPadding(dp2px(16f), dp2px(6f), dp2px(16f), dp2px(8f))
            val layoutParams = FlexboxLayout.LayoutParams(-2, -2)
            layoutParams.setMargins(dp2px(8f), dp2px(8f), dp2px(8f), dp2px(8f))
            flexbox.addView(textView, layoutParams)
        }
        return this
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, model: ArticleHomeFirstLevelModel)
    }

    /**
     * Converts dp to whole pixels using the system density plus 0.5 for rounding; e.g. density 2.0
     * turns 6f into 12.5, truncated to 12.
     */
    fun dp2px(f: Float): Int {
        return (Resources.getSystem().displayMetrics.density * f + 0.5f).toInt()
    }

    override fun show() {
        if (flexbox.childCount <= 0) return
        super.show()
    }
}

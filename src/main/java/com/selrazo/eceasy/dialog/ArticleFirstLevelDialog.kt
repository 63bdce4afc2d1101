/*
 * Shows a bottom-anchored, full-width dialog holding a wrapping set of single-line text labels,
 * one per ArticleFirstLevelModel passed to setItems. Each label gets an
 * ArticleFirstLevelItemClickListener carrying its index and model, which reports the click through
 * listener and then dismisses the dialog. setItems has to run before show(), since show() does
 * nothing while the flexbox has no children.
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
import com.selrazo.eceasy.model.ArticleFirstLevelModel
import com.google.android.flexbox.FlexboxLayout
import com.library.base.utils.ScreenUtils

class ArticleFirstLevelDialog : Dialog {
    lateinit var flexbox: FlexboxLayout
    var listener: OnFirstLevelItemClickListener? = null
        private set

    fun setListener(listener: OnFirstLevelItemClickListener?) {
        this.listener = listener
    }
    /**
     * Holds getContext() so label views and colors use the dialog's themed context; inside this
     * class it hides the inherited context property.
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
        // -1 is MATCH_PARENT width and -2 WRAP_CONTENT height, so the dialog grows with the number
        // of label rows.
        addContentView(view, FrameLayout.LayoutParams(-1, -2))
        val attributes = if (window != null) window!!.attributes else null
        attributes?.width = ScreenUtils.getScreenWidth()
        window?.attributes = attributes
        window?.setWindowAnimations(R.style.cbAnimBottom)
        window?.setGravity(Gravity.BOTTOM)
        flexbox = view.findViewById(R.id.flexbox)
    }

    fun setItems(list: List<ArticleFirstLevelModel>?): ArticleFirstLevelDialog {
        flexbox.removeAllViews()
        // Old labels are removed first, so a null or empty list leaves the flexbox empty and a
        // later show() is skipped.
        if (list == null || list.isEmpty()) return this
        list.forEachIndexed { i, model ->
            val textView = TextView(context)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            textView.setTextColor(ContextCompat.getColor(context, R.color.cbColorTextMain))
            textView.gravity = Gravity.CENTER
            textView.maxLines = 1
            textView.setBackgroundResource(R.drawable.bg_article_home_parent_label_normal)
            textView.text = model.name
            textView.setOnClickListener(ArticleFirstLevelItemClickListener(i, model, this))
            textView.setPadding(dp2px(16f), dp2px(6f), dp2px(16f), dp2px(8f))
            val layoutParams = FlexboxLayout.LayoutParams(-2, -2)
            layoutParams.setMargins(dp2px(8f), dp2px(8f), dp2px(8f), dp2px(8f))
            flexbox.addView(textView, layoutParams)
        }
        return this
    }

    interface OnFirstLevelItemClickListener {
        fun onItemClick(position: Int, model: ArticleFirstLevelModel)
    }

    /**
     * Rounds to the nearest pixel using the system display density. At density 3.0, 16f gives 48.5
     * and then 48, and 8f gives 24.5 and then 24.
     */
    fun dp2px(f: Float): Int {
        return (Resources.getSystem().displayMetrics.density * f + 0.5f).toInt()
    }

    override fun show() {
        if (flexbox.childCount <= 0) return
        super.show()
    }
}

/*
 * Builds a white top bar stacked vertically from a status-bar spacer, an inflated search row and a
 * thin divider. Its background starts fully transparent and is faded in through setAlphaValue.
 * Styled attributes set the search row's side margins and whether the divider starts visible.
 * Clicks registered through setOnClickListener land on the search row rather than on the whole
 * bar, and init routes them to listener.onSearchClick.
 */
package com.selrazo.eceasy.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.selrazo.eceasy.R
import com.library.base.app.AppGlobals
import com.library.base.utils.ScreenUtils

class HomeSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    var search_view_paddingStart = 0
    var search_view_paddingEnd = 0
    private var showDivider: Boolean = false
    lateinit var searchRootView: View
    lateinit var statusBar: RelativeLayout
    lateinit var dividerLine: View
    lateinit var tvSearch: TextView
    var listener: OnSearchClickListener? = null

    init {
        // Attributes are read by raw index (1 is the start margin, 0 the end margin and 2 the
        // divider flag), so these numbers must follow the order of R.styleable.HomeSearchView.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HomeSearchView, defStyle, 0)
        search_view_paddingStart = typedArray.getDimensionPixelSize(1, search_view_paddingStart)
        search_view_paddingEnd = typedArray.getDimensionPixelSize(0, search_view_paddingEnd)
        showDivider = typedArray.getBoolean(2, showDivider)
        typedArray.recycle()

        orientation = VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))

        statusBar = RelativeLayout(context)

        // The spacer is as tall as the system status bar, which keeps the search row below it.
        var layoutParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getStatusBarHeight())

        addView(statusBar, layoutParams)

        var layoutParams2 = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        searchRootView = View.inflate(context, R.layout.view_home_search, null)
        layoutParams2.marginStart = search_view_paddingStart
        layoutParams2.marginEnd = search_view_paddingEnd
        tvSearch = searchRootView.findViewById(R.id.tv_search)
        addView(searchRootView, layoutParams2)

        dividerLine = View(context)
        dividerLine.elevation = 4f
        val layoutParams3 = LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(2f))
        dividerLine.setBackgroundColor(ContextCompat.getColor(context, R.color.actionSheetCancel))
        addView(dividerLine, layoutParams3)
        setDividerVisible(showDivider)

        // Only backgrounds are faded, so the search row's own content stays opaque.
        setAlphaValue(0f)

        // This goes through the override below, so searchRootView must already be assigned here or
        // the lateinit access throws.
        setOnClickListener {
            listener?.onSearchClick()
        }
    }

    /**
     * Only stores the flag; init has already applied it, so showing or hiding the divider
     * afterwards goes through setDividerVisible.
     */
    fun setShowDivider(showDivider: Boolean) {
        this.showDivider = showDivider
    }

    fun applySearchBackground() {
        tvSearch.background = ContextCompat.getDrawable(context, R.drawable.bg_ff5053_20_shape)
    }

    fun setDividerVisible(visible: Boolean) {
        dividerLine.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun getSearchViewTextView():TextView {
        return tvSearch
    }

    /**
     * Maps 0..1 to a 0..255 drawable alpha, for example 0.5 gives 127 after truncation; the status
     * bar is given no background here, so that step is skipped while its background is null.
     */
    fun setAlphaValue(alpha : Float) {
        (alpha * 255).toInt().also {
            background.alpha = it
            statusBar.background?.alpha = it
            dividerLine.background?.alpha = it
        }
    }

    //点击view的时候，点击整个区域
    override fun setOnClickListener(listener: OnClickListener?) {
        searchRootView.setOnClickListener(listener)
    }

    fun setTvSearchBackground(drawable: Drawable?) {
        tvSearch.background = drawable
    }

    fun setTvSearchHint(@StringRes id: Int) {
        tvSearch.text = AppGlobals.getString(id)
    }

    interface OnSearchClickListener {
        fun onSearchClick()
    }
}

/*
 * Builds a vertical search bar with three parts: a spacer as tall as the status bar, an inflated
 * row holding the text input, a search button and a horizontal list of results, and a 1dp divider.
 * User actions reach the owner only through SearchViewListener. Button taps and near-stationary
 * taps on the list report a click, typing reports each text change, and the IME search action
 * submits non-empty text. setSearchResults switches between showing the input and showing the
 * list, and its empty case also turns on tabMode. The cursor stays hidden until the keyboard
 * helper, registered by attachKeyboardListener, reports the keyboard as shown.
 */
package com.selrazo.eceasy.widget

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.library.base.utils.KeyboardVisibilityListener
import com.library.base.utils.ScreenUtils
import kotlin.math.abs

class SearchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs) {
    lateinit var etInput: EditText
        private set
    private lateinit var recyclerView: RecyclerView
    private lateinit var divider: View
    private lateinit var adapter: SearchResultAdapter
    private var keyboardHelper: KeyboardVisibilityListener? = null
    private var searchViewClickListener: SearchViewListener? = null
    fun setSearchViewClickListener(listener: SearchViewListener?) { searchViewClickListener = listener }
    /**
     * Set true by setSearchResults when it gets no results; while true, taps on the input no
     * longer focus it.
     */
    var tabMode = false
    /**
     * Replaced in init by the device's scaled touch slop, which the list's tap check compares
     * horizontal movement against.
     */
    private var touchSlop = 6
    /**
     * X of the last ACTION_DOWN on the list, kept for comparison at ACTION_UP.
     */
    private var touchX = 0f
    private lateinit var topContainer: RelativeLayout

    val inputContent: String
        get() = etInput.text.toString()
    /**
     * Ties cursor visibility to the keyboard state reported by the helper; it has no effect until
     * attachKeyboardListener registers it.
     */
    private val keyboardListener = object : KeyboardVisibilityListener.KeyboardCallback() {
        override fun onKeyboardHidden() {
            super.onKeyboardHidden()
            etInput.isCursorVisible = false
        }

        override fun onKeyboardShown(height: Int) {
            super.onKeyboardShown(height)
            etInput.isCursorVisible = true
        }
    }

    init {
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop

        orientation = VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, R.color.color_FFFFFF))

        // --- 1. 状态栏占位区域 ---
        topContainer = RelativeLayout(context)
        val statusHeight = ScreenUtils.getStatusBarHeight()
        // The spacer's height is the status bar height, so the search row starts that far down.
        addView(topContainer, RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, statusHeight))

        // --- 2. 搜索框容器 ---
        val searchContainerParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        val searchContainerView = View.inflate(context, R.layout.layout_search_error, null)
        val btnSearch = searchContainerView.findViewById<ImageView>(R.id.btnSearch)
        etInput = searchContainerView.findViewById(R.id.et_input)
        recyclerView = searchContainerView.findViewById(R.id.recyclerview)
        addView(searchContainerView, searchContainerParams)

        // --- 3. 分割线 ---
        divider = View(context)
        divider.elevation = 4f
        val dividerParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            ScreenUtils.dpToPx(1f)
        )
        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.color_DDDDDD))
        addView(divider, dividerParams)

        // --- 4. RecyclerView 设置 ---
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = layoutManager

        adapter = SearchResultAdapter(context)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(SearchSpacingDecoration())

        // --- 5. 事件绑定 ---
        btnSearch.setOnClickListener {
            searchViewClickListener?.onSearchClicked()
        }

        // A release that moved less than the touch slop counts as a click
        recyclerView.setOnTouchListener(object : OnTouchListener {
            // Example: with a slop of 8px, a down at x=100 and an up at x=105 move 5, which is
            // under 8, so onSearchClicked is reported; an up at x=120 reports nothing. Returning
            // false leaves the event to the RecyclerView, so scrolling still works.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> touchX = event.x
                    MotionEvent.ACTION_UP ->
                        if (abs(event.x - touchX) < touchSlop) {
                            searchViewClickListener?.onSearchClicked()
                        }
                }
                return false
            }
        })

        etInput.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // Focus is requested only outside tabMode; tabMode is a public var, so it can be
                // set without going through setSearchResults.
                if (!tabMode) {
                    focusInput()
                }
            }
        })
        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Fires on every change, including text set from code, and passes the whole
                // current text.
                searchViewClickListener?.onSearchTextChanged(text.toString())
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        etInput.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Other actions are ignored but still reported as handled, because the method
                // returns true for every action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val keyword = etInput.text.toString()
                    if (keyword.isNotEmpty()) {
                        searchViewClickListener?.onSearchSubmitted(keyword)
                    }
                }
                return true
            }
        })
        // Hidden from the start; only the keyboard callback turns it back on.
        etInput.isCursorVisible = false
    }

    /**
     * A null or empty list shows the input, makes it unfocusable and clears its focus, then swaps
     * its click listener so taps report onSearchClicked instead of focusing. A non-empty list
     * hides the input, shows the list and passes the items to the adapter's appendItems.
     */
    fun setSearchResults(list: List<String>?) {
        if (list == null || list.size == 0) {
            tabMode = true
            etInput.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            etInput.isFocusable = false
            etInput.isClickable = false
            etInput.isFocusableInTouchMode = false
            etInput.clearFocus()
            etInput.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    searchViewClickListener?.onSearchClicked()
                }
            })
        } else {
            etInput.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            adapter.appendItems(list)
        }
    }

    /**
     * Restores the focus flags that the empty-result path of setSearchResults clears, then asks
     * for focus.
     */
    fun focusInput() {
        etInput.isFocusable = true
        etInput.isFocusableInTouchMode = true
        etInput.requestFocus()
    }

    fun attachKeyboardListener(rootView: View) {
        // Repeated attaches reuse the current helper. Detach drops it, so a later attach creates a
        // new one and registers the callback again.
        if (keyboardHelper == null) {
            keyboardHelper = KeyboardVisibilityListener(rootView)
            keyboardHelper?.addListener(keyboardListener)
        }
    }

    /**
     * Unregisters the callback and drops the helper, so a later attach builds a fresh one; does
     * nothing when no helper is attached.
     */
    fun detachKeyboardListener() {
        keyboardHelper?.removeListener(keyboardListener)
        keyboardHelper = null
    }

    fun hideDivider() {
        divider.visibility = View.GONE
    }

    fun setInputHint(hint: String) {
        etInput.hint = hint
    }

    interface SearchViewListener {
        fun onSearchTextChanged(str: String)
        fun onSearchSubmitted(str: String)
        fun onSearchClicked()
    }

    /**
     * Gives every item, the last one included, a right offset of 4dp, which spaces the entries in
     * the horizontal row.
     */
    class SearchSpacingDecoration internal constructor() : RecyclerView.ItemDecoration() {
        private val spacing: Int

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.right = spacing
        }

        init {
            spacing = ScreenUtils.dpToPx(4f)
        }
    }
}

/*
 * Search header with a status-bar spacer, an inflated row holding a back icon and a text field,
 * and a 1dp divider. It reports back taps, search submits and every text change through
 * searchViewClickListener. The text field's cursor stays hidden until the keyboard is reported
 * shown, and that can only happen after attachKeyboardWatcher has wired a
 * KeyboardVisibilityListener to a root view.
 */
package com.selrazo.eceasy.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.selrazo.eceasy.R
import com.library.base.utils.KeyboardVisibilityListener
import com.library.base.utils.ScreenUtils

class SearchAddressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs) {
    lateinit var statusBar: RelativeLayout
    lateinit var dividerLine: android.view.View
    lateinit var etInput: EditText
    var searchViewClickListener: OnSearchViewClickListener? = null

    interface OnSearchViewClickListener {
        fun onSearch(keyword: String)
        fun onInputChanged(text: String)
        fun onBackClick()
    }

    init {
        orientation = VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        statusBar = RelativeLayout(context)

        var layoutParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getStatusBarHeight())

        addView(statusBar, layoutParams)

        var layoutParams2 = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val searchRootView = android.view.View.inflate(context, R.layout.view_search_address_layout, null)
        val backIcon = searchRootView.findViewById<ImageView>(R.id.iv_back)
        etInput = searchRootView.findViewById(R.id.et_input)
        addView(searchRootView, layoutParams2)

        dividerLine = android.view.View(context)
        dividerLine.elevation = 4f
        val layoutParams3 = LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(1f))
        dividerLine.setBackgroundColor(ContextCompat.getColor(context, R.color.actionSheetCancel))
        addView(dividerLine, layoutParams3)


        backIcon.setOnClickListener {
            searchViewClickListener?.onBackClick()
        }

        // Only the keyboard's search action is consumed; an empty field still consumes it but
        // sends no onSearch, and other actions return false so default handling runs.
        etInput.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val content = etInput.getText()?.toString()
                if (content != null && content.length > 0) {
                    searchViewClickListener?.onSearch(content)
                }
                true
            } else false
        }

        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // Fires on every edit, including programmatic setText, and passes an empty string
                // instead of null.
                searchViewClickListener?.onInputChanged(p0?.toString() ?: "")
            }
        })

        // Hidden at start; keyboardCallback turns the cursor on and off as the keyboard shows and
        // hides.
        etInput.setCursorVisible(false)
    }

    private var keyboardWatcher: KeyboardVisibilityListener? = null

    /**
     * Only the first call creates the watcher; later calls are ignored, even with a different root
     * view.
     */
    fun attachKeyboardWatcher(rootView : android.view.View) {
        if (keyboardWatcher == null) {
            keyboardWatcher = KeyboardVisibilityListener(rootView)
            keyboardWatcher?.addListener(keyboardCallback)
        }
    }

    /**
     * This property is initialised after the init block, which works because only
     * attachKeyboardWatcher reads it, and that is called after construction.
     */
    private val keyboardCallback: KeyboardVisibilityListener.KeyboardCallback = object : KeyboardVisibilityListener.KeyboardCallback() {

        override fun onKeyboardHidden() {
            super.onKeyboardHidden()
            etInput.setCursorVisible(false)
        }

        override fun onKeyboardShown(keyboardHeight: Int) {
            super.onKeyboardShown(keyboardHeight)
            etInput.setCursorVisible(true)
        }
    }

    /**
     * Returns the raw text, which is empty when nothing has been typed.
     */
    fun getInputContent(): String {
        return etInput.getText().toString()
    }
}

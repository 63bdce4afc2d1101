/*
 * Bottom dialog for typing a search keyword, then confirming it or cancelling. setDefaultText
 * pre-fills the field and focuses it. The text watcher greys out the confirm view and makes it
 * unclickable while the field is empty. Confirm dismisses first, then reports the text through
 * SearchCallback only if it is non-empty and differs from the pre-filled keyword.
 */
package com.selrazo.eceasy.dialog

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selrazo.eceasy.R
import com.library.base.utils.ScreenUtils

/**
 * 搜索框[Dialog]
 */
class SearchDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    /**
     * 搜索回调
     */
    var listener: SearchCallback? = null
    var editText: EditText? = null
        private set
    var confirmView: TextView? = null
        private set
    var keyword: String? = null
        private set

    constructor(context: Context) : this(context, R.style.Dialog_No_Black_Bg)

    init {
        initView()
    }

    private fun initView() {
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        val rootView = View.inflate(context, R.layout.dialog_search, null)
        addContentView(rootView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))

        val lp = window?.attributes
        lp?.width = ScreenUtils.getScreenWidth()
        window?.attributes = lp
        window?.setWindowAnimations(R.style.animate_dialog)
        window?.setGravity(Gravity.BOTTOM)

        // Tapping this view dismisses and reports onCancel. Cancelling by back key or by touching
        // outside dismisses without calling onCancel.
        rootView.findViewById<View>(R.id.view_top).setOnClickListener {
            dismiss()
            listener?.onCancel()
        }

        confirmView = rootView.findViewById(R.id.text_confirm)
        confirmView?.setOnClickListener {
            val text = editText?.text?.toString()

            dismiss()
            // Example: a default keyword abc confirmed unchanged gives no callback. An empty field
            // gives none either, though the dialog still closes.
            if (!TextUtils.isEmpty(text) && text != keyword) {
                listener?.onConfirm(text ?: "")
            }
        }

        editText = rootView.findViewById(R.id.edit_text)
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The watcher runs only on text changes, so until the first change the confirm
                // view keeps the state it got from the layout and its click listener.
                if (s?.length == 0) {
                    confirmView?.isClickable = false
                    confirmView?.setTextColor(ContextCompat.getColor(context, R.color.color_999999))
                } else {
                    confirmView?.isClickable = true
                    confirmView?.setTextColor(ContextCompat.getColor(context, R.color.color_666666))
                }
            }
        })
    }

    /**
     * 设置默认搜索词
     */
    fun setDefaultText(keyword: String?) : SearchDialog {
        // A null keyword leaves the field untouched, but it still replaces the keyword that
        // confirm compares against.
        this.keyword = keyword
        this.keyword?.let { keyword ->
            editText?.setText(keyword)
            // setText runs the text watcher, so a non-empty keyword enables the confirm view. The
            // cursor is then placed after the last character.
            editText?.setSelection(keyword.length)
            editText?.isFocusable = true
            editText?.isFocusableInTouchMode = true
            editText?.requestFocus()
            editText?.findFocus()
        }

        // Returns this dialog so calls can be chained.
        return this
    }

    interface SearchCallback {
        fun onConfirm(text: String)

        fun onCancel()
    }
}

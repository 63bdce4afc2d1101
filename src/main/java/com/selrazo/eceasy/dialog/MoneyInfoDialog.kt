/*
 * Centered dialog, four fifths of the screen wide, that shows a money amount and a number, each
 * formatted through a string resource. setInfo fills both texts and returns the dialog so show()
 * can be chained. The back key closes it but an outside touch does not.
 */
package com.selrazo.eceasy.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.widget.JustifyTextView

class MoneyInfoDialog : Dialog {

    /**
     * Theme 0 makes Dialog use the context's default dialog theme.
     */
    constructor(context: Context) : this(context, 0)

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        // With no primary constructor, the property initializers below run before this body, so
        // these assignments are not reset to null.
        this.dialogContext = context
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        window?.setGravity(Gravity.CENTER)

        val rootView = View.inflate(context, R.layout.dialog_money_info, null)
        val layout: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        addContentView(rootView, layout)

        val winParams: WindowManager.LayoutParams? = window?.attributes
        // For example, a 1080 px wide screen gives 1080 * 4 / 5 = 864 px.
        winParams?.width = getScreenWidth() * 4 / 5
        window?.attributes = winParams

        moneyText = rootView.findViewById(R.id.dialog_money_info_money)
        noText = rootView.findViewById(R.id.dialog_money_info_no)
        val confirmText: TextView = rootView.findViewById(R.id.tv_confirm)
        confirmText.setOnClickListener {
            dismiss()
        }
    }

    fun setInfo(money: String, no: String): Dialog {
        moneyText?.text = dialogContext?.getString(R.string.app_money_info1, money)
        noText?.text = dialogContext?.getString(R.string.app_money_info2, no)
        return this
    }

    private var dialogContext: Context? = null
    private var moneyText: JustifyTextView? = null
    private var noText: JustifyTextView? = null

    private fun getScreenWidth(): Int {
        val resources = context.resources
        return resources.displayMetrics.widthPixels
    }
}

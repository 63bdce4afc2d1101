package com.selrazo.eceasy.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.ui.login.LoginPresenter
import com.selrazo.eceasy.util.AccountStore

/**
 * Terms-of-service consent asked for after login. It cannot be cancelled by back or an outside
 * tap: agreeing sends the consent (`user/sync` with terms_status 1) and calls
 * [DialogActionListener.onConfirm], declining [DialogActionListener.cancel]; both close it first.
 */
class UserSchemeDialog(activity: Activity) : Dialog(activity, R.style.Dialog_NC) {
    private var activity: Activity? = activity
    private var listener: DialogActionListener? = null

    fun initView() {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val rootView = View.inflate(context, R.layout.dialog_user_scheme, null)
        addContentView(rootView, FrameLayout.LayoutParams(-1, -2))
        window?.setGravity(Gravity.CENTER)
        val lp = window?.attributes
        lp?.width = context.resources.displayMetrics.widthPixels * 4 / 5
        window?.attributes = lp

        rootView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            LoginPresenter().submitUserInfo(AccountStore.getUserInfo().apply { terms_status = 1 })
            listener?.onConfirm()
        }
        rootView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
            listener?.cancel()
        }
    }

    /** The activity the dialog belongs to; it is not shown once that activity is finishing. */
    fun attachActivity(activity: Activity) {
        this.activity = activity
    }

    fun setActionListener(listener: DialogActionListener?) {
        this.listener = listener
    }

    override fun show() {
        if (activity?.isFinishing == true) return
        super.show()
    }
}

/*
 * Centered dialog that lists insurance names in two sections, personal for type 0 and company for
 * type 1, each filled with TextViews built at runtime. The constructor inflates the layout and
 * looks up the section views once. showInsurances then clears both sections, refills them, hides
 * the title of any empty section and shows the dialog. Models with any other type are left out,
 * and the confirm button only closes the dialog.
 */
package com.selrazo.eceasy.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.InsuranceItemModel
import com.library.base.utils.ScreenUtils

class InsuranceTypeDialog : Dialog {
    lateinit var rootView: View
    /**
     * These lateinit views are assigned in initViews during construction, so showInsurances can
     * use them on any instance.
     */
    lateinit var personalInsuranceTitle: TextView
    lateinit var personalInsuranceLayout: LinearLayout
    lateinit var companyInsuranceTitle: TextView
    lateinit var companyInsuranceLayout: LinearLayout
    lateinit var confirmView: TextView

    constructor(context: Context) : this(context, R.style.Custom_Dialog_Base)

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        initViews()
    }

    private fun initViews() {
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        rootView = View.inflate(context, R.layout.dialog_insurance_type, null)
        val layout: FrameLayout.LayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        addContentView(rootView, layout)

        val winParams: WindowManager.LayoutParams? = window?.attributes

        // 设置宽度为屏幕宽度减去48dp
        winParams?.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(48f)

        window?.attributes = winParams

        window?.setGravity(Gravity.CENTER)

        personalInsuranceTitle = rootView.findViewById(R.id.tv_personal_insurance)
        personalInsuranceLayout = rootView.findViewById(R.id.ll_personal_insurance)
        companyInsuranceTitle = rootView.findViewById(R.id.tv_company_insurance)
        companyInsuranceLayout = rootView.findViewById(R.id.ll_company_insurance)
        confirmView = rootView.findViewById(R.id.tv_confirm)

        // 为确认按钮设置监听器，点击后关闭对话框
        confirmView.setOnClickListener {
            dismiss()
        }
    }

    fun showInsurances(insuranceList: List<InsuranceItemModel>) {
        val personalInsuranceItems = mutableListOf<String>()
        val companyInsuranceItems = mutableListOf<String>()
        // Clearing first lets the dialog be reused: a second call replaces the rows instead of
        // adding to them.
        personalInsuranceLayout.removeAllViews()
        companyInsuranceLayout.removeAllViews()

        // 分别收集个人和企业的险种名称
        insuranceList.forEach { model ->
            if (model.type == 0) {
                personalInsuranceItems.add(model.name)
            } else if (model.type == 1) {
                companyInsuranceItems.add(model.name)
            }
        }

        // 统一设置垂直间距
        val verticalPadding = ScreenUtils.dpToPx(7f)

        // 设置个人险种
        if (personalInsuranceItems.isNotEmpty()) {
            // Visibility is set both ways because an earlier call may have hidden this title.
            personalInsuranceTitle.visibility = View.VISIBLE
            personalInsuranceItems.forEach { insuranceName ->
                val itemView = TextView(context).apply {
                    textSize = 14f
                    setTextColor(ContextCompat.getColor(context, R.color.color_6f6f6f))
                    gravity = Gravity.START
                    // Each row gets 14dp side padding and the shared 7dp top and bottom padding.
                    setPadding(ScreenUtils.dpToPx(14f), verticalPadding, ScreenUtils.dpToPx(14f), verticalPadding)
                    text = insuranceName
                }
                personalInsuranceLayout.addView(itemView)
            }
        } else {
            personalInsuranceTitle.visibility = View.GONE
        }

        // 设置企业险种
        if (companyInsuranceItems.isNotEmpty()) {
            companyInsuranceTitle.visibility = View.VISIBLE
            companyInsuranceItems.forEach { insuranceName ->
                val itemView = TextView(context).apply {
                    textSize = 14f
                    setTextColor(ContextCompat.getColor(context, R.color.color_6f6f6f))
                    gravity = Gravity.START
                    setPadding(ScreenUtils.dpToPx(14f), verticalPadding, ScreenUtils.dpToPx(14f), verticalPadding)
                    text = insuranceName
                }
                companyInsuranceLayout.addView(itemView)
            }
        } else {
            companyInsuranceTitle.visibility = View.GONE
        }

        // The dialog is shown here, so after construction callers need only this call.
        show()
    }
}

/*
 * Bottom-anchored, full-width dialog that shows the age strings from a resource array on a wheel
 * and reports the index the user confirms. Scrolling only moves selectedIndex; the confirm button
 * hands it to the listener and records it as confirmedIndex. The cancel button, a touch outside or
 * the back key put the wheel and selectedIndex back to confirmedIndex, so an unconfirmed scroll is
 * dropped. setDefaultIndex moves the wheel and both indexes together.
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
import com.github.gzuliyujiang.wheelview.widget.WheelView
import com.library.base.utils.ScreenUtils

class AgeWheelDialog : Dialog {
    /**
     * Initialized after super has set the context and before the constructor body runs, so the
     * list is ready for setData below.
     */
    private val ages = context.resources.getStringArray(R.array.user_select_age).toList()
    var clickListener: OnAgeSelectedListener? = null
        private set

    var wheelView: WheelView? = null
        private set
    /**
     * Both indexes start at -1 from their initializers and are set to 0 in the constructor body.
     */
    var selectedIndex = -1
    var confirmedIndex = -1 // 上次确认的选项索引

    constructor(context: Context) : this(context, R.style.Custom_Dialog_Base)

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        val rootView = View.inflate(context, R.layout.dialog_age_wheel, null)
        val layout: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        addContentView(rootView, layout)

        val winParams: WindowManager.LayoutParams? = window?.attributes
        winParams?.width = ScreenUtils.getScreenWidth()
        window?.attributes = winParams
        window?.setWindowAnimations(R.style.AnimBottom)
        window?.setGravity(Gravity.BOTTOM)

        wheelView = rootView.findViewById(R.id.wheel_view)
        wheelView?.setData(ages)
        wheelView?.setDefaultPosition(0)
        selectedIndex = 0
        confirmedIndex = 0 // 默认第一个选项为已确认的

        wheelView?.setOnWheelChangedListener(object : com.github.gzuliyujiang.wheelview.contract.OnWheelChangedListener {
            override fun onWheelLoopFinished(wheel: WheelView) {
            }

            override fun onWheelScrollStateChanged(wheel: WheelView, index: Int) {
            }

            override fun onWheelScrolled(wheel: WheelView, index: Int) {
            }

            // Only the settled selection is tracked; the other wheel callbacks are left empty.
            override fun onWheelSelected(wheel: WheelView, index: Int) {
                selectedIndex = index
            }
        })

        // 取消按钮点击事件
        rootView.findViewById<TextView>(R.id.cancel_text_view).setOnClickListener {
            // The button calls dismiss rather than cancel, so the overridden cancel() does not run
            // and the rollback is done here.
            dismiss()
            // 还原到上次确认的选项
            wheelView?.setDefaultPosition(confirmedIndex)
            selectedIndex = confirmedIndex
        }

        // 确认按钮点击事件
        rootView.findViewById<TextView>(R.id.confirm_text_view).setOnClickListener {
            dismiss()
            // This is skipped only if selectedIndex was set to -1 from outside, since the
            // constructor starts it at 0.
            if (selectedIndex != -1) {
                clickListener?.onAgeSelected(selectedIndex)
                confirmedIndex = selectedIndex // 更新最后确认的选项
            }
        }
    }

    /**
     * Sets the wheel and both indexes, so a later cancel returns to this index rather than to the
     * last confirmed one.
     */
    fun setDefaultIndex(index: Int) {
        wheelView?.setDefaultPosition(index)
        selectedIndex = index
        confirmedIndex = index // 当需要在代码中重置为特定值时使用
    }

    /**
     * Reached through the back key and through the outside touches enabled in the constructor.
     */
    override fun cancel() {
        super.cancel()
        // 点击外部或返回键取消时还原到上次确认的选项
        wheelView?.setDefaultPosition(confirmedIndex)
        selectedIndex = confirmedIndex
    }

    fun setClickListener(clickListener: OnAgeSelectedListener) {
        this.clickListener = clickListener
    }

    interface OnAgeSelectedListener {
        /**
         * Receives the position in the age array, not the age text.
         */
        fun onAgeSelected(age: Int?)
    }
}

/*
 * Shows a bottom sheet with two option rows, coded 1 and 2, where 0 means nothing is chosen.
 * Tapping a row only changes selection and restyles the rows. Confirm sends the choice to the
 * listener and stores it as lastSelection, and cancel rolls selection back to lastSelection.
 * setSelection presets both values and should run before show so the rows start out styled.
 */
package com.selrazo.eceasy.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selrazo.eceasy.R
import com.library.base.app.AppGlobals
import com.library.base.utils.ScreenUtils

/**
 * 选项选择弹出框
 */
class OptionPickerDialog : Dialog {

    var listener: OnOptionSelectedListener? = null
        private set

    fun setListener(listener: OnOptionSelectedListener?) {
        this.listener = listener
    }

    /**
     * The pending choice: 0 means none, 1 the first row, 2 the second row.
     */
    var selection: Int = 0
        private set

    /**
     * The last confirmed or preset value, which cancel restores. Setting it directly does not
     * restyle the rows.
     */
    var lastSelection: Int = 0

    private var firstLayout: LinearLayout? = null
    private var secondLayout: LinearLayout? = null
    private var firstIcon: ImageView? = null
    private var secondIcon: ImageView? = null
    private var firstLabel: TextView? = null
    private var secondLabel: TextView? = null

    constructor(context: Context) : this(context, R.style.Dialog)

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        this.setCancelable(true)
        this.setCanceledOnTouchOutside(true)

        var layoutParams: WindowManager.LayoutParams?
        val view = View.inflate(context, R.layout.dialog_option_picker, null)
        addContentView(view, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT))
        layoutParams = this.window?.attributes
        layoutParams?.width = ScreenUtils.getScreenWidth()
        this.window?.attributes = layoutParams
        this.window?.setWindowAnimations(R.style.bottom_to_top)
        this.window?.setGravity(Gravity.BOTTOM)

        firstLayout = view.findViewById(R.id.first_layout)
        secondLayout = view.findViewById(R.id.second_layout)
        firstIcon = view.findViewById(R.id.first_icon)
        secondIcon = view.findViewById(R.id.second_icon)
        firstLabel = view.findViewById(R.id.first_label)
        secondLabel = view.findViewById(R.id.second_label)

        // Picking a row never notifies the listener; only confirm does.
        firstLayout?.setOnClickListener {
            selection = 1
            applyStyle()
        }

        secondLayout?.setOnClickListener {
            selection = 2
            applyStyle()
        }
        // Example: with a preset of 1, the user taps the second row, so selection becomes 2, then
        // presses cancel. Selection goes back to 1 and the first row is highlighted again. Back or
        // an outside touch closes the dialog without running this listener, so a pending choice
        // made before those survives.
        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            this.dismiss()
            selection = lastSelection
            applyStyle()
        }
        view.findViewById<TextView>(R.id.confirm).setOnClickListener {
            this.dismiss()
            // Confirming with nothing chosen only closes the dialog; the listener is not called
            // and lastSelection stays as it was.
            if(selection == 0){
                return@setOnClickListener
            }
            listener?.onSelected(selection)
            lastSelection = selection
        }
    }

    /**
     * Sets both values, so a later cancel returns to this value.
     */
    fun setSelection(value: Int){
        selection = value
        lastSelection = value
        applyStyle()
    }

    /**
     * Each branch sets all six views, so no styling is left over from the previous state. A
     * selection outside 0 to 2 leaves the views as they are.
     */
    private fun applyStyle(){
        when(selection){
            0 -> {
                firstLayout?.setBackgroundResource(R.drawable.bg_white_radius)
                firstIcon?.setImageDrawable(AppGlobals.getDrawable(R.drawable.ic_option1))
                firstLabel?.setTextColor(AppGlobals.getColor(R.color.text_color))
                secondLayout?.setBackgroundResource(R.drawable.bg_white_radius)
                secondIcon?.setImageDrawable(AppGlobals.getDrawable(R.drawable.ic_option3))
                secondLabel?.setTextColor(AppGlobals.getColor(R.color.text_color))
            }
            1 -> {
                firstLayout?.setBackgroundResource(R.drawable.bg_theme_radius)
                firstIcon?.setImageDrawable(AppGlobals.getDrawable(R.drawable.ic_option2))
                firstLabel?.setTextColor(AppGlobals.getColor(R.color.theme_color2))
                secondLayout?.setBackgroundResource(R.drawable.bg_white_radius)
                secondIcon?.setImageDrawable(AppGlobals.getDrawable(R.drawable.ic_option3))
                secondLabel?.setTextColor(AppGlobals.getColor(R.color.text_color))
            }
            2 -> {
                firstLayout?.setBackgroundResource(R.drawable.bg_white_radius)
                firstIcon?.setImageDrawable(AppGlobals.getDrawable(R.drawable.ic_option1))
                firstLabel?.setTextColor(AppGlobals.getColor(R.color.text_color))
                secondLayout?.setBackgroundResource(R.drawable.bg_theme_radius)
                secondIcon?.setImageDrawable(AppGlobals.getDrawable(R.drawable.ic_option4))
                secondLabel?.setTextColor(AppGlobals.getColor(R.color.theme_color2))
            }
        }
    }

    interface OnOptionSelectedListener{

        /**
         * Only 1 or 2 reach this from the confirm button.
         */
        fun onSelected(value: Int?)
    }
}

/*
 * Lets the presenter set the promotion switch, on top of the loading states.
 */
package com.selrazo.eceasy.ui.setting

import com.library.base.base.LoadingView

interface SettingView : LoadingView {
    fun setPromotionChecked(checked: Boolean)
}

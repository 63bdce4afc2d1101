/*
 * Callbacks MainPresenter uses to refresh doctors or show tips.
 */
package com.selrazo.eceasy.ui.main

import com.selrazo.eceasy.model.TipsModel
import com.library.base.base.LoadingView

interface MainView : LoadingView {
    fun refreshDoctorList()
    fun reloadDoctorList()
    fun showTips(tips: TipsModel?)
}

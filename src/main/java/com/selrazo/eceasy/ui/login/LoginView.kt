/*
 * Loading view plus the one call the presenter makes after login completes.
 */
package com.selrazo.eceasy.ui.login

import com.library.base.base.LoadingView

interface LoginView: LoadingView {

    fun navigateToActionPage()

}

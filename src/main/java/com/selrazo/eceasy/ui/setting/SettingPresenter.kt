/*
 * Fetches user info and changes the promotion consent for the settings screen, reporting back
 * through SettingView. Both requests are registered with addDisposable. On success each result is
 * written to AccountStore before the view's switch is updated, so the cached and shown states
 * agree.
 */
package com.selrazo.eceasy.ui.setting

import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.model.UserWrapModel
import com.selrazo.eceasy.net.ApiService
import com.selrazo.eceasy.util.AccountStore
import com.library.base.app.EventHelper
import com.library.base.base.BasePresenter
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback

class SettingPresenter : BasePresenter<SettingView>() {
    fun loadUserInfo() {
        addDisposable(ApiService.fetchUserInfo(object : ApiCallback<WrapModel<UserWrapModel>>() {
            override fun onCustomEvent(message: String?, code: Int, data: Any?): Boolean {
                // Code 101404 posts the user-scheme event; false is returned for every code.
                if (code == 101404) {
                    EventHelper.instance.post(EventHelper.instance.createEventBundle(AppUrls.Instance.typeUserSchemeEvent))
                }
                return false
            }

            override fun onSuccess(model: WrapModel<UserWrapModel>?) {
                // A null model or null data leaves both the cache and the switch untouched.
                if (model == null) return
                val wrapModel = model.data ?: return
                AccountStore.updateUserInfo(wrapModel)
                val user = wrapModel.user
                // Checked only when a user exists and its promote_auth is 1.
                view?.setPromotionChecked(user != null && user.promote_auth == 1)
            }

            override fun onFinish() {
            }

            override fun showError(message: String?) {
            }

            override fun onPrepare() {
            }
        }))
    }

    fun setPromoteAuth(promoteAuth: Boolean) {
        addDisposable(ApiService.updatePromoteAuth(promoteAuth, object : ApiCallback<WrapModel<String>>() {
            override fun onSuccess(model: WrapModel<String>?) {
                val userInfo = AccountStore.getUserInfo()
                // Stored as 1 for allowed and 2 for refused, matching the == 1 checks used
                // elsewhere.
                userInfo.promote_auth = if (promoteAuth) 1 else 2
                AccountStore.saveUserInfo(userInfo)
                view?.setPromotionChecked(promoteAuth)
            }

            override fun onPrepare() {
                view?.showLoading()
            }

            override fun onFinish() {
                view?.showContent()
            }

            override fun showError(message: String?) {
                view?.showError(message)
                // Reverts the switch to its state before the request, so a failed enable leaves it
                // unchecked.
                view?.setPromotionChecked(!promoteAuth)
            }
        }))
    }
}

/*
 * Turns the login payload from the web page into a stored user profile and decides where the login
 * flow ends. handleLoginResult parses the payload and calls fetchUserInfo. When the fetched
 * terms_status is 1, submitUserInfo sends the profile back, and its success tells the view to
 * navigate away. Requests hide the loading state when they finish, and the sync request also
 * registers the stored device id.
 */
package com.selrazo.eceasy.ui.login

import com.selrazo.eceasy.config.LoginHelper
import com.selrazo.eceasy.model.UserInfoBean
import com.selrazo.eceasy.model.UserWrapModel
import com.selrazo.eceasy.net.ApiService
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.util.AccountStore
import com.library.base.app.EventHelper
import com.library.base.base.BasePresenter
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback
import org.json.JSONException
import org.json.JSONObject

class LoginPresenter: BasePresenter<LoginView>() {

    // 把用户信息同步到后台
    fun submitUserInfo(userInfo: UserInfoBean) {
        addDisposable(ApiService.syncUser(userInfo, object : ApiCallback<WrapModel<UserWrapModel>>() {

            override fun onPrepare() {
                view?.showLoading(cancelable = false)
            }

            override fun onSuccess(model: WrapModel<UserWrapModel>?) {
                view?.navigateToActionPage()
            }

            override fun showError(msg: String?) {
                view?.showError(msg)
            }

            // loginWithUuid is called here, after the sync request finishes, rather than from
            // onSuccess.
            override fun onFinish() {
                view?.showContent()
                loginWithUuid()
            }
        }))
    }

    @Throws(JSONException::class)
    fun handleLoginResult(data: JSONObject?) {
        if (data != null) {
            LoginHelper.instance.parseUserInfo(data)
            fetchUserInfo()
        }else {
            view?.showContent()
        }
    }

    fun fetchUserInfo() {
        addDisposable(ApiService.fetchUserInfo(object : ApiCallback<WrapModel<UserWrapModel>>() {
            // Set when submitUserInfo takes over, so this request's onFinish leaves the loading
            // view for the sync request to hide.
            private var syncStarted = false

            override fun onCustomEvent(eventName: String?, code: Int, data: Any?): Boolean {
                // Code 101404 records a login success flagged true and posts the user-scheme event
                // instead of navigating.
                if (code == 101404) {
                    AnalyticsTracker.trackLoginSuccess(true)
                    val bundle = EventHelper.createEventBundle(AppUrls.typeUserSchemeEvent)
                    EventHelper.post(bundle)
                }
                // Returns true for every code, not only 101404.
                return true
            }

            override fun onPrepare() {
                view?.showLoading(cancelable = false)
            }

            override fun showError(msg: String?) {

            }

            override fun onSuccess(model: WrapModel<UserWrapModel>?) {
                AnalyticsTracker.trackLoginSuccess(false)
                val data = model?.data
                // With no profile data the flow ends at once with navigation; no terms check or
                // sync takes place.
                if (data == null) {
                    view?.navigateToActionPage()
                }else {
                    val userInfoBean = AccountStore.updateUserInfo(data)
                    if (data.terms_status == 1) {
                        syncStarted = true
                        submitUserInfo(userInfoBean)
                    }else {
                        val bundle = EventHelper.createEventBundle(AppUrls.typeUserSchemeEvent)
                        EventHelper.post(bundle)
                    }
                }

            }

            override fun onFinish() {
                if (!syncStarted) {
                    view?.showContent()
                }
            }

        }))
    }

    fun loginWithUuid() {
        val deviceId = AccountStore.getMerchantString("sp_key_uuid")
        // Registration is skipped when no uuid is stored or the stored one is empty.
        if (!deviceId.isNullOrEmpty()) {
            addDisposable(ApiService.registerDevice(deviceId))
        }
    }

}

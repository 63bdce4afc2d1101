/*
 * Runs a hidden DDWebView that loads either the check-status page or the token-refresh page. The
 * page replies through a JsBridgeHandler built in initWebView, which updates account state through
 * LoginHelper or AccountStore and then reports to a LoginCallback. Every handler path ends in
 * finish, which releases the WebView and sets it to null. initWebView must run before loadUrl. It
 * builds the handler only when no WebView exists, so the redirect flag and callback stay fixed
 * until the next finish or destroy.
 */
package com.selrazo.eceasy.ui.login

import android.app.Activity
import android.view.View
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.config.LoginHelper
import com.selrazo.eceasy.model.UserInfoBean
import com.selrazo.eceasy.util.AccountStore
import com.library.base.app.EventHelper
import com.library.base.utils.Logger
import com.library.base.utils.NotificationHelper
import org.json.JSONObject

/**
 * 登录/令牌刷新 WebView 辅助类
 *
 * 封装 [DDWebView] + [JsBridgeHandler] 的创建与回调分发。
 *
 * @param activity 宿主 Activity
 */
class LoginWebHelper(private val activity: Activity) {

    /** 登录结果回调 */
    interface LoginCallback {
        fun onSuccess()
        fun onFailure()
    }

    /**
     * Holds the WebView while a page is in flight. It is null before initWebView and after
     * destroy.
     */
    private var webView: DDWebView? = null

    /**
     * 从 JSON 对象解析 [UserInfoBean]，委托给 [LoginHelper].
     */
    private fun parseUserInfo(jsonObject: JSONObject): UserInfoBean = LoginHelper.parseUserInfo(jsonObject)

    /**
     * 加载检查登录状态的页面。
     *
     * @param callback 登录结果回调
     */
    fun loadLoginPage(callback: LoginCallback?) {
        // If a WebView already exists, its earlier handler is kept. This callback is then not
        // used, and loadUrl replaces the page that is running.
        initWebView(callback = callback)
        Logger.debug("=====" + AppUrls.checkStatusUrl)
        webView?.loadUrl(AppUrls.checkStatusUrl)
    }

    /**
     * 加载用 token 刷新的页面（仅在已有 token 时加载）。
     *
     * @param redirectToLogin 刷新失败时是否跳转到登录页
     * @param callback 刷新结果回调
     */
    @JvmOverloads
    fun loadPageWithToken(redirectToLogin: Boolean = false, callback: LoginCallback? = null) {
        // With a null or blank token nothing is loaded and the callback is never called.
        if (!AccountStore.getToken().isNullOrBlank()) {
            initWebView(redirectToLogin = redirectToLogin, callback = callback)
            Logger.debug("=====" + AppUrls.refreshUrl)
            webView?.loadUrl(AppUrls.refreshUrl)
        }
    }

    /**
     * 初始化 WebView 并绑定 JS Bridge。
     */
    @Synchronized
    fun initWebView(redirectToLogin: Boolean = false, callback: LoginCallback? = null) {
        // A second call made before finish changes nothing, so the first caller's redirectToLogin
        // and callback stay in effect.
        if (webView == null) {
            webView = DDWebView(activity)
            // The view is kept hidden because it only runs the page's script.
            webView?.visibility = View.GONE
            webView?.setJsBridgeHandler(activity, object : JsBridgeHandler() {
                override fun onLoadError(type: String?, error: String?) {
                    // Any error from the page ends the session without calling the callback.
                    finish()
                }

                override fun onRefresh(jsonObject: JSONObject?) {
                    super.onRefresh(jsonObject)
                    // A null refresh result counts as failure: the user is sent to login if
                    // redirectToLogin is set, then onFailure is called.
                    if (jsonObject == null) {
                        if (redirectToLogin) {
                            LoginHelper.goToLogin(activity)
                        }
                        callback?.onFailure()
                    } else {
                        parseUserInfo(jsonObject)
                        callback?.onSuccess()
                    }
                    finish()
                }

                override fun onCheckStatus(jsonObject: JSONObject?) {
                    super.onCheckStatus(jsonObject)
                    if (jsonObject != null) {
                        // optString gives "" when the key is missing. For example, if "abc" is
                        // stored and the page sends "abc", nothing is parsed or reported. If it
                        // sends "xyz", the user info is parsed, and onSuccess fires only when the
                        // parsed token is non-empty.
                        val token = jsonObject.optString("refreshToken")
                        val userInfo = AccountStore.getUserInfo()
                        val tokenUnchanged = userInfo.refreshToken == token
                        if (!tokenUnchanged) {
                            parseUserInfo(jsonObject).also {
                                if (it.token?.isNotEmpty() == true) {
                                    callback?.onSuccess()
                                }
                            }
                        }
                    } else {
                        // A null status is treated as signed out: the account is cleared,
                        // notifications are cancelled and a logout event is posted. The callback
                        // is not called.
                        AccountStore.logout()
                        NotificationHelper.cancelAll(activity)
                        EventHelper.post(EventHelper.createEventBundle(AppUrls.logoutSuccessEvent))
                    }
                    // The WebView is destroyed after every outcome, so the next load builds a
                    // fresh one with a new handler.
                    finish()
                }
            })
        }
    }

    /**
     * 销毁 WebView，释放资源。
     */
    fun destroy() {
        webView?.release()
        // Setting the field to null lets the next initWebView create a new instance.
        webView = null
    }

    /** 暂停 WebView */
    fun pauseWebView() {
        // Does nothing when no WebView exists.
        webView?.onPause()
    }

    /** 恢复 WebView */
    fun resumeWebView() {
        webView?.onResume()
    }

    /**
     * 结束操作：销毁 WebView。
     */
    fun finish() {
        // Each handler callback calls this once its outcome is handled.
        destroy()
    }
}

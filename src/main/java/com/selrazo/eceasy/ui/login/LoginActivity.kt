/*
 * Hosts the login web page in a WebView and passes login results from the page's script bridge to
 * LoginPresenter. Startup clears stored account data, the web cache and cookies, then loads the
 * login URL unless the network is down. When the presenter is done, navigateToActionPage opens the
 * screen named in the actionPage extra, posts a login-success event with the launch extras and
 * closes. Errors from the presenter or the bridge reload the login URL, and back presses step
 * through web history before closing.
 */
package com.selrazo.eceasy.ui.login

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.base.BaseActivity
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.onesignal.OneSignalHelper
import com.selrazo.eceasy.util.AccountStore
import com.library.base.app.EventHelper
import com.library.base.utils.Logger
import com.library.base.utils.Navigator
import com.library.base.utils.NetworkUtils
import com.library.base.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONException
import org.json.JSONObject

class LoginActivity: BaseActivity<LoginPresenter>(), LoginView {

    /**
     * Name of a LoginActionGoPage entry, read from the launch extras in initObjects and turned
     * back into a class in navigateToActionPage.
     */
    private var actionPage: String? = null
    /**
     * Holds the first URL the WebView asks to override; any later URL that contains it closes the
     * screen.
     */
    var redirectUrl: String? = null
    private var keyPressed: Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initObjects() {
        intent?.extras?.let {
            actionPage = it.getString("actionPage")
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
//         清除登录信息
        AccountStore.logout()
        // Clearing runs before the network check, so old cookies and cache are dropped even when
        // no page gets loaded.
        clearWebCache()
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            tv_net_error.visibility = View.VISIBLE
            return
        }
        OneSignalHelper.instance.playerId
        loadHomeUrl()
    }

    override fun initListeners() {
        // 标题栏事件监听
        toolbarTitle.setBackClickListener {
            // 如果可以返回上一页就不用销毁Activity
            if (webView != null && webView!!.canGoBack()) {
                webView?.goBack()
            } else {
                finish()
            }
        }
        // 网页事件监听
        webView.webChromeClient = object: WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE//加载完网页进度条消失
                } else {
                    progressBar.apply {
                        if (visibility == View.GONE) {
                            visibility = View.VISIBLE
                        }
                        progress = newProgress//更新进度
                    }
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                toolbarTitle?.setViewTitle(title)
            }
        }
        webView.setJsBridgeHandler(this, object: JsBridgeHandler() {

            override fun onLoadError(funcName: String?, msg: String?) {
                ToastUtils.showToastMessage(msg)
                loadHomeUrl()
            }

            @Throws(JSONException::class)
            override fun onLogin(data: JSONObject?) {
                super.onLogin(data)
                // Passes the page's login payload to the presenter, which parses it and fetches
                // the user profile.
                presenter?.handleLoginResult(data)
            }
        })
        webView.webViewClient = object: WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Logger.debug("===========$url")

                // On the first call redirectUrl is still null, so this check is skipped; later, a
                // URL containing the stored one finishes the activity, but the method still runs
                // on below.
                if (redirectUrl?.let { url?.contains(it) } == true) {
                    finish()
                }

                if (redirectUrl == null) {
                    redirectUrl = url
                }
                val uri = Uri.parse(url)
                // Links whose host is open are swallowed, and so are non-http schemes in the next
                // check.
                if (uri.host == "open") {
                    return true
                }

                if (url != null && !url.startsWith("http")) {
                    return true
                }
                // From API 26 on, the WebView loads the URL itself; on older versions it is loaded
                // by hand here and reported as handled.
                if (Build.VERSION.SDK_INT >= 26) {
                    return false
                }
                if (url != null && view != null) {
                    view.loadUrl(url)
                }
                return true
            }
        }
    }

    override fun getAnalyticsPage(): TrackParams {
        return TrackParams(AnalyticsScreen.login)
    }

    fun loadHomeUrl() {
        val homeUrl = AppUrls.loginUrl
        Logger.debug("===${homeUrl}")
        webView.loadUrl(homeUrl)
        AnalyticsTracker.trackWebviewStart(homeUrl)
    }

    fun finishPage() {
        finish()
    }

    private fun clearWebCache() {
        Logger.debug("====handle clean cache==")
        webView?.clearCache(true)
        webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        CookieManager.getInstance().removeAllCookies(CookieClearCallback)
    }

    object CookieClearCallback: ValueCallback<Boolean> {
        override fun onReceiveValue(value: Boolean?) {

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AnalyticsTracker.trackWebviewClose(AppUrls.loginUrl, keyPressed)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        webView?.release()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (webView != null) {
            // Back steps through web history first; any other key, or back with no history left,
            // sets keyPressed, which onDestroy reports.
            if (KeyEvent.KEYCODE_BACK == keyCode && webView!!.canGoBack()) {
                webView?.goBack()
                return true
            }
            keyPressed = true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        webView?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun navigateToActionPage() {
        val intent = this.intent
        // The launch extras serve both the target screen and the success event; with no extras, a
        // new Bundle is used.
        val bundle = intent.extras ?: Bundle()
        if (actionPage != null) {
            // valueOf throws IllegalArgumentException when actionPage does not exactly match an
            // entry name.
            Navigator.startActivityWithAnimation(mContext, LoginActionGoPage.valueOf(actionPage!!).activityClass, bundle = bundle)
        }
        // The event type key is added only after the target activity has been started with this
        // same bundle.
        bundle.putString(EventHelper.eventTypeKey, AppUrls.loginSuccessEvent)
        EventHelper.post(bundle)
        finish()
    }

    companion object Launcher {

        /**
         * A null noFinish opens login with no follow-up screen, so only the success event is
         * posted afterwards.
         */
        fun start(context: Context, bundle: Bundle?, noFinish: LoginActionGoPage?) {
            val extras = bundle ?: Bundle()
            noFinish?.let {
                extras.putString("actionPage", it.name)
            }
            Navigator.startActivityWithAnimation(context, LoginActivity::class.java, bundle = extras)
        }
    }

    override fun showError(msg: String?) {
        super.showError(msg)
        // After the base error handling, the login page is loaded again so the user can retry.
        loadHomeUrl()
    }

}

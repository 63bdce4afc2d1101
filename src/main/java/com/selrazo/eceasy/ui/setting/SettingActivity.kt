/*
 * Shows the settings screen and runs logout through a hidden web view. Screen state is read from
 * LoginHelper and AccountStore at start, while SettingPresenter changes the promotion switch
 * through setPromotionChecked after each network answer. Logout starts in startLogout. The retry
 * dialog's action then loads the logout URL and arms a ten-second timeout on the main handler.
 * Whichever comes first of a bridge success, the second bridge error or the timeout calls
 * finishLogout. finishLogout cancels the pending timeout and sets loggedOut, which timeoutTask
 * checks before logging out.
 */
package com.selrazo.eceasy.ui.setting

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseActivity
import com.selrazo.eceasy.config.AddressHistoryCache
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.config.LoginHelper
import com.selrazo.eceasy.dialog.DialogFactory
import com.selrazo.eceasy.ui.login.DDWebView
import com.selrazo.eceasy.ui.login.JsBridgeHandler
import com.selrazo.eceasy.util.AccountStore
import com.library.base.app.EventHelper
import com.library.base.utils.CacheFileUtils
import com.library.base.utils.Logger
import com.library.base.utils.NetworkUtils
import com.library.base.utils.NotificationHelper
import com.library.base.utils.ToastUtils
import com.library.base.utils.click.ClickDebouncer
import com.library.base.widget.ToolBarTitle
import org.json.JSONObject

class SettingActivity : BaseActivity<SettingPresenter>(), SettingView {
    /**
     * Created lazily on the first logout attempt and kept hidden; it stays null until then, so
     * every use is null-checked.
     */
    private var webView: DDWebView ? = null
    private var logoutDialog: Dialog ? = null
    /**
     * Counts bridge errors whose type is "logout".
     */
    private var logoutAttempts: Int = 0
    /**
     * Set only by finishLogout; timeoutTask reads it so it does not log out a second time.
     */
    private var loggedOut: Boolean = false
    /**
     * Main-looper handler that holds the pending logout timeout.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    // Runs when the web logout has not answered in time: logs out locally anyway
    private val timeoutTask: () -> Unit = {
        showContent()
        if (!isLoggedOut()) {
            clearCache()
            finishLogout()
        }
    }
    /**
     * Kept as one fixed instance so that removeCallbacks in finishLogout and onDestroy matches
     * what postDelayed queued.
     */
    private val timeoutRunnable: Runnable = FunctionRunnable(timeoutTask)

    companion object {
        fun start(context: Context) {
            com.library.base.utils.Navigator.instance.startActivityClearTop(context, SettingActivity::class.java)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun initObjects() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<ToolBarTitle>(R.id.toolbarTitle).setViewLineVisible(true)
        // The label shows the size measured when the screen opens; only the clear-cache click
        // changes it afterwards.
        findViewById<TextView>(R.id.tv_cache_size).setText(CacheFileUtils.getTotalCacheSize(mContext))
        // Login-only rows (the logout button, its two divider lines and the promotion row) are
        // shown, and user info is fetched, only when logged in; otherwise those rows are hidden.
        if (LoginHelper.isLoggedIn()) {
            findViewById<View>(R.id.view_top_line).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_login_out).setVisibility(View.VISIBLE)
            findViewById<View>(R.id.view_bottom_line).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.ll_promotion).setVisibility(View.VISIBLE)
            presenter?.loadUserInfo()
        } else {
            findViewById<View>(R.id.view_top_line).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_login_out).setVisibility(View.GONE)
            findViewById<View>(R.id.view_bottom_line).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.ll_promotion).setVisibility(View.GONE)
        }
        refreshNotifySwitch()
        val switchPromotion = findViewById<Switch>(R.id.sw_allow_promotion)
        // Cached value first: promote_auth equal to 1 means checked and any other value unchecked;
        // loadUserInfo may overwrite it when its response arrives.
        val userInfo = AccountStore.getUserInfo()
        switchPromotion.setChecked(userInfo.promote_auth == 1)
    }

    override fun getAnalyticsPage(): TrackParams = TrackParams(AnalyticsScreen.setting)

    override fun initListeners() {
        findViewById<RelativeLayout>(R.id.view_notify).setOnClickListener {
            DialogFactory.createSettingsDialog(mContext).show()
        }
        // The switch is not toggled here. Turning off calls the presenter at once, and turning on
        // first needs the confirm dialog. The switch only changes through setPromotionChecked when
        // the request answers.
        findViewById<LinearLayout>(R.id.ll_promotion).setOnClickListener {
            val switchPromotion = findViewById<Switch>(R.id.sw_allow_promotion)
            if (switchPromotion.isChecked) {
                presenter?.setPromoteAuth(false)
            } else {
                DialogFactory.createConfirmWithTitleDialog(mContext, {
                    presenter?.setPromoteAuth(true)
                }).show()
            }
        }
        findViewById<RelativeLayout>(R.id.view_clean_cache).setOnClickListener {
            CacheFileUtils.clearAllCache(mContext)
            (findViewById<TextView>(R.id.tv_cache_size)).setText("0M")
            AddressHistoryCache.clearHistory()
            ToastUtils.showToastMessage(getString(R.string.cache_cleared))
        }
        findViewById<TextView>(R.id.tv_comment_selrazo).setOnClickListener {
            com.library.base.utils.Navigator.instance.openAppStore(mContext, null)
        }
        ClickDebouncer.setDebouncedClickListener(findViewById<TextView>(R.id.tv_login_out)) { startLogout() }
    }

    override fun setPromotionChecked(checked: Boolean) {
        findViewById<Switch>(R.id.sw_allow_promotion).setChecked(checked)
    }

    fun finishLogout() {
        // Removes every queued copy of the timeout, since each retry posts another one.
        handler.removeCallbacks(timeoutRunnable)
        loggedOut = true
        ToastUtils.showToastMessage(mContext.getString(R.string.logout_success))
        findViewById<View>(R.id.view_top_line).setVisibility(View.GONE)
        findViewById<TextView>(R.id.tv_login_out).setVisibility(View.GONE)
        findViewById<View>(R.id.view_bottom_line).setVisibility(View.GONE)
        findViewById<LinearLayout>(R.id.ll_promotion).setVisibility(View.GONE)
        // Local session data is cleared after the login-only rows are hidden; the posted event
        // lets other screens react, then this screen closes.
        AccountStore.logout()
        NotificationHelper.instance.cancelAll(mContext)
        EventHelper.instance.post(EventHelper.instance.createEventBundle(AppUrls.Instance.logoutSuccessEvent))
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code is ignored; on 512 the notify switch is read again from the
        // system.
        if (requestCode == 512) {
            refreshNotifySwitch()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (webView != null) {
            webView!!.destroy()
        }
        // Dropping the timeout here keeps its logout steps from running after the activity is
        // destroyed.
        handler.removeCallbacks(timeoutRunnable)
    }

    /**
     * Both bridge callbacks act only on type "logout", and both first restore the content view
     * that the retry action replaced with loading.
     */
    fun initWebView() {
        webView = DDWebView(mContext)
        webView!!.setVisibility(View.GONE)
        webView!!.setJsBridgeHandler(mContext, object : JsBridgeHandler() {
            override fun onLoadError(type: String?, message: String?) {
                showContent()
                if ("logout" == type) {
                    // Example: the first error sets the count to 1 and shows the bridge message,
                    // or the default failure text if it is null; the second sets 2 and logs out
                    // locally.
                    setLogoutAttempts(getLogoutAttempts() + 1)
                    // After the second failed attempt the user is logged out locally anyway
                    if (getLogoutAttempts() == 2) {
                        finishLogout()
                    } else {
                        ToastUtils.showToastMessage(
                            message ?: mContext.getString(R.string.logout_fail)
                        )
                    }
                }
            }

            override fun dispatchAction(type: String?, data: JSONObject?) {
                showContent()
                if ("logout" == type) {
                    // A successful logout answer from the page ends the flow through finishLogout,
                    // which also cancels the timeout.
                    finishLogout()
                }
            }
        })
    }

    fun startLogout() {
        // Without a network, neither the web view nor the dialog is created.
        if (!NetworkUtils.instance.isNetworkAvailable(mContext)) {
            ToastUtils.showToastMessage(getString(R.string.no_network))
            return
        }
        if (webView == null) {
            initWebView()
        }
        // The dialog and its action are built once. Each confirm shows loading, loads the logout
        // URL again and posts another ten-second timeout.
        if (logoutDialog == null) {
            logoutDialog = DialogFactory.createRetryDialog(mContext) {
                showLoading()
                webView?.loadUrl(AppUrls.Instance.logoutUrl)
                handler.postDelayed(timeoutRunnable, 10000L)
            }
        }
        // Avoids calling show on the dialog while it is already on screen.
        if (logoutDialog?.isShowing != true) {
            logoutDialog?.show()
        }
    }

    /**
     * Returns the same lambda that timeoutRunnable wraps.
     */
    fun getTimeoutTask(): () -> Unit = timeoutTask

    fun clearCache() {
        Logger.debug("====handle clean cache==")
        // The web view cache is cleared only if a logout attempt already created the web view;
        // cookies are removed app-wide in any case.
        if (webView != null) {
            webView!!.clearCache(true)
            webView!!.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE)
        }
        CookieManager.getInstance().removeAllCookies(EmptyCookieCallback)
    }

    fun isLoggedOut(): Boolean = loggedOut

    fun getLogoutAttempts(): Int = logoutAttempts

    /**
     * Written by the bridge error path when it counts attempts.
     */
    fun setLogoutAttempts(value: Int) {
        logoutAttempts = value
    }

    fun refreshNotifySwitch() {
        // Mirrors whether the system currently allows notifications for the app.
        val notifySwitch = findViewById<Switch>(R.id.sw_allow_notify)
        notifySwitch.setChecked(NotificationHelper.instance.areNotificationsEnabled(mContext))
    }

    /**
     * removeAllCookies takes a callback; this one discards the result.
     */
    private object EmptyCookieCallback : ValueCallback<Boolean> {
        override fun onReceiveValue(value: Boolean?) {
        }
    }
}

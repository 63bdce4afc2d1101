/*
 * Hosts one web page inside an activity, opened through the companion's open helper, which packs
 * the URL and display flags into a Bundle that loadExtras reads back. initData sets up the
 * toolbar, the page bridge callbacks, a WebViewClient and a WebChromeClient, and then
 * loadCurrentUrl tags and loads the URL; onNewIntent repeats loadExtras and initData for a new
 * URL. Navigation state flows back into the UI through updateNavButtons, the progress bar and the
 * toolbar title. Fullscreen views go through showCustomView and hideCustomView, which request an
 * orientation change, and onConfigurationChanged keeps the portrait flag that decides how back is
 * handled. Subclasses hook in through the empty open methods and isLoginRequired.
 */
package com.selrazo.eceasy.ui.web

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.View.GONE
import android.view.View.OnClickListener
import android.view.View.VISIBLE
import android.view.WindowManager
import android.webkit.WebBackForwardList
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseActivity
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.config.LoginHelper
import com.selrazo.eceasy.ui.login.DDWebView
import com.selrazo.eceasy.ui.login.JsBridgeHandler
import com.selrazo.eceasy.ui.login.LoginActionGoPage
import com.selrazo.eceasy.ui.login.LoginPresenter
import com.selrazo.eceasy.ui.login.LoginView
import com.selrazo.eceasy.ui.main.MainActivity
import com.selrazo.eceasy.util.AccountStore
import com.library.base.app.ActivityFilter
import com.library.base.app.EventHelper
import com.library.base.base.BasePresenter
import com.library.base.base.CommonActivity
import com.library.base.base.LoadingView
import com.library.base.utils.Logger
import com.library.base.utils.NetworkUtils
import com.library.base.utils.Navigator
import com.library.base.utils.ScreenUtils
import com.library.base.utils.ShareHelper
import com.library.base.utils.ToastUtils
import com.library.base.widget.ToolBarTitle

import org.json.JSONObject

/**
 * Web页面基类
 *
 */
open class WebActivity : BaseActivity<BasePresenter<*>>(), LoadingView, LoginView {
    /**
     * Target page address, set by loadExtras and then changed in place by loadCurrentUrl, so
     * analytics and getAnalyticsPage see it with the from=app parameter appended.
     */
    var url: String? = null
    private var title: String? = null
    /**
     * Enforced in onReceivedTitle, which leaves the toolbar title alone when this is true.
     */
    var isShowLocalTitleStr: Boolean = false //是否只显示本地标题
    private var showCloseIcon: Boolean = false //是否显示关闭按钮
    /**
     * When true, initData makes the toolbar back button step back through web history before
     * finishing.
     */
    var isInterceptorBack: Boolean = false
    /**
     * Set once any navigation goes to a host containing sso and never cleared; onDestroy then
     * posts the login status check event.
     */
    var ssoLogin: Boolean = false
    /**
     * Set by onKeyDown when back arrives with no web history left, and reported in the close
     * analytics event.
     */
    var backKeyPressed: Boolean = false
    /**
     * Created by the bridge's onLogin callback; onDestroy detaches it if present.
     */
    var loginHandler: LoginPresenter? = null
    /**
     * Holder for fullscreen views from the page; bound in initListeners, so it is null before that
     * runs.
     */
    private var customViewContainer: FrameLayout? = null
    var showLocalTitleBar: Boolean = true // Whether to show the local title bar.
    /**
     * Non-null only while a fullscreen view is shown; showCustomView uses it to refuse a second
     * one and hideCustomView to ignore calls with nothing shown.
     */
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Makes injectBridgeScript run once per page: the first onLoadResource sets it and injects,
     * and onPageStarted clears it for the next page.
     */
    var isLoading: Boolean = false
    /**
     * Last orientation reported to onConfigurationChanged; onBackPressed uses false to close the
     * fullscreen view instead of leaving.
     */
    private var portrait = true

    // Exposes the native message handlers to the page as window.App
    private val bridgeScript = """
            window.App = Object.assign({}, window.App, {
                openInAppBrowser: window.webkit.messageHandlers.openInAppBrowser.postMessage.bind(window.webkit.messageHandlers.openInAppBrowser),
                isPackageInstalled: window.webkit.messageHandlers.isPackageInstalled.postMessage.bind(window.webkit.messageHandlers.isPackageInstalled)
            });
        """

    /**
     * Companion named Launcher; launcher returns this same object, so Launcher.open and
     * launcher.open reach the same code.
     */
    companion object Launcher {
        val launcher: Launcher get() = this

        /**
         * Starts this activity through Navigator; the bundle keys must match the ones loadExtras
         * reads.
         */
        fun startWithBundle(context: Context, bundle: Bundle) {
            // Pass the context to the startActivityWithAnimation method
            Navigator.instance.startActivityWithAnimation(
                context, WebActivity::class.java, null, bundle
            )
        }

        fun open(
            context: Context,
            url: String?,
            title: String? = null,
            showLocalTitleStr: Boolean = false,
            showCloseIcon: Boolean = false,
            isInterceptorBack: Boolean = false,
            isShowLocalTitleBar: Boolean = true,
            requireLogin: Boolean = false
        ) {

            // A null or empty URL opens nothing, whatever the other arguments are.
            if (TextUtils.isEmpty(url)) {
                return
            }

            // If MainActivity is not among the activities ActivityFilter tracks, it is started
            // first, before this page.
            if (!ActivityFilter.getInstance().hasActivity(MainActivity::class.java)) {
                val intent = Intent()
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK.toInt().or(Intent.FLAG_ACTIVITY_CLEAR_TOP.toInt()))
                MainActivity.start(context)
            }
            // Each key put here is read back by loadExtras under the same name.
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("url", url)
            bundle.putBoolean("showLocalTitleStr", showLocalTitleStr)
            bundle.putBoolean("showCloseIcon", showCloseIcon)
            bundle.putBoolean("isInterceptorBack", isInterceptorBack)
            bundle.putBoolean("isShowLocalTitleBar", isShowLocalTitleBar)

            if (!requireLogin) {
                startWithBundle(context, bundle)
                return
            }
            // LoginHelper decides with the bundle and the INVITE_FRIEND_PAGE action whether the
            // page may open now; on false this method returns without starting anything.
            val isLoginValid: Boolean = LoginHelper.requireLogin(
                context, bundle, LoginActionGoPage.INVITE_FRIEND_PAGE
            )
            if (!isLoginValid) {
                return
            }
            startWithBundle(context, bundle)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_common_web
    }

    /**
     * Hook receiving the values of a page share request; empty here.
     */
    open fun onPageEvent(url: String?, title: String?, content: String?) {

    }

    /**
     * With no extras at all the flags fall back to false, except showLocalTitleBar, which defaults
     * to true. On a present bundle a missing key makes getBoolean return false, so
     * showLocalTitleBar is then false.
     */
    private fun loadExtras(intent: Intent?) {
        val bundle = intent?.extras
        title = bundle?.getString("title")
        url = bundle?.getString("url")
        isShowLocalTitleStr = bundle?.getBoolean("showLocalTitleStr") ?: false
        showCloseIcon = bundle?.getBoolean("showCloseIcon") ?: false
        isInterceptorBack = bundle?.getBoolean("isInterceptorBack") ?: false
        showLocalTitleBar = bundle?.getBoolean("isShowLocalTitleBar") ?: true
    }

    private fun setupWebCallbacks() {
        // Registers page-to-native callbacks on the web view; each override except onLoadError
        // calls super first and then maps the page's request to activity behaviour.
        findViewById<DDWebView>(R.id.webView).setJsBridgeHandler(this, object : JsBridgeHandler() {
            override fun onPayResult(orderSn: String, payStatus: String) {
                super.onPayResult(orderSn, payStatus)
                onOrderPaid(orderSn, payStatus)
            }

            // The page decides whether the native title bar or the status placeholder is shown.
            override fun onTitleBarChanged(isShow: Boolean) {
                super.onTitleBarChanged(isShow)
                setTitleBarVisible(isShow)
            }

            override fun onPageBack() {
                super.onPageBack()
                finish()
            }

            override fun onBackToList() {
                super.onBackToList()
                // Forwarded to the onPageNavigated hook, like onArticleTitle to onTitleReceived.
                this@WebActivity.onPageNavigated()
            }

            override fun onArticleTitle(title: String) {
                super.onArticleTitle(title)
                this@WebActivity.onTitleReceived(title)
            }

            override fun onBackHome() {
                super.onBackHome()
                // Posts the index event carrying index 0 through EventHelper, then closes this
                // page.
                val bundle = EventHelper.instance.createEventBundle(AppUrls.Instance.checkIndexEvent)
                bundle.putInt(AppUrls.Instance.indexEvent, 0)
                EventHelper.instance.post(bundle)
                finish()
            }

            override fun onExitToFirstPage() {
                super.onExitToFirstPage()
                // Returns to the first history entry: at current index 3, goBackOrForward(-3)
                // lands on entry 0; at index 0, or when the jump is not possible, the activity
                // finishes.
                val webViewId = R.id.webView
                if (findViewById<DDWebView>(webViewId) != null) {
                    val webBackForwardList: WebBackForwardList =
                        findViewById<DDWebView>(webViewId).copyBackForwardList()
                    val currentIndex: Int = webBackForwardList.getCurrentIndex()
                    if (currentIndex > 0 && findViewById<DDWebView>(webViewId)
                            .canGoBackOrForward(-currentIndex)
                    ) {
                        findViewById<DDWebView>(webViewId).goBackOrForward(-currentIndex)
                    } else {
                        finish()
                    }
                } else {
                    finish()
                }
            }

            override fun onLogin(data: JSONObject?) {
                super.onLogin(data)
                // Each login callback replaces any earlier presenter and attaches this activity as
                // its view before the data is handled.
                loginHandler = LoginPresenter()
                loginHandler?.attachView(this@WebActivity)
                if (loginHandler != null) {
                    loginHandler?.handleLoginResult(data)
                } else {
                    showContent()
                }
            }

            override fun onShowLoading(isShow: Boolean) {
                super.onShowLoading(isShow)
                if (isShow) {
                    showLoadingDialog(null, false)
                } else {
                    dismissLoadingDialog()
                }
            }

            override fun onSetTitle(tileName: String) {
                super.onSetTitle(tileName)
                val viewId = R.id.toolbarTitle
                // Forces the toolbar visible even if the local title bar was hidden, then sets the
                // name.
                findViewById<ToolBarTitle>(viewId).visibility = VISIBLE
                findViewById<ToolBarTitle>(viewId).setViewTitle(tileName)
            }

            override fun onShare(url: String?, title: String?, content: String?) {
                super.onShare(url, title, content)
                // Shares, records the share, then hands the same values to onPageEvent.
                ShareHelper.share(activity, title, url)
                AnalyticsTracker.instance.trackWebviewShare(url)
                this@WebActivity.onPageEvent(url, title, content)
            }

            override fun onLoadError(statusCode: String?, errorMessage: String?) {
                // Only shows a toast; this override does not call super.
                ToastUtils.showToastMessage(errorMessage)
            }

        })
    }

    /**
     * Sets up views and web clients, then loads the page; onNewIntent runs it again.
     */
    override fun initData(savedInstanceState: Bundle?) {
        // The placeholder's height is set in code to the status bar height before it is shown.
        if (!showLocalTitleBar) { // Without the local title bar, the status bar placeholder takes the status bar height.
            (findViewById<FrameLayout>(R.id.status_view).layoutParams as RelativeLayout.LayoutParams)
                .height = ScreenUtils.getStatusBarHeight()
            findViewById<FrameLayout>(R.id.status_view).visibility = VISIBLE
            findViewById<ToolBarTitle>(R.id.toolbarTitle).visibility = GONE
            findViewById<ToolBarTitle>(R.id.toolbarTitle)
                .setViewTitle("") //Set the local title bar to be empty.
        }
        findViewById<ToolBarTitle>(R.id.toolbarTitle).setViewLineVisible(true)
        // A passed-in title shows until the page's own title arrives, unless isShowLocalTitleStr
        // keeps it.
        if (!TextUtils.isEmpty(title)) {
            findViewById<ToolBarTitle>(R.id.toolbarTitle).setViewTitle(title)
        }

        // With no network the error text and toolbar are shown and setup stops here: no bridge, no
        // clients, no page load and no start event.
        if (!NetworkUtils.instance.isNetworkAvailable(activity)) {
            findViewById<TextView>(R.id.tv_net_error).visibility = VISIBLE
            findViewById<ToolBarTitle>(R.id.toolbarTitle).visibility = VISIBLE
            return
        }
        if (isInterceptorBack) {
            // Toolbar back walks back through web history first and finishes only when none is
            // left.
            findViewById<ToolBarTitle>(R.id.toolbarTitle).setBackClickListener {
                if (findViewById<DDWebView>(R.id.webView) != null && findViewById<DDWebView>(R.id.webView).canGoBack()) {
                    findViewById<DDWebView>(R.id.webView).goBack()
                } else {
                    this@WebActivity.finish()
                }
            }
        }
        // Bridge callbacks are registered before loadCurrentUrl starts the page.
        setupWebCallbacks()
        findViewById<DDWebView>(R.id.webView).webViewClient = object : WebViewClient() {

            // The first resource of each page triggers the bridge script; the flag stops repeats
            // for later resources.
            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                if (!this@WebActivity.isLoading) {
                    this@WebActivity.isLoading = true
                    this@WebActivity.injectBridgeScript()
                }
            }

            // Clearing the flag lets the next page's first resource inject the script again.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (isLoading) {
                    isLoading = false
                }
            }

            // The local url here is the request address, not the activity's url field.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url?.toString()
                Logger.debug("=====WebActivity======$url")
                // Any host containing sso counts as a login page; the flag stays set for the rest
                // of the activity.
                val isLoginUrl: Boolean = Uri.parse(url)?.host?.contains("sso") == true
                if (isLoginUrl) {
                    ssoLogin = true
                }
                // Subclasses that need login show the title bar only on those login pages.
                if (isLoginRequired()) {
                    setTitleBarVisible(isLoginUrl)
                }
                // A host equal to open is consumed without loading.
                if (Uri.parse(url)?.host == "open") {
                    return true
                }
                // Any address not starting with http is consumed and not loaded.
                if (url != null && !url.startsWith("http")) return true
                // Below Android O the page is loaded by hand and the request consumed; from O on,
                // the default WebViewClient result decides.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    url?.let { view?.loadUrl(it) }
                    this@WebActivity.updateNavButtons()
                    return true
                }

                this@WebActivity.updateNavButtons()
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        findViewById<DDWebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // The page title replaces the toolbar title unless isShowLocalTitleStr keeps the
                // local one.
                if (findViewById<ToolBarTitle>(R.id.toolbarTitle) != null && !this@WebActivity.isShowLocalTitleStr) {
                    findViewById<ToolBarTitle>(R.id.toolbarTitle).setViewTitle(title)
                }
                this@WebActivity.updateNavButtons()
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // At 100 the bar hides; any lower value shows it again and sets its progress, so
                // the next load brings it back.
                if (newProgress == 100) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = GONE
                } else {
                    if (findViewById<ProgressBar>(R.id.progressBar).visibility == GONE) findViewById<ProgressBar>(
                        R.id.progressBar
                    ).visibility = VISIBLE
                    findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                super.onShowCustomView(view, callback)
                showCustomView(view, callback)
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
                hideCustomView()
            }
        }
        // Loads the page first, so the start event records the already tagged url.
        loadCurrentUrl()
        url?.let { AnalyticsTracker.instance.trackWebviewStart(it) }

    }

    /**
     * Hook called with the order number and status when the page reports a payment result; empty
     * here.
     */
    open fun onOrderPaid(orderSn: String, payStatus: String) {

    }

    open fun onTitleReceived(title: String) {

    }

    /**
     * Switches between the native toolbar and the status placeholder; exactly one of them is
     * visible afterwards.
     */
    fun setTitleBarVisible(isShow: Boolean) {
        if (isShow) {
            findViewById<ToolBarTitle>(R.id.toolbarTitle).visibility = VISIBLE
            findViewById<FrameLayout>(R.id.status_view).visibility = GONE
        } else {
            findViewById<ToolBarTitle>(R.id.toolbarTitle).visibility = GONE
            findViewById<FrameLayout>(R.id.status_view).visibility = VISIBLE
        }
    }

    open fun onPageNavigated() {

    }

    /**
     * Subclasses return true to make shouldOverrideUrlLoading show the title bar only on sso
     * hosts.
     */
    open fun isLoginRequired(): Boolean {
        return false
    }


    /**
     * Only loads the extras; the flags initListeners and initData read come from here.
     */
    override fun initObjects() {
        loadExtras(getIntent())
    }

    fun showCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            // The rejected view is told it is hidden and the current one stays.
            callback?.onCustomViewHidden()
            return
        }
        customView = view
        view?.visibility = VISIBLE
        customViewCallback = callback
        customViewContainer?.addView(customView)
        customViewContainer?.visibility = VISIBLE
        // Brought to the front so the view covers the page, then landscape is requested.
        customViewContainer?.bringToFront()
        // Set screen orientation to landscape for fullscreen
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * Posts the login success event instead of starting any page here.
     */
    override fun navigateToActionPage() {
        EventHelper.instance.post(EventHelper.instance.createEventBundle(AppUrls.Instance.loginSuccessEvent))
    }

    override fun initListeners() {
        // showCustomView can add views only once this container is bound.
        customViewContainer = findViewById(R.id.ll_squa_auto_checked)
        // With showCloseIcon the toolbar gets a close icon and the back/forward card is shown;
        // loadCurrentUrl may hide the card again for auth hosts.
        if (showCloseIcon) {
            findViewById<ToolBarTitle>(R.id.toolbarTitle).setFinishResource(R.drawable.ic_common_close)
            findViewById<CardView>(R.id.view_pre_next).visibility = VISIBLE
            // Each button moves one history step when possible and then refreshes both buttons'
            // enabled state.
            findViewById<TextView>(R.id.tv_pre).setOnClickListener(object : OnClickListener {
                override fun onClick(view: View?) {
                    if (findViewById<DDWebView>(R.id.webView) != null && findViewById<DDWebView>(R.id.webView).canGoBack()) {
                        findViewById<DDWebView>(R.id.webView).goBack()
                    }
                    this@WebActivity.updateNavButtons()
                }
            })
            findViewById<TextView>(R.id.tv_next).setOnClickListener(object : OnClickListener {
                override fun onClick(view: View?) {
                    if (findViewById<DDWebView>(R.id.webView) != null && findViewById<DDWebView>(R.id.webView).canGoForward()) {
                        findViewById<DDWebView>(R.id.webView).goForward()
                    }
                    this@WebActivity.updateNavButtons()
                }
            })
        } else {
            findViewById<CardView>(R.id.view_pre_next).visibility = GONE
        }
    }

    /**
     * Screen analytics carry the current url, which after loadCurrentUrl includes from=app.
     */
    override fun getAnalyticsPage(): TrackParams {
        return TrackParams(screen = AnalyticsScreen.web, webUrl = url)
    }


    /**
     * Enables previous and next from the web view's current history.
     */
    fun updateNavButtons() {
        findViewById<TextView>(R.id.tv_pre).setEnabled(findViewById<DDWebView>(R.id.webView).canGoBack())
        findViewById<TextView>(R.id.tv_next).setEnabled(findViewById<DDWebView>(R.id.webView).canGoForward())
    }

    fun hideCustomView() {
        if (customView == null) {
            return
        }

        customView?.visibility = GONE
        customViewContainer?.removeView(customView)
        customView = null
        customViewContainer?.visibility = GONE
        // Callback failures are printed and ignored, so the orientation still returns to portrait.
        if (customViewCallback != null) {
            try {
                customViewCallback!!.onCustomViewHidden()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Set screen orientation to portrait
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When a result for request code 999 arrives, the page's App.onInAppBrowserClosed function
        // is called.
        if (requestCode == 999) {
            findViewById<DDWebView>(R.id.webView)?.loadUrl("javascript:App.onInAppBrowserClosed()")
        }
    }

    override fun onBackPressed() {
        // In landscape, back only calls hideCustomView; if no fullscreen view is shown that
        // returns at once and the activity stays.
        if (!portrait) {
            hideCustomView()
        } else {
            super.onBackPressed()
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape sets fullscreen flags and hides the status placeholder; portrait reverses
        // both. The portrait flag set here decides what onBackPressed does.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                // Landscape mode, set up for full screen
                window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                findViewById<FrameLayout>(R.id.status_view).visibility = GONE
                portrait = false
            }

            Configuration.ORIENTATION_PORTRAIT -> {
                // Portrait mode, set up for normal view
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                findViewById<FrameLayout>(R.id.status_view).visibility = VISIBLE
                portrait = true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches any login presenter, records the close with whether back ended the page, and
        // posts a login status check if an sso host was visited.
        if (loginHandler != null) {
            loginHandler!!.detachView()
        }
        url?.let { AnalyticsTracker.instance.trackWebviewClose(it, backKeyPressed) }

        if (ssoLogin) {
            EventHelper.instance.post(EventHelper.instance.createEventBundle(AppUrls.Instance.checkLoginStatusEvent))
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releases the web view once the window is detached.
        if (findViewById<DDWebView>(R.id.webView) != null) {
            findViewById<DDWebView>(R.id.webView).release()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back with web history steps back and consumes the key; with none, backKeyPressed is set
        // and the base class handles the key.
        if (findViewById<DDWebView>(R.id.webView) != null && KeyEvent.KEYCODE_BACK == keyCode) {
            if (findViewById<DDWebView>(R.id.webView) != null && findViewById<DDWebView>(R.id.webView).canGoBack()) {
                if (findViewById<DDWebView>(R.id.webView) != null) {
                    findViewById<DDWebView>(R.id.webView)?.goBack()
                }
                return true
            }
            backKeyPressed = true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // New extras replace the old ones and initData runs again, setting the clients again and
        // loading the new url.
        loadExtras(intent)
        initData(null)
    }

    override fun onPause() {
        // The web view is paused before the activity pauses, and resumed after the activity
        // resumes.
        if (findViewById<DDWebView>(R.id.webView) != null) {
            findViewById<DDWebView>(R.id.webView).onPause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (findViewById<DDWebView>(R.id.webView) != null) {
            findViewById<DDWebView>(R.id.webView).onResume()
        }
    }

    open fun loadCurrentUrl() {
        if (!TextUtils.isEmpty(url)) {
            // Tags the address: a path alone gains ?from=app, while one already holding ?c=1 gains
            // &from=app. The field is changed in place, so every call adds another tag.
            url += if (url?.contains("?") == true) "&from=app" else "?from=app"
            Logger.debug("=====$url")
            // If the page host contains any of the AccountStore hosts as a substring, the
            // back/forward card is hidden and the search stops.
            val authHost: Array<String> = AccountStore.getAuthUrls()
            Logger.debug("===== authHost = $authHost")
            val uri = Uri.parse(url)
            val currentHost = uri.host

            for (authHostItem in authHost) {
                Logger.debug("===== currentHost = $currentHost,   authHost item = $authHostItem")

                if (currentHost != null && currentHost.contains(authHostItem)) {
                    findViewById<CardView>(R.id.view_pre_next).visibility = GONE
                    break
                }
            }

            url?.let {
                findViewById<DDWebView>(R.id.webView).loadUrl(it)
            }
            // Refreshes the previous and next buttons after the load starts.
            updateNavButtons()
        }
    }


    /**
     * Runs the bridge script in the page and logs its result; onLoadResource calls it once per
     * page, and subclasses may replace it.
     */
    open fun injectBridgeScript() {
        findViewById<DDWebView>(R.id.webView).evaluateJavascript(bridgeScript) { Logger.json("onReceiveValue", it) }
    }

}

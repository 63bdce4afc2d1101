package com.selrazo.eceasy.ui.login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject

/**
 * WebView that carries the app's JS bridge: pages reach [LoginJsBridge] as `window.android`
 * (send(json), appRefreshToken(), saveTicket(), ...), and the app calls page functions with [callJs].
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
class DDWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    private var jsBridge: LoginJsBridge? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // Links open inside this view, not in an outside browser.
        webViewClient = WebViewClient()
    }

    /** Binds the page's bridge object to [handler]; a later call replaces the earlier bridge. */
    fun setJsBridgeHandler(activity: Activity, handler: JsBridgeHandler) {
        jsBridge = LoginJsBridge(activity, handler, this)
        addJavascriptInterface(jsBridge!!, BRIDGE_NAME)
    }

    /** Calls the page function [name] with [args] as JS strings (null stays null). */
    fun callJs(name: String, args: Array<out String?>) {
        val params = args.joinToString(",") { if (it == null) "null" else JSONObject.quote(it) }
        evaluateJavascript("$name($params)", null)
    }

    /** Shows an HTML fragment as a page titled [title]. */
    fun loadHtml(html: String?, title: String?) {
        val page = "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">" +
                "<title>${title ?: ""}</title><style>img{max-width:100%;height:auto}</style></head><body>${html ?: ""}</body></html>"
        loadDataWithBaseURL(null, page, "text/html", "utf-8", null)
    }

    /** Detaches the bridge and frees the view; it is not used afterwards. */
    fun release() {
        if (jsBridge != null) {
            removeJavascriptInterface(BRIDGE_NAME)
            jsBridge = null
        }
        stopLoading()
        removeAllViews()
        destroy()
    }

    companion object {
        const val BRIDGE_NAME = "android"
    }
}

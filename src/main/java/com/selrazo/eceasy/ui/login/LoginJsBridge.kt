/*
 * Lets page JavaScript talk to the app through methods marked @JavascriptInterface. The token
 * getters read AccountStore on each call and return JSON strings, while send parses a message from
 * the page and routes it on the UI thread to the JsBridgeHandler, either to dispatchAction or to
 * onLoadError. A successful "saveToken" message also makes the bridge call back into the page
 * through webView, so webView must be set for that reply to happen. The remaining methods hand off
 * to CustomTabsHelper or DeviceUtils.
 */
package com.selrazo.eceasy.ui.login

import android.app.Activity
import android.webkit.JavascriptInterface
import com.selrazo.eceasy.util.AccountStore
import com.library.base.utils.DeviceUtils
import com.library.base.utils.Logger
import org.json.JSONObject

/**
 * @param activity 绑定的 Activity
 * @param jsCallBack JS 回调处理器 [JsBridgeHandler]
 */
class LoginJsBridge(private val activity: Activity, val jsCallBack: JsBridgeHandler, var webView: DDWebView?) {

    @JavascriptInterface
    fun appRefreshToken(data: String): String {
        // Returns the stored access and refresh tokens as a JSON string of the form
        // {"accessToken":…,"refreshToken":…}.
        val jsonObject = JSONObject()
        val userInfoData = AccountStore.getUserInfo()
        jsonObject.put("accessToken", userInfoData.accessToken)
        jsonObject.put("refreshToken", userInfoData.refreshToken)
        return jsonObject.toString()
    }

    /**
     * 发送 JS 结果到原生层（JS → Native）。
     * @param jsonString 标准 JSON 字符串，包含 status、type、message、res 字段
     */
    @JavascriptInterface
    fun send(jsonString: String) {
        // WebView calls JavascriptInterface methods on its own background thread, so the work is
        // posted to the main thread before the handler runs or callJs touches the WebView.
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                try {
                    Logger.json("==h5 result==", jsonString)
                    val jsonObject = JSONObject(jsonString)
                    // optBoolean gives false when "status" is missing or not a boolean, so such a
                    // message takes the error branch. optString gives "" for a missing "type" or
                    // "message".
                    val status = jsonObject.optBoolean("status")
                    val type = jsonObject.optString("type")
                    val message = jsonObject.optString("message")
                    if (status) {
                        // If "res" is missing or is not an object, dispatchAction receives null.
                        jsCallBack.dispatchAction(type, jsonObject.optJSONObject("res"))

                        // This runs after dispatchAction, so whatever the handler does for
                        // "saveToken" happens before the page gets the current token through its
                        // saveTicket function.
                        if ("saveToken" == type) {
                            webView?.callJs("saveTicket", arrayOf(AccountStore.getToken()))
                        }
                    } else {
                        jsCallBack.onLoadError(type, message)
                    }
                } catch (e: Exception) {
                    // Malformed JSON ends up here, and neither handler method is called.
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * 获取 token 数据
     */
    @JavascriptInterface
    fun appRefreshToken(): String {
        val jsonObject = JSONObject()
        val userInfoData = AccountStore.getUserInfo()
        jsonObject.put("accessToken", userInfoData.accessToken)
        jsonObject.put("refreshToken", userInfoData.refreshToken)
        return jsonObject.toString()
    }

    /**
     * 保存 ticket
     */
    @JavascriptInterface
    fun saveTicket(): String {
        val jsonObject = JSONObject()
        // If the token is null, JSONObject.put removes the key and the result is "{}".
        jsonObject.put("token", AccountStore.getToken())
        return jsonObject.toString()
    }

    /**
     * 判断 Chrome 是否为默认浏览器
     *
     * @return true 表示 Chrome 是默认浏览器，否则 false
     */
    @JavascriptInterface
    fun isChromeDefaultBrowser(): Boolean {
        // Returns the helper's answer for the bound activity.
        return CustomTabsHelper.isChromeDefaultBrowser(activity)
    }

    /**
     * 判断 Chrome 是否已安装
     *
     * @return true 表示 Chrome 已安装，否则 false
     */
    @JavascriptInterface
    fun isChromeInstalled(): Boolean {
        return CustomTabsHelper.isChromeInstalled(activity)
    }

    /**
     * 判断指定包名的应用是否已安装
     *
     * @param name 应用包名
     * @return true 表示已安装，否则 false
     */
    @JavascriptInterface
    fun isPackageInstalled(name: String): Boolean {
        return DeviceUtils.isAppInstalled(name)
    }

    /**
     * 在应用内浏览器打开 URL
     *
     * @param url 目标链接
     */
    @JavascriptInterface
    fun openInAppBrowser(url: String) {
        // Opens the URL in a Custom Tab from the bound activity. Nothing is loaded into the
        // bridge's WebView.
        CustomTabsHelper.openInCustomTab(activity, url)
    }
}

/*
 * Routes action names sent from page scripts to overridable callbacks. Every callback does nothing
 * by default except onLoadError, which shows the message as a toast. dispatchAction is the single
 * entry point: it matches the action string, pulls typed fields out of the JSON payload and calls
 * the matching hook. An article favorite change is broadcast directly as an event instead of going
 * through a hook. Subclasses override only the hooks they need, and unknown or null actions fall
 * through silently.
 */
package com.selrazo.eceasy.ui.login

import com.library.base.app.EventHelper
import com.selrazo.eceasy.config.AppUrls
import com.library.base.utils.ToastUtils
import org.json.JSONException
import org.json.JSONObject

abstract class JsBridgeHandler {

    @Throws(JSONException::class)
    open fun dispatchAction(action: String?, data: JSONObject?) {
        // login, refresh and check_status pass data on even when it is null; the other actions
        // that read fields skip their hook when data is null, except articleStatusChange.
        when (action) {
            "login" -> onLogin(data)
            "articleStatusChange" -> {
                // With null data the event is still posted, carrying only its type and no ids;
                // optInt gives 0 for keys that are missing.
                EventHelper.createEventBundle(AppUrls.articleDetailCollectionChangeEvent).also {
                    if (data != null) {
                        it.putInt("articleId", data.optInt("articleId"))
                    }
                    if (data != null) {
                        it.putInt("favorsId", data.optInt("favorsId"))
                    }
                    if (data != null) {
                        it.putInt("type", data.optInt("type"))
                    }
                    EventHelper.post(it)
                }
            }
            "refresh" -> onRefresh(data)
            "logout" -> onLogout()
            "showLoading" -> data?.let { onShowLoading(it.optBoolean("isShow")) }
            "titleBar" -> data?.let { onTitleBarChanged(it.optBoolean("showTitle")) }
            "setTitle" -> data?.let { data.optString("title")?.let { it1 -> onSetTitle(it1) } }
            "check_status" -> onCheckStatus(data)
            "backToList" -> onBackToList()
            "backHome" -> onBackHome()
            "exit01mall" -> onExitToFirstPage()
            "payResult" -> data?.let {
                // A missing orderId or status becomes an empty string, so onPayResult always
                // receives non-null values.
                val orderSn = it.optString("orderId", "")
                val payStatus = it.optString("status", "")
                onPayResult(orderSn, payStatus)
            }
            "pageBack" -> onPageBack()
            "share" -> data?.let {
                it.optString("url")?.let { url ->
                    onShare(url, it.optString("title"), it.optString("id"))
                }
            }
            "articleTitle" -> data?.let { it.optString("content")?.let { onArticleTitle(it) } }
        }
    }

    open fun onPageBack() {

    }

    open fun onArticleTitle(title: String) {

    }

    open fun onShare(url: String?, content: String?, urlId: String?) {

    }

    open fun onExitToFirstPage() {

    }

    open fun onPayResult(orderSn: String, payStatus: String) {

    }

    @Throws(JSONException::class)
    open fun onLogin(data: JSONObject?) {

    }

    open fun onLogout() {

    }

    open fun onSetTitle(titleStr: String) {

    }

    open fun onTitleBarChanged(show: Boolean) {

    }

    open fun onLoadError(funcName: String?, msg: String?) {
        ToastUtils.showToastMessage(msg)
    }

    open fun onShowLoading(show: Boolean) {

    }

    @Throws(JSONException::class)
    open fun onRefresh(data: JSONObject?) {

    }

    @Throws(JSONException::class)
    open fun onCheckStatus(data: JSONObject?) {

    }

    open fun onBackToList() {

    }

    open fun onBackHome() {

    }

}

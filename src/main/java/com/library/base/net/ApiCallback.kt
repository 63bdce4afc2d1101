/*
 * Base callback for one network request: subclasses supply onPrepare, onSuccess, showError and
 * onFinish. handleError turns any failure into a message, then ends the request. Both onCustom
 * hooks return false unless overridden.
 */
package com.library.base.net

import com.library.base.R
import com.library.base.app.AppGlobals
import java.net.ConnectException
import java.net.SocketTimeoutException
import retrofit2.adapter.rxjava3.HttpException

abstract class ApiCallback<T> {

    /**
     * 准备数据参数
     */
    abstract fun onPrepare()

    /**
     * 处理数据是否更新其他界面
     * return ture 当前机制已处理，实现网络请求处不再处理
     */
    open fun onCustomEvent(key : String?,code : Int,event : Any?) : Boolean = false

    /**
     * 请求成功的返回处理
     */
    abstract fun onSuccess(data : T?)

    /**
     * 失败之后的处理
     */
    abstract fun showError(errorMsg : String?)

    /**
     * 请求结束处理
     */
    abstract fun onFinish()

    /**
     * return ture 当前机制已处理，实现网络请求处不再处理
     */
    open fun onCustomFlag(key : String?,flag : Int) : Boolean = false

    /**
     * 网络请求或者解析网络对象出现异常
     */
    fun handleError(t: Throwable?) {
        // HTTP, timeout and connection failures show the shared net_error text. Any other
        // throwable shows its own message, which may be null. A null throwable shows
        // api_service_error. showError always runs before onFinish.
        var errorMsg: String?
        if (t != null) {
            t.printStackTrace()
            errorMsg = t.message
            errorMsg = if (t is HttpException || t is SocketTimeoutException || t is ConnectException) {
                AppGlobals.context.getString(R.string.net_error)
            } else {
                errorMsg
            }
        }else{
            errorMsg = AppGlobals.context.getString(R.string.api_service_error)
        }

        showError(errorMsg)
        onFinish()
    }

    open fun onStart() {}
}

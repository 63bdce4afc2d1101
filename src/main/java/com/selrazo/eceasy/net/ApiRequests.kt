package com.selrazo.eceasy.net

import com.alibaba.fastjson.JSON
import com.library.base.app.EventHelper
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback
import com.selrazo.eceasy.config.AppUrls
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.ResponseBody
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * The Rx side of the API: a request's body is parsed as the WrapModel envelope off the main thread,
 * and the ApiCallback hears on the main thread: onPrepare (at once), then
 * onSuccess(envelope) for code 0, or for another code onCustomEvent(msg, code, data) and, when that
 * leaves it, showError(msg); then onCustomFlag(msg, g_code) for a g_code, and onFinish. A failed call
 * or a body that is not an envelope goes to onStart (the pages' failure hook) and handleError (showError + onFinish).
 */
object ApiRequests {

    /** Code of an expired or missing login: the session is refreshed (and the login page opened if that fails). */
    const val CODE_LOGIN_REQUIRED = 100401

    fun <T> subscribe(observable: Observable<ResponseBody>?, callback: ApiCallback<T>?): Disposable {
        callback?.onPrepare()
        if (observable == null) {
            callback?.onStart()
            callback?.handleError(null)
            return Disposable.disposed()
        }
        val type = envelopeType(callback)
        return observable.subscribeOn(Schedulers.io())
            .map { body -> JSON.parseObject<WrapModel<Any?>>(body.string(), type) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ wrap -> dispatch(wrap, callback) }, { t -> callback?.onStart(); callback?.handleError(t) })
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> dispatch(wrap: WrapModel<Any?>, callback: ApiCallback<T>?) {
        if (wrap.code == 0) {
            callback?.onSuccess(wrap as T)
        } else {
            handleSpecialCode(wrap.code)
            if (callback?.onCustomEvent(wrap.msg, wrap.code, wrap.data) == false) callback.showError(wrap.msg)
        }
        if (wrap.g_code != 0 && callback?.onCustomFlag(wrap.msg, wrap.g_code) != true) handleSpecialCode(wrap.g_code)
        callback?.onFinish()
    }

    /** The T of ApiCallback<T> as the subclass fixes it (WrapModel<X>); a raw WrapModel when it can't be read. */
    private fun envelopeType(callback: ApiCallback<*>?): Type {
        var cls: Class<*>? = callback?.javaClass
        var sub: Class<*>? = null
        while (cls != null && cls.superclass != ApiCallback::class.java) { sub = cls; cls = cls.superclass }
        val arg = (cls?.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.get(0)
        // A generic helper (Callback<T> : ApiCallback<WrapModel<T>>): T as the helper's subclass fixes it.
        val fixed = (sub?.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.get(0)
        if (arg is ParameterizedType && arg.actualTypeArguments[0] is java.lang.reflect.TypeVariable<*> && fixed != null)
            return com.alibaba.fastjson.util.ParameterizedTypeImpl(arrayOf(fixed), null, WrapModel::class.java)
        // A generic helper (Callback<T> : ApiCallback<T>): the whole envelope type as its subclass fixes it.
        if (arg is java.lang.reflect.TypeVariable<*> && fixed is ParameterizedType && fixed.rawType == WrapModel::class.java) return fixed
        return if (arg is ParameterizedType && arg.rawType == WrapModel::class.java) arg else WrapModel::class.java
    }

    /**
     * Codes that concern the whole app rather than one request (business code or g_code):
     * a login that is required (or expired) posts tokenRefreshEvent, on which MainActivity refreshes
     * the session and, if that fails, opens the login page.
     */
    fun handleSpecialCode(code: Int) {
        when (code) {
            CODE_LOGIN_REQUIRED -> EventHelper.post(EventHelper.createEventBundle(AppUrls.tokenRefreshEvent))
        }
    }
}

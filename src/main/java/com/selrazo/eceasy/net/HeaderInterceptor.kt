package com.selrazo.eceasy.net

import com.library.base.app.AppGlobals
import com.selrazo.eceasy.util.AccountStore
import okhttp3.Interceptor
import okhttp3.Response
import java.util.Locale

/**
 * Adds the app's headers to every API request: the stored login token (header "token", left out
 * while logged out), the platform, the app version (the server offers upgrades by it) and the
 * language.
 */
class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
            .header("platform", "android")
            .header("Accept-Language", Locale.getDefault().toLanguageTag())
        appVersion()?.let { builder.header("version", it) }
        val token = AccountStore.getToken()
        if (!token.isNullOrEmpty()) builder.header("token", token)
        return chain.proceed(builder.build())
    }

    private fun appVersion(): String? = try {
        val context = AppGlobals.context
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    } catch (e: Exception) {
        null
    }
}

/*
 * Gates screens on login and turns a login response into a stored UserInfoBean. The login state is
 * only whether AccountStore holds a non-empty token. parseUserInfo writes that token and the user
 * info, then tags OneSignal with the phone number.
 */
package com.selrazo.eceasy.config

import android.content.Context
import android.os.Bundle
import com.selrazo.eceasy.model.UserInfoBean
import com.selrazo.eceasy.onesignal.OneSignalHelper
import com.selrazo.eceasy.ui.login.LoginActionGoPage
import com.selrazo.eceasy.ui.login.LoginActivity
import com.selrazo.eceasy.util.AccountStore
import org.json.JSONException
import org.json.JSONObject

/**
 * 登录辅助类
 */
object LoginHelper {
    /**
     * Returns the object itself.
     */
    val instance get() = this

    /**
     * 检查登录状态，未登录跳转登录页
     */
    fun requireLogin(context: Context, bundle: Bundle? = null, goPage: LoginActionGoPage? = null): Boolean {
        // A false result means the login screen has already been started and the caller should not
        // carry on.
        return if (isLoggedIn()) {
            true
        } else {
            goToLogin(context, bundle, goPage)
            false
        }
    }

    /**
     * 跳转登录页
     */
    fun goToLogin(context: Context, bundle: Bundle? = null, goPage: LoginActionGoPage? = null) {
        LoginActivity.start(context, bundle, goPage)
    }

    /**
     * 是否已登录
     */
    fun isLoggedIn(): Boolean = AccountStore.getToken().isNotEmpty()

    /**
     * 解析登录返回数据，映射到 UserInfoBean 并存储
     */
    @Throws(JSONException::class)
    fun parseUserInfo(data: JSONObject): UserInfoBean {
        val userInfo = UserInfoBean().apply {
            // optString gives an empty string for a missing key, so absent tokens become empty
            // strings.
            token = data.optString("token")
            refreshToken = data.optString("refreshToken")
            accessToken = data.optString("accessToken")
        }

        val userInfoJson = data.optJSONObject("userInfo")
        if (userInfoJson != null) {
            userInfo.apply {
                accountId = userInfoJson.optString("accountId")
                val avatar = userInfoJson.optString("avatar")
                if (!avatar.isNullOrEmpty()) {
                    userAvatar = if (avatar.startsWith("http")) avatar else "http:$avatar"
                }
                userEmail = userInfoJson.optString("email")
                userName = userInfoJson.optString("firstName")
                // lastName and firstName are joined with no separator.
                nickName = userInfoJson.optString("lastName") + userInfoJson.optString("firstName")
                userSex = userInfoJson.optInt("gender")
            }

            // 提取手机号
            val logins = userInfoJson.optJSONArray("logins")
            if (logins != null && logins.length() > 0) {
                for (i in 0 until logins.length()) {
                    // Each entry is turned into text and parsed again, so an entry that is not a
                    // JSON object throws a JSONException out of this method.
                    val login = logins.get(i)?.toString()?.let { JSONObject(it) }
                    // If several phone logins exist, the last one wins.
                    if (login != null && login.optString("method") == "phone") {
                        userInfo.apply {
                            userPhone = login.optString("nationalNumber")
                            phoneAreaCode = login.optString("countryCode")
                        }
                    }
                }
            }
        }

        // 存储 token + userInfo
        AccountStore.setToken(userInfo.token)
        AccountStore.saveUserInfo(userInfo)

        // 发送 OneSignal tag
        val phone = userInfo.userPhone ?: ""
        // The tag is sent even without a phone, as an empty string.
        OneSignalHelper.sendTag(phone)

        return userInfo
    }
}

/*
 * Keeps the session token, the signed-in user's profile and merchant settings in three separate
 * private SharedPreferences files, each reached through getAppContext. The profile is stored as
 * fastjson text and parsed lazily into the static cachedUserInfo. saveUserInfo drops that cache,
 * so the next getUserInfo parses again whatever was written. The auth URL list is held in a static
 * array backed by a comma-separated merchant preference, and logout clears both the token and the
 * profile.
 */
package com.selrazo.eceasy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.selrazo.eceasy.analytics.AnalyticsTracker;
import com.selrazo.eceasy.model.UserInfoBean;
import com.selrazo.eceasy.model.UserModel;
import com.selrazo.eceasy.model.UserWrapModel;
import com.selrazo.eceasy.onesignal.OneSignalHelper;
import com.library.base.app.AppGlobals;

public class AccountStore {
    /**
     * Split form of the sp_key_auth_url preference; it stays null until getAuthUrls or setAuthUrls
     * fills it.
     */
    static String[] authUrls;
    /**
     * Lazily parsed copy of the stored profile; null means the next getUserInfo reloads it from
     * preferences.
     */
    private static UserInfoBean cachedUserInfo;


    public static void logout() {
        // Reads the account id before clearUserInfo nulls the cache; if the profile was never
        // loaded, this passes null.
        AnalyticsTracker.instance.trackLogout(cachedUserInfo != null ? cachedUserInfo.getAccountId() : null);
        Context context = getAppContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("selrazo_token_new", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writes an empty string instead of removing the key, so after logout getToken returns ""
        // just as when no token was ever set.
        editor.putString("token_key_new", "");
        editor.apply();
        clearUserInfo();
        OneSignalHelper.instance.setLogTag();
    }

    public static void clearUserInfo() {
        cachedUserInfo = null;
        Context context = getAppContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("selrazo_userinfo_new", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userinfo_key_new", "");
        editor.apply();
    }

    /**
     * Rebuilds the list from the stored value when it is missing or empty; for example, "a,b"
     * gives ["a", "b"]. If the stored value is empty and nothing is cached, this returns null.
     */
    public static String[] getAuthUrls() {
        if (authUrls == null || authUrls.length == 0) {
            // The default applies only when the key is absent; a stored empty string leaves
            // authUrls unchanged.
            String urls = getMerchantStringOrDefault("sp_key_auth_url", "market.example");
            if (urls.length() > 0) {
                authUrls = urls.split(",");
            }
        }
        return authUrls;
    }

    public static boolean getMerchantBoolean(String key) {
        Context context = getAppContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("selrazo_merchant_sp", 0);
        return sharedPreferences.getBoolean(key, false);
    }

    public static boolean getMerchantBooleanOrDefault(String key, boolean def) {
        Context context = getAppContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("selrazo_merchant_sp", 0);
        return sharedPreferences.getBoolean(key, def);
    }

    /**
     * @return 全局Context上下文
     */
    public static Context getAppContext() {
        return AppGlobals.getContext();
    }

    public static String getMerchantString(String key) {
        Context context = getAppContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("selrazo_merchant_sp", 0);
        return sharedPreferences.getString(key, "");
    }

    public static String getMerchantStringOrDefault(String key, String def) {
        Context context = getAppContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("selrazo_merchant_sp", 0);
        return sharedPreferences.getString(key, def);
    }

    public static String getToken() {
        Context context = getAppContext();
        SharedPreferences sp = context.getSharedPreferences("selrazo_token_new", 0);
        return sp.getString("token_key_new", "");
    }

    /**
     * Never returns null: an empty stored value, a null parse result or a parse exception each
     * give a fresh empty UserInfoBean, which is cached but not written back.
     */
    public static UserInfoBean getUserInfo() {
        if (cachedUserInfo == null) {
            Context context = getAppContext();
            String userInfoJson = context
                    .getSharedPreferences("selrazo_userinfo_new", 0).getString("userinfo_key_new", "");
            try {
                if (userInfoJson == null || userInfoJson.length() == 0) {
                    cachedUserInfo = new UserInfoBean();
                } else {
                    cachedUserInfo = JSON.parseObject(userInfoJson, UserInfoBean.class);
                    if (cachedUserInfo == null) {
                        cachedUserInfo = new UserInfoBean();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                cachedUserInfo = new UserInfoBean();
            }
        }
        return cachedUserInfo;
    }

    public static void setAuthUrls(String url) {
        // Null or empty input is ignored, so both the cached array and the stored value stay as
        // they were.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        authUrls = url.split(",");
        putMerchantString("sp_key_auth_url", url);
    }

    public static void putMerchantBoolean(String key, boolean value) {
        Context context = getAppContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("selrazo_merchant_sp", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putMerchantString(String key, String value) {
        Context context = getAppContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("selrazo_merchant_sp", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void setToken(String token) {
        Context context = getAppContext();
        SharedPreferences sp = context.getSharedPreferences("selrazo_token_new", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("token_key_new", token);
        editor.apply();
    }

    /**
     * Clears the cache instead of storing userInfo in it, so the next getUserInfo parses a new
     * object from the written JSON. apply updates the in-memory preferences at once, so that read
     * sees the new value.
     */
    public static void saveUserInfo(UserInfoBean userInfo) {
        if (userInfo == null) {
            return;
        }
        cachedUserInfo = null;
        // If serialization throws, an empty string is stored, and getUserInfo later reads it as an
        // empty profile.
        String info = "";
        try {
            info = JSON.toJSONString(userInfo);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        Context context = getAppContext();
        SharedPreferences sp = context.getSharedPreferences("selrazo_userinfo_new", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("userinfo_key_new", info);
        editor.apply();
    }

    /**
     * Changes the current profile and saves it; because saving clears the cache, the returned
     * object is no longer the instance that later getUserInfo calls return.
     */
    public static UserInfoBean updateUserInfo(UserWrapModel model) {
        UserInfoBean userInfo = getUserInfo();
        // Terms status is always copied. promote_auth needs a non-null user, and the other profile
        // fields are copied only when that user has a non-empty phone; otherwise the old values
        // stay.
        userInfo.setTerms_status(model.getTerms_status());
        UserModel user = model.getUser();
        if (user != null) {
            userInfo.setPromote_auth(user.getPromote_auth());
            if (!TextUtils.isEmpty(user.getPhone())) {

                userInfo.setUserAvatar(user.getAvatar());
                userInfo.setPhoneAreaCode(user.getPhone_code());
                userInfo.setUserPhone(user.getPhone());
                userInfo.setAccountId("" + user.getHk01_user_id());
                userInfo.setId(user.getId());
                userInfo.setUserSex(user.getSex());
                userInfo.setUserEmail(user.getEmail());
                userInfo.setNickName(user.getNick_name());
                userInfo.setUserName(user.getUser_name());
            }
        }
        saveUserInfo(userInfo);
        return userInfo;
    }

}

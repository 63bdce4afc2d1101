/*
 * Reads device identity and installed-app facts through the application context from AppGlobals.
 * getAndroidId prefers the system ANDROID_ID and otherwise falls back to getDeviceUuid. That
 * method generates a random UUID once and keeps it in SharedPreferences, so later calls return the
 * same value.
 */
package com.library.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.library.base.app.AppGlobals;

import java.util.List;
import java.util.UUID;

public class DeviceUtils {

    public static Context getContext() {
        return AppGlobals.getContext();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getAndroidId() {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty ID, or one equal to the single hard-coded value, is replaced by the stored
        // UUID.
        if (TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)) {
            androidId = getDeviceUuid();
        }
        return androidId;
    }

    public static String getPackageName2() {
        return getContext().getPackageName();
    }

    public static String getDeviceUuid() {
        // Mode 0 is Context.MODE_PRIVATE; the UUID is kept under DEVICE_UUID in the package_utils
        // file.
        SharedPreferences setting = getContext().getSharedPreferences("package_utils", 0);
        String uuid = setting.getString("DEVICE_UUID", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = setting.edit();
            editor.putString("DEVICE_UUID", uuid);
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // value, so an immediate second call returns the same UUID.
            editor.apply();
        }
        return uuid;
    }

    /**
     * 获取机型名称
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isAppInstalled(String pkg) {
        PackageManager pm = getContext().getPackageManager();
        // Scans every installed package one by one; flags 0 requests no extra package details.
        List<PackageInfo> packageInfo = pm.getInstalledPackages(0);
        if (packageInfo != null) {
            for (int i = 0; i < packageInfo.size(); i++) {
                String pkgName = packageInfo.get(i).packageName;
                // This is an exact match, so "com.a" does not match "com.ab".
                if (pkgName.equals(pkg)) {
                    return true;
                }
            }
        }
        return false;
    }
}

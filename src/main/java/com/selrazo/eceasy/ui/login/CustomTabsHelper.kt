/*
 * Opens a URL in a Custom Tab pinned to the Chrome package, and checks whether Chrome is installed
 * or is the first match for browsable http links. The three functions share no state, so callers
 * choose which checks to run before opening.
 */
package com.selrazo.eceasy.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

object CustomTabsHelper {

    fun openInCustomTab(activity: Activity, url: String) {

        val builder = CustomTabsIntent.Builder()
        val customTabsIntent = builder.build()
        customTabsIntent.intent.data = Uri.parse(url)
        customTabsIntent.intent.setPackage("com.android.chrome")
        // Because setPackage limits the intent to Chrome, starting it without Chrome installed
        // throws ActivityNotFoundException. The caller's onActivityResult sees request code 999.
        activity.startActivityForResult(customTabsIntent.intent, 999)

    }

    fun isChromeInstalled(context: Context): Boolean {
        val packages = context.packageManager.getInstalledPackages(0)
        for (packageInfo in packages) {
            if (packageInfo.packageName == "com.android.chrome") {
                return true
            }
        }
        return false
    }

    fun isChromeDefaultBrowser(context: Context): Boolean {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.setDataAndType(Uri.parse("http://"), null)
        val resolveInfoList = context.packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)
        if (resolveInfoList.isEmpty()) {
            return false
        }
        // Only the first entry of the resolved list is compared with the Chrome package; an empty
        // list has already returned false.
        return resolveInfoList[0].activityInfo.packageName == "com.android.chrome"
    }

}

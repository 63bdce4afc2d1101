/*
 * Click handler that records an app-update event with the stored channel and true as its last
 * argument. It then opens the app store, passing the not-available title resolved from the clicked
 * view's context.
 */
package com.selrazo.eceasy.dialog

import android.app.Activity
import android.view.View
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.library.base.utils.Navigator

internal class TrackedYesClickListener(private val channel: String?,
    private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View) {
        AnalyticsTracker.instance.trackAppUpdate(2, "0.9.0", channel, true)
        Navigator.instance.openAppStore(activity, null, v.context?.getString(R.string.title_not_available))
    }
}

/*
 * Click handler that only records an app-update analytics event, passing the stored content and
 * null as the last argument.
 */
package com.selrazo.eceasy.dialog

import android.view.View
import com.selrazo.eceasy.analytics.AnalyticsTracker

internal class AnalyticsClickListener(private val copyContent: String?) : View.OnClickListener {
    override fun onClick(v: View?) {
        AnalyticsTracker.instance.trackAppUpdate(3, "0.9.0", copyContent, null)
    }
}

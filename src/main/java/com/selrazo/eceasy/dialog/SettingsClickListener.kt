/*
 * Click handler that, like RestartClickListener, calls Process.instance.restart with the activity
 * given at construction.
 */
package com.selrazo.eceasy.dialog

import android.app.Activity
import android.view.View
import com.library.base.utils.Process

internal class SettingsClickListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        Process.instance.restart(activity)
    }
}

/*
 * Click handler that opens the app store for the stored activity through Navigator, passing null
 * for both other arguments.
 */
package com.selrazo.eceasy.dialog

import android.app.Activity
import android.view.View
import com.library.base.utils.Navigator

internal class LoginPromptClickListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        Navigator.instance.openAppStore(activity, null, null)
    }
}

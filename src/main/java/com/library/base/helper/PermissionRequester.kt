/*
 * Requests one group of runtime permissions through EasyPermissions and reports the outcome
 * through two optional callbacks. requestPermissions maps the PermissionType to Android permission
 * names. It then either calls grantedCallback at once or starts a request whose code is the type's
 * num. The host must forward its onRequestPermissionsResult here, where EasyPermissions routes the
 * result to onPermissionsGranted or onPermissionsDenied. A permanent denial with a settingsMessage
 * shows a MessageDialog that can open the app's system settings page.
 */
package com.library.base.helper

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.library.base.R
import com.library.base.dialog.MessageDialog
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

/**
 * 权限请求器
 */
class PermissionRequester(val activity: FragmentActivity,
                          private val permissionType: PermissionType, // 需求权限类型
                          private val rationale: String? = null, // 权限请求的解释
                          private val settingsMessage: String? = null, // 引导用户开启权限的提示,不传则不引导
                          private val grantedCallback: (() -> Unit)? = null, // 权限已允许的回掉
                          val deniedCallback: (() -> Unit)? = null // 权限被拒绝的回掉
) : EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    private val requestCode = permissionType.num
    /**
     * Set by a grant and cleared by each requestPermissions call; while it is set, the next
     * onPermissionsDenied returns without calling any callback.
     */
    private var fromSettings = false

    private fun showSettingsDialog(activity: Activity, message: String, cancelListener: View.OnClickListener, confirmListener: View.OnClickListener): Dialog {
        val dialog = MessageDialog(activity)
        dialog.setupPermissionView()
        dialog.setContentText(message)
        dialog.setConfirmText(activity.getString(R.string.confirm))
        dialog.setCancelListener(cancelListener)
        dialog.setConfirmListener(confirmListener)
        return dialog
    }

    /**
     * Returns null for a null type, for OPEN_NOTIFICATION, which falls to the else branch, and for
     * INSTALL_PACKAGES below API 23; requestPermissions then calls neither callback.
     */
    private fun getPermissionsFor(type: PermissionType?): Array<String>? {
        var permissions: Array<String>? = null
        when (type ?: return null) {
            PermissionType.CAMERA -> permissions = arrayOf(Manifest.permission.CAMERA)
            PermissionType.STORAGE -> permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            PermissionType.PHONE -> permissions = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.USE_SIP)
            PermissionType.LOCATION -> permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            PermissionType.CALENDAR -> permissions = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
            PermissionType.CONTACTS -> permissions = arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS)
            PermissionType.MICROPHONE -> permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
            PermissionType.SENSORS -> permissions = arrayOf(Manifest.permission.BODY_SENSORS)
            PermissionType.SMS -> permissions = arrayOf(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_WAP_PUSH, Manifest.permission.RECEIVE_MMS)
            PermissionType.INSTALL_PACKAGES -> if (Build.VERSION.SDK_INT >= 23) permissions = arrayOf(Manifest.permission.REQUEST_INSTALL_PACKAGES)
            PermissionType.MEDIA_RECORD -> permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
            else -> {
            }
        }

        return permissions
    }

    /**
     * Opens this app's details page in system settings; the activity receives the same requestCode
     * in its activity result.
     */
    private fun startSettingsActivity(activity: Activity, requestCode: Int) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri
        activity.startActivityForResult(intent, requestCode)
    }


    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // EasyPermissions reports the granted and denied subsets separately, granted first, so on
        // a partial grant grantedCallback runs and the denial that follows is skipped through
        // fromSettings.
        fromSettings = true
        grantedCallback?.invoke()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (fromSettings) {
            fromSettings = false
            return
        }

        // somePermissionPermanentlyDenied is true once the user has chosen not to be asked again;
        // without a settingsMessage, the denial goes straight to deniedCallback.
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms) && settingsMessage != null) {
            // The cancel button and a dialog cancel both report a denial, while confirm opens
            // settings without calling either callback.
            showSettingsDialog(activity, settingsMessage, View.OnClickListener { deniedCallback?.invoke() }, View.OnClickListener { startSettingsActivity(activity, requestCode) })
                    .apply { setOnCancelListener { deniedCallback?.invoke() } }
                    .show()
        } else {
            deniedCallback?.invoke()
        }
    }

    override fun onRationaleAccepted(requestCode: Int) {
        // The system prompt follows; its result arrives through onRequestPermissionsResult.
    }

    override fun onRationaleDenied(requestCode: Int) {
        // Declining the rationale dialog ends the request as a denial.
        deniedCallback?.invoke()
    }

    fun requestPermissions() {
        fromSettings = false
        val permissions = getPermissionsFor(permissionType)
        permissions?.let {
            // Holding every permission already skips the system prompt and reports a grant at
            // once.
            if (EasyPermissions.hasPermissions(activity, *it)) {
                grantedCallback?.invoke()
            } else {
                // EasyPermissions shows the rationale first when the system says one is due, then
                // asks, and the answer comes back through onRequestPermissionsResult.
                val builder = PermissionRequest.Builder(activity, requestCode, *it)
                builder.setRationale(rationale)
                EasyPermissions.requestPermissions(builder.build())
            }
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Passes the result to EasyPermissions with this object as the callback target; the grant
        // and deny callbacks run only through this call.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


}

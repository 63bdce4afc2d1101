/*
 * Static navigation helpers: app activities through IntentStarter with slide animations, plus the
 * store page, the dialer and a mail chooser. Activities are addressed under the base package name.
 * That is the app's package with a trailing stg or dev segment removed. When isFinish is set and
 * the context is an Activity, the caller is finished after the start.
 */
package com.library.base.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import com.library.base.R
import com.library.base.app.ActivityFilter

object Navigator {

  @JvmField val instance = this

  private val packageName = DeviceUtils.getPackageName2()

  /**
   * A null googleApkName falls back to com.android.vending, the Play Store package.
   */
  fun openAppStore(activity: Activity, googleApkName: String? = null, message: String? = null) {
    var googleApkName = googleApkName
    if (googleApkName == null) googleApkName = "com.android.vending"

    openMarket(activity, getBasePackageName(), googleApkName, message)
  }

  /**
   * The market URI is tried first, limited to marketId when that is non-empty. If nothing handles
   * it, the https store page is tried with the same package limit. When neither resolves, a
   * non-empty message is shown as a toast.
   */
  fun openMarket(activity: Activity, applicationId: String, marketId: String,
                 message: String?) {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.setData(Uri.parse("market://details?id=$applicationId"))
    if (!TextUtils.isEmpty(marketId)) {
      intent.setPackage(marketId)
    }

    if (intent.resolveActivity(activity.packageManager) != null) {
      activity.startActivity(intent)
    } else {
      intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=$applicationId"))
      if (intent.resolveActivity(activity.packageManager) != null) {
        activity.startActivity(intent)
      } else if (message != null && message.length > 0) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
      }
    }
  }

  fun startActivityWithAnimation(context: Context, target: Class<*>?,
                                 actionName: String? = null, bundle: Bundle? = null, isFinish: Boolean = false,
                                 requestCode: Int = -1, source: Class<*>? = null) {
    // Without a source no launch flags are set; the target class wins over actionName inside
    // IntentStarter regardless of setter order.
    if (source == null) {
      IntentStarter.create()
          .setPackageName(getBasePackageName())
          .setClassName(actionName)
          .setTargetClass(target)
          .setAnimations(R.anim.right_enter, R.anim.left_exit)
          .setExtras(bundle).start(context, requestCode)
      if (isFinish && context is Activity) {
        context.finish()
      }
    } else {
      // With source, that activity is started first, then the target with CLEAR_TOP, and NEW_TASK
      // unless an Activity starts it for a result.
      startActivityUnlessBlocked(
          context, source)
      // NEW_TASK is left out for result requests because Android does not deliver a result to a
      // caller that launches with that flag.
      IntentStarter.create()
          .setPackageName(getBasePackageName())
          .setTargetClass(target)
          .setClassName(actionName)
          .setAnimations(R.anim.right_enter, R.anim.left_exit)
          .setFlags(
              if (requestCode != -1 && context is Activity) Intent.FLAG_ACTIVITY_CLEAR_TOP
              else Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
          .setExtras(bundle).start(context, requestCode)
      if (isFinish && context is Activity) {
        context.finish()
      }
    }
  }


  /**
   * 调用包名+类名
   * @param target          目标类       可以为null
   * @param actionName      类名         可以为null
   * @param bundle          intent参数   可以为null
   * @param isFinish        是否finish
   * @param requestCode     result请求code，不为-1时启用result机制
   * @param source          不为null时先启动该Activity
   */
  fun startActivityClearTop(context: Context, target: Class<*>?,
                            actionName: String? = null, bundle: Bundle? = null, isFinish: Boolean = false,
                            requestCode: Int = -1, source: Class<*>? = null) {

    // Unlike startActivityWithAnimation, the CLEAR_TOP flags below apply even when source is null.
    source?.let {
      startActivityUnlessBlocked(context, source)
    }
    IntentStarter.create()
        .setPackageName(getBasePackageName())
        .setTargetClass(target)
        .setClassName(actionName)
        .setAnimations(R.anim.right_enter, R.anim.left_exit)
        .setFlags(
            if (requestCode != -1 && context is Activity) Intent.FLAG_ACTIVITY_CLEAR_TOP
            else Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        .setExtras(bundle).start(context, requestCode)
    if (isFinish && context is Activity) {
      context.finish()
    }
  }

  fun getBasePackageName(): String {
    var basePackageName = packageName
    // Only the last dotted segment is dropped: com.demo.app.dev becomes com.demo.app, and a name
    // without either suffix is returned unchanged.
    if (basePackageName.endsWith("stg") || basePackageName.endsWith("dev")) {
      val index = basePackageName.lastIndexOf(".")
      basePackageName = basePackageName.substring(0, index)
    }
    return basePackageName
  }

  fun dial(context: Context, number: String?) {
    if (number != null && number.length != 0) {
      try {
        // ACTION_DIAL only opens the dialer with the number filled in. Null or empty numbers are
        // ignored, and launch failures are printed.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
      } catch (e: Exception) {
        e.printStackTrace()
      }

    }
  }

  fun sendEmail(context: Context, mailTo: String?) {
    if (mailTo != null && mailTo.length != 0) {
      try {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$mailTo"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Resolution is checked on the mailto intent, not on the chooser, so nothing opens when no
        // app handles mailto. NEW_TASK is set on both because the context may not be an Activity.
        val data = Intent.createChooser(intent, "")
        data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) != null) {
          context.startActivity(data)
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }

    }
  }

  fun startActivityUnlessBlocked(context: Context, `object`: Class<*>?) {
    // Nothing starts for a null class or when ActivityFilter reports hasActivity for it. Otherwise
    // the class is started with NEW_TASK and CLEAR_TOP, without a resolution check.
    if (`object` != null && !ActivityFilter.getInstance().hasActivity(`object`)) {
      val intent = Intent()
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
      intent.setClass(context, `object`)
      context.startActivity(intent)
    }
  }
}

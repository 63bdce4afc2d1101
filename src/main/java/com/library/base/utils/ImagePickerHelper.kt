/*
 * Launches the Matisse picker and reads back what was chosen. openPicker opens the picker only
 * when camera, read storage and write storage permissions are all granted. Otherwise it just logs
 * and never asks for them. obtainResult must be fed the activity's result callback. It recognizes
 * only the 20001 request code that openPicker sends, so the two values must stay equal.
 */
package com.library.base.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import androidx.core.content.ContextCompat
import com.library.base.R
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

/**
 * 调用matisse进行图片获取
 */
object ImagePickerHelper {

  @JvmField val instance = this

  fun openPicker(activity: Activity) {
    //检查是否已具备所需的权限
    val permissionCamera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
    val permissionRead = ContextCompat.checkSelfPermission(activity,
        Manifest.permission.READ_EXTERNAL_STORAGE)
    val permissionWrite = ContextCompat.checkSelfPermission(activity,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
    if (permissionCamera == PERMISSION_GRANTED &&
        permissionRead == PERMISSION_GRANTED &&
        permissionWrite == PERMISSION_GRANTED) {
      //选择全部类型图片
      Matisse.from(activity)
          .choose(MimeType.ofAll())
          .countable(true)
          .capture(true)
          .captureStrategy(
              CaptureStrategy(true,
                  "${DeviceUtils.getPackageName2()}.fileprovider", "imagePicker"))
          .maxSelectable(3)
          .originalEnable(true)
          .gridExpectedSize(activity.resources.getDimensionPixelSize(R.dimen.grid_expected_size))
          .restrictOrientation(-1)
          .thumbnailScale(0.85f)
          .imageEngine(com.zhihu.matisse.engine.impl.GlideEngine())
          .theme(R.style.Matisse_Zhihu)
          .showSingleMediaType(true)
          .autoHideToolbarOnSingleTap(true)
          .forResult(20001)
    } else {
      Logger.debug("=====没有权限======")
    }
  }

  fun obtainResult(requestCode: Int, resultCode: Int, data: Intent?): List<Any>? {
    if (resultCode == Activity.RESULT_OK && requestCode == 20001) {
      Logger.debug("=====obtainResult== ${Matisse.obtainResult(data)}")
      Logger.debug("=====obtainPathResult== ${Matisse.obtainPathResult(data)}")
      // From Android 10 (Q) on the list holds content Uris; below it, it holds file path strings.
      return when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
          Matisse.obtainResult(data)
        }
        else -> Matisse.obtainPathResult(data)
      }
    }
    // A cancelled pick or any other request code yields null.
    return null
  }
}

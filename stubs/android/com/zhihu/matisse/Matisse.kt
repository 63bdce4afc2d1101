// Stand-in for Matisse (com.zhihu.matisse), not the real library: picks images through the
// system's picker (ACTION_OPEN_DOCUMENT, or ACTION_GET_CONTENT where it is missing) and hands
// back their Uris and paths from the result.
package com.zhihu.matisse

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri

class Matisse private constructor(private val activity: Activity) {

  fun choose(types: Set<MimeType>) = SelectionCreator(activity, types)

  /** The chain of picker options; the system picker honours the type and the count. */
  class SelectionCreator(private val activity: Activity, private val types: Set<MimeType>) {
    private var maxSelectable = 1
    fun countable(countable: Boolean) = this
    fun capture(capture: Boolean) = this
    fun captureStrategy(strategy: Any) = this
    fun maxSelectable(max: Int) = apply { maxSelectable = max }
    fun originalEnable(originalEnable: Boolean) = this
    fun gridExpectedSize(size: Int) = this
    fun restrictOrientation(orientation: Int) = this
    fun thumbnailScale(scale: Float) = this
    fun imageEngine(engine: Any) = this
    fun theme(theme: Int) = this
    fun showSingleMediaType(singleType: Boolean) = this
    fun autoHideToolbarOnSingleTap(autoHide: Boolean) = this

    fun forResult(requestCode: Int) {
      val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
        .setType(types.first().type)
        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1)
      if (intent.resolveActivity(activity.packageManager) == null) intent.action = Intent.ACTION_GET_CONTENT
      activity.startActivityForResult(intent, requestCode)
    }
  }

  companion object {
    @JvmStatic fun from(activity: Activity) = Matisse(activity)

    /** The picked Uris: the clip data of a multiple pick, else the single data Uri. */
    @JvmStatic fun obtainResult(data: Intent?): List<Uri> {
      data ?: return emptyList()
      val clip = data.clipData
      if (clip != null) return (0 until clip.itemCount).mapNotNull { clip.getItemAt(it).uri }
      return listOfNotNull(data.data)
    }

    /** The picked files' paths (file Uris give their path; other Uris their string form). */
    @JvmStatic fun obtainPathResult(data: Intent?): List<String> =
      obtainResult(data).map { if (it.scheme == ContentResolver.SCHEME_FILE) it.path ?: it.toString() else it.toString() }
  }
}

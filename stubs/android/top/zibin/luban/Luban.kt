// Stand-in for Luban (top.zibin.luban), not the real library: each loaded image above the size
// threshold (KB) is scaled down and saved as JPEG into the target folder; smaller images and paths
// the filter rejects are handed back unchanged. Runs on a worker thread, reports on the main one.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream

class Luban private constructor(private val context: Context) {
  private val paths = ArrayList<String>()
  private var ignoreKb = 100
  private var targetDir: String? = null
  private var filter: CompressionPredicate? = null
  private var listener: OnCompressListener? = null

  fun load(path: String) = apply { paths.add(path) }
  fun ignoreBy(kb: Int) = apply { ignoreKb = kb }
  fun setTargetDir(dir: String) = apply { targetDir = dir }
  fun filter(predicate: CompressionPredicate) = apply { filter = predicate }
  fun setCompressListener(l: OnCompressListener) = apply { listener = l }

  fun launch() {
    val main = Handler(Looper.getMainLooper())
    for (path in paths) {
      main.post { listener?.onStart() }
      Thread {
        try {
          val out = compress(path)
          main.post { listener?.onSuccess(out) }
        } catch (e: Throwable) {
          main.post { listener?.onError(e) }
        }
      }.start()
    }
  }

  private fun compress(path: String): File {
    val source = File(path)
    if (filter?.apply(path) == false || source.length() <= ignoreKb * 1024L) return source
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(path, bounds)
    var sample = 1
    while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 1280) sample *= 2
    val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
      ?: throw IllegalArgumentException("Not an image: $path")
    val dir = File(targetDir ?: context.cacheDir.absolutePath).apply { mkdirs() }
    val out = File(dir, "${System.currentTimeMillis()}_${source.nameWithoutExtension}.jpg")
    FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it) }
    bitmap.recycle()
    return out
  }

  companion object {
    @JvmStatic fun with(context: Context) = Luban(context)
  }
}

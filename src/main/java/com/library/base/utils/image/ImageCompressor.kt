/*
 * Compresses an image given as a content Uri or a file path and reports the result through a
 * CompressCallback. On Android Q and later, the source bytes are first copied on an IO thread into
 * the external cache directory, or into the internal cache when that is unavailable. Compression
 * then starts on the main thread from the copy. Below Q, the original path is compressed directly.
 * Luban does the compression, writing into the same cache directory and consulting NonGifFilter
 * for each path.
 */
package com.library.base.utils.image

import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale

object ImageCompressor {

    /**
     * imageUrl must be a Uri on Q and later and a String below Q; any other type throws
     * ClassCastException to the caller, not to the listener.
     */
    fun compressImageSource(context: Context, imageUrl: Any?, listener: CompressCallback) {
        if (imageUrl != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                compressUri(context, imageUrl as Uri, listener)
            } else {
                compressPath(context, imageUrl as String, listener)
            }
        } else {
            // A null source fails without onStart being called.
            listener.onError(Throwable("===图片路径有问题"))
        }
    }

    /**
     * Exceptions thrown before the Rx chain, such as a missing DATA column, are caught below;
     * failures inside the chain reach its error consumer instead.
     */
    fun compressUri(context: Context, uri: Uri, listener: CompressCallback) {
        try {
            // On Q and later this path only names the copy, because the bytes come through the
            // ContentResolver; it is empty when the query finds no row.
            val imgPath = getRealPathFromUri(context, uri)
            val cacheDir = context.externalCacheDir?.absolutePath ?: context.cacheDir.absolutePath
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // For example, /sdcard/DCIM/a.jpg gives <cacheDir>/a.jpg and overwrites any file
                // of that name. An empty path yields the directory plus a separator, which cannot
                // be opened for writing.
                val newPrivatePath = cacheDir + File.separator + getFileName(imgPath)
                // Copying runs on the IO scheduler, and both the result and any error are observed
                // on the main thread.
                Observable.just(newPrivatePath)
                    .subscribeOn(Schedulers.io())
                    .map(Function<String, Boolean> { writeUriToFile(context, uri, it) })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Boolean> { success ->
                        if (success) {
                            compressImage(context, newPrivatePath, listener)
                        } else {
                            // false means the resolver returned no stream or copyStream caught an
                            // IOException.
                            listener.onError(Throwable("===复制到私有目录fail"))
                        }
                    }, Consumer<Throwable> { e ->
                        e.printStackTrace()
                        listener.onError(e)
                    })
            } else {
                compressImage(context, imgPath, listener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onError(e)
        }
    }

    /**
     * Same flow as compressUri, except that the copy reads originPath directly with a
     * FileInputStream.
     */
    fun compressPath(context: Context, originPath: String, listener: CompressCallback) {
        val cacheDir = context.externalCacheDir?.absolutePath ?: context.cacheDir.absolutePath
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val newPrivatePath = cacheDir + File.separator + getFileName(originPath)
            Observable.just(newPrivatePath)
                .subscribeOn(Schedulers.io())
                .map(Function<String, Boolean> { copyFileContent(context, originPath, it) })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Boolean> { success ->
                    if (success) {
                        compressImage(context, newPrivatePath, listener)
                    } else {
                        listener.onError(Throwable("===复制到私有目录fail"))
                    }
                }, Consumer<Throwable> { e ->
                    e.printStackTrace()
                    listener.onError(e)
                })
        } else {
            compressImage(context, originPath, listener)
        }
    }

    /**
     * Luban callbacks are forwarded one-to-one to the listener; ignoreBy(2048) is Luban's size
     * threshold below which a file is left uncompressed.
     */
    fun compressImage(context: Context, originPath: String, listener: CompressCallback) {
        Luban.with(context)
            .load(originPath)
            .ignoreBy(2048)
            .setTargetDir(context.externalCacheDir?.absolutePath ?: context.cacheDir.absolutePath)
            .filter(NonGifFilter)
            .setCompressListener(object : OnCompressListener {
                override fun onSuccess(file: File) {
                    listener.onSuccess(file)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    listener.onError(e)
                }

                override fun onStart() {
                    listener.onStart()
                }
            }).launch()
    }

    /**
     * Returns false when openInputStream yields null. If the target cannot be opened, the input is
     * closed and the exception rethrown; otherwise copyStream closes both streams.
     */
    private fun writeUriToFile(context: Context, uri: Uri, filePath: String): Boolean {
        val inputStream: InputStream?
        val outputStream: OutputStream
        var success = false
        inputStream = context.contentResolver.openInputStream(uri)
        if (inputStream != null) {
            outputStream = try {
                FileOutputStream(filePath)
            } catch (e: Exception) {
                inputStream.close()
                throw e
            }
            success = copyStream(outputStream, inputStream)
        }
        return success
    }

    /**
     * Copies in 1444-byte chunks and flushes after each one; a 3000-byte file typically reads as
     * 1444, 1444 and 112 bytes before -1. Both streams are closed in finally.
     */
    private fun copyStream(out: OutputStream, input: InputStream): Boolean {
        var success = false
        try {
            val buffer = ByteArray(4 * 361)
            var n: Int
            while (input.read(buffer).also { n = it } != -1) {
                out.write(buffer, 0, n)
                out.flush()
            }
            // Reached only at the end of input, so an IOException midway leaves a partial file and
            // a false result.
            success = true
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                out.close()
                input.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return success
    }

    private fun copyFileContent(context: Context, imgPath: String?, filePath: String?): Boolean {
        val input = FileInputStream(File(imgPath))
        val output = try {
            FileOutputStream(File(filePath))
        } catch (e: Exception) {
            input.close()
            throw e
        }
        return copyStream(output, input)
    }

    /**
     * Returns the DATA value of the first row, or an empty string for a null cursor or no rows; a
     * missing column closes the cursor and rethrows.
     */
    private fun getRealPathFromUri(context: Context, contentUri: Uri): String {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = context.contentResolver.query(contentUri, proj, null, null, null)
        if (cursor != null) {
            val column_index = try {
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            } catch (e: IllegalArgumentException) {
                cursor.close()
                throw e
            }
            if (cursor.count > 0 && cursor.moveToFirst()) {
                val path = cursor.getString(column_index)
                cursor.close()
                return path
            }
            cursor.close()
        }
        return ""
    }

    // True for null or whitespace-only strings
    private fun isBlank(s: String?): Boolean {
        if (s == null) return true
        for (i in 0 until s.length) {
            if (!Character.isWhitespace(s[i])) return false
        }
        return true
    }

    /**
     * /a/b/c.jpg gives c.jpg, c.jpg is unchanged, /a/b/ gives an empty string, and blank input is
     * returned as it is.
     */
    fun getFileName(filePath: String): String {
        return if (isBlank(filePath)) filePath else if (filePath.lastIndexOf(File.separator) != -1)
            filePath.substring(filePath.lastIndexOf(File.separator) + 1) else filePath
    }

    /**
     * Luban compresses a path only when this returns true; empty paths and names ending in .gif in
     * any case, such as PIC.GIF, return false.
     */
    object NonGifFilter: CompressionPredicate {
        override fun apply(path: String?): Boolean =
            !TextUtils.isEmpty(path) && !(path!!.lowercase(Locale.getDefault()).endsWith(".gif"))
    }
}

/*
 * Receives a compression run's start signal, its output file or its error.
 */
package com.library.base.utils.image

import java.io.File

interface CompressCallback {
    fun onStart()
    fun onSuccess(file: File)
    fun onError(e: Throwable)
}

/*
 * Turns a string into a black-and-white QR code bitmap of the requested size using ZXing. The
 * encoder's bit matrix is copied pixel by pixel into an ARGB array, which fills an RGB_565 bitmap.
 * Any failure is only logged, so the caller gets null.
 */
package com.selrazo.eceasy.util

import android.graphics.Bitmap
import android.util.Log
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import java.util.Hashtable

object QrCodeUtils {
    fun createQrCode(contents: String?, width: Int, height: Int): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val hints: MutableMap<EncodeHintType, String?> =
                Hashtable()
            hints[EncodeHintType.CHARACTER_SET] = "utf-8"
            // A margin of 0 removes the quiet-zone border, so the code fills the whole bitmap.
            hints[EncodeHintType.MARGIN] = "0"
            val matrix: BitMatrix = QRCodeWriter()
                .encode(
                    contents,
                    BarcodeFormat.QR_CODE,
                    width,
                    height,
                    hints
                )
            // Pixels are stored row by row at y * width + x, e.g. with width 200 the point (3, 2)
            // lands at index 403.
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    if (matrix.get(x, y)) {
                        // -0x1000000 is opaque black (0xFF000000) for set modules, and -0x1 is
                        // opaque white for the rest.
                        pixels[y * width + x] = -0x1000000
                    } else {
                        pixels[y * width + x] = -0x1
                    }
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        } catch (e: Exception) {
            // An encoding or bitmap error leaves bitmap null, and null is what gets returned.
            Log.i("log", "生成二维码错误" + e.message)
        }
        return bitmap
    }
}

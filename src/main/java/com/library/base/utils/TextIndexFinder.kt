/*
 * Finds the start index of each non-overlapping occurrence of a substring. The indexes come back
 * in a SparseIntArray that uses each index as both key and value. The result is null when either
 * string is empty or nothing matches. indexesOf is the case-sensitive form.
 */
package com.library.base.utils

import android.util.SparseIntArray
import java.util.Locale

class TextIndexFinder {
    companion object {

        @JvmStatic
        fun indexesOf(text: String, containsText: String): SparseIntArray? {
            return findIndexes(text, containsText, false)
        }

        fun findIndexes(text: String, containsText: String, isIgnoreCase: Boolean): SparseIntArray? {
            var srcText = text
            var dstText = containsText
            if (srcText.isEmpty() || dstText.isEmpty()) return null
            if (isIgnoreCase) {
                srcText = srcText.lowercase(Locale.getDefault())
                dstText = dstText.lowercase(Locale.getDefault())
            }

            if (srcText.contains(dstText)) {
                val intArray = SparseIntArray()
                val dstTextLength = dstText.length
                var offset = 0
                // Each pass records the match position plus offset, cuts the text after the match
                // and adds the cut length to offset. abab with ab gives 0, then 2; aaa with aa
                // gives only 0.
                while (srcText.contains(dstText)) {
                    val index = srcText.indexOf(dstText) + offset
                    intArray.put(index, index)
                    val interceptIndex = srcText.indexOf(dstText) + dstTextLength
                    srcText = srcText.substring(srcText.indexOf(dstText) + dstTextLength)
                    offset += interceptIndex
                }
                return intArray
            }
            return null
        }
    }
}

/*
 * Fits a TextView's text to its measured width once layout has happened. setEllipsizedText
 * registers a TextEllipsizeListener on the view tree. On the first global layout, the listener
 * cuts the text with a trailing ellipsis to a budget of widthFactor times the content width minus
 * offsetPx. It then rewrites that text with hard line breaks wherever a line overflows, and
 * removes itself.
 */
package com.selrazo.eceasy.util

import android.text.TextPaint
import android.text.TextUtils
import android.view.ViewTreeObserver
import android.widget.TextView

object TextViewUtils {

    /**
     * 到达宽度换行
     */
    private fun wrapTextToWidth(v: TextView): String {
        val sb = StringBuilder()
        val source = v.text.toString()
        val paint: TextPaint = v.paint
        // 从左侧padding开始到右侧padding为止的宽度
        val viewWidth = v.width - v.paddingLeft - v.paddingRight
        val spliter = "\\r"
        // The regex matches carriage returns, so only \n is left to split lines.
        val cleanSource = source.replace(spliter.toRegex(), "")
        val lines =
            cleanSource.split("\\n".toRegex())
        val targetWidth = viewWidth.toFloat()
        for (line in lines) {
            if (paint.measureText(line) <= targetWidth) {
                sb.append(line)
            } else {
                var charWidth = 0f
                var i = 0
                while (i != line.length) {
                    val tempChar = line[i]
                    val char = tempChar.toString()
                    charWidth = charWidth + paint.measureText(char)
                    // The second test lets a single character wider than the whole width sit alone
                    // on its line; without it, that character would loop forever.
                    if (charWidth <= targetWidth || charWidth == paint.measureText(char)) {
                        sb.append(tempChar)
                    } else {
                        // 回车换行
                        sb.append("\n")
                        // 重置宽度
                        charWidth = 0f
                        // The character that overflowed is retried on the new line. With width 100
                        // and 30px characters, the fourth one reaches 120, so a break is added and
                        // it restarts the count at 30.
                        i--
                    }
                    i++
                }
            }
            // 每row（实际分割文本中的一行）结束后手动加换行符,最后一行会多换一行
            sb.append("\n")
        }
        // 最后一行也换了一行，需要删除末尾换行符
        if (sb.isNotEmpty()) {
            sb.deleteCharAt(sb.length - 1)
        }
        return sb.toString()
    }

    // 根据view的宽度和偏移量ellipsize文本。
    fun setEllipsizedText(textView: TextView, text: String?, widthFactor: Int, offsetPx: Int) {
        // Null or empty text registers no listener, and the view keeps whatever it showed before.
        if ((text?.length ?: 0) < 1) {
            return
        }

        // 在layout改变后，对其设置文本
        val vto = textView.viewTreeObserver
        val vtoListener: ViewTreeObserver.OnGlobalLayoutListener = TextEllipsizeListener(
            textView, widthFactor, offsetPx, text
        )
        vto.addOnGlobalLayoutListener(vtoListener)
    }

    // 此监听器，需要设置给textview的vto
    class TextEllipsizeListener(
        private val textView: TextView, widthFactor: Int, offsetPx: Int,
        text: String?
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        private val text: String?
        private val offsetPx // 偏移的像素宽度
        : Int
        private val widthFactor // 成倍数
        : Int

        override fun onGlobalLayout() {
            // 获取可以用来显示文本的宽度
            val viewWidth = textView.width - textView.paddingLeft - textView.paddingRight
            // For example, a content width of 300, factor 2 and offset 40 give 560px of text
            // before the ellipsis.
            val availableTextWidth = viewWidth * widthFactor.toFloat() - offsetPx
            val ellipsizedString = TextUtils.ellipsize(
                text, textView.paint, availableTextWidth, TextUtils.TruncateAt.END
            )
            textView.text = ellipsizedString.toString()
            try {
                // wrapTextToWidth reads back the ellipsized text set just above. If it throws,
                // that unwrapped text stays.
                textView.text = TextViewUtils.wrapTextToWidth(textView)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // 移除监听器
            val vto = textView.viewTreeObserver
            // Removing the listener makes this run once, so later layouts, including the one
            // caused by setting text, don't shorten the already cut text again.
            vto.removeOnGlobalLayoutListener(this)
        }

        init {
            this.widthFactor = widthFactor
            this.offsetPx = offsetPx
            this.text = text
        }
    }

}

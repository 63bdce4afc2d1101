/*
 * Opens the image viewer on a list of images at a given index, with a close button, saving allowed
 * and no index label.
 */
package com.library.base.utils

import android.app.Activity
import com.ixlera.touch.BrowseConfig

/**
 * 查看大图工具类
 */
object ImageBrowserHelper {

    @JvmField val instance = this

    /**
     * 设置预览参数
     * @param activity 必须
     * @param list 需要预览的图片列表
     * @param startIndex 预览开始索引
     */
    fun showImages(
        activity: Activity,
        list: ArrayList<Any>,
        startIndex: Int
    ) {
        // The settings are stored on BrowseConfig itself, so all of them must be set before start.
        BrowseConfig.setImages(list)
        BrowseConfig.setStartIndex(startIndex)
        BrowseConfig.setShowClose(true)
        BrowseConfig.setShowIndex(false)
        BrowseConfig.setAllowSave(true)
        BrowseConfig.start(activity)
    }
}

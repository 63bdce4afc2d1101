/*
 * Process-wide singleton that holds the settings the image browser reads: the image list, the
 * start page, and whether to show the close button, the page index and the save option. Setters
 * return the object itself so calls can be chained. start() opens the browser activity, which
 * reads these values into its fields when it is created, so settings must be in place before
 * start().
 */
package com.ixlera.touch

import android.app.Activity

object BrowseConfig {
    fun setImages(imagesList: ArrayList<Any>): BrowseConfig {
        images=imagesList
        return this
    }

    fun setStartIndex(startIndex: Int): BrowseConfig {
        this.startIndex =startIndex
        return this
    }

    fun setShowClose(showClose: Boolean): BrowseConfig {
        this.showClose =showClose
        return this
    }

    fun setShowIndex(showIndex: Boolean): BrowseConfig {
        this.showIndex =showIndex
        return this
    }

    fun setAllowSave(allowSave: Boolean): BrowseConfig {
        this.allowSave = allowSave
        return this
    }

    fun getStartIndex(): Int {
       return startIndex
    }

    fun getImages(): ArrayList<Any> {
       return images
    }

    fun isShowClose(): Boolean {
        return showClose
    }

    fun isShowIndex(): Boolean {
        return showIndex
    }

    fun isAllowSave(): Boolean {
       return allowSave
    }

    fun start(activity: Activity) {
        BrowseImageActivity.start(activity)
    }

    private var startIndex = 0
    private var images: ArrayList<Any> = ArrayList()
    private var showIndex = true
    private var allowSave = true
    private var showClose = true
}

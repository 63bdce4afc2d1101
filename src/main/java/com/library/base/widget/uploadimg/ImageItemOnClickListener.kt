package com.library.base.widget.uploadimg

/**
 * Told by UploadImageView: onPick when the add cell is tapped (the caller opens a picker and
 * hands the result to addImages), onItemClick with all images and the tapped one's index.
 */
interface ImageItemOnClickListener<T> {
    fun onPick()

    fun onItemClick(dataList: ArrayList<T>, index: Int)
}

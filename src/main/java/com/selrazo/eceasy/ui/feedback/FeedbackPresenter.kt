/*
 * Drives the feedback submit pipeline of optional image compression, per-file upload and then the
 * feedback request, and reports each stage to FeedbackView. compressImages counts down one
 * callback per image and, once all have reported, uploads the files that compressed. uploadImages
 * counts down per request and passes the collected URLs to onImagesUploaded, whose view
 * implementation calls submitFeedback. Each network request is handed to addDisposable.
 */
package com.selrazo.eceasy.ui.feedback

import com.selrazo.eceasy.config.AppHolder
import com.selrazo.eceasy.model.UploadFileResultModel
import com.selrazo.eceasy.net.ApiService
import com.library.base.base.BasePresenter
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback
import com.library.base.utils.Logger
import com.library.base.utils.image.CompressCallback
import com.library.base.utils.image.ImageCompressor
import org.json.JSONArray
import java.io.File

class FeedbackPresenter : BasePresenter<FeedbackView>() {
    
    /**
     * 压缩图片
     * @param uris List<Any>
     * @return String
     */
    fun compressImages(uris: List<Any>): String {
        // count is decremented once in each success or error callback. When it reaches zero, the
        // compressed files are uploaded, or, if none compressed, the error from the last failing
        // callback is shown. Example: three images with one failure count 3, 2, 1, 0, and the two
        // successes are uploaded. The returned string is empty in every path.
        var count = uris.size
        if (count == 0) {
            return ""
        }
        val compressImageList: ArrayList<File> = ArrayList()
        val iterator: Iterator<Any> = uris.iterator()
        while (iterator.hasNext()) {
            val file = iterator.next()
            ImageCompressor.compressImageSource(AppHolder.app, file, object : CompressCallback {
                override fun onStart() {
                    // Runs once per image, so showLoading may be called several times.
                    view?.showLoading()
                }

                override fun onSuccess(fileCompressed: File) {
                    Logger.debug("==compress file path=" + fileCompressed?.absolutePath)
                    count--
                    fileCompressed?.let { compressImageList.add(it) }
                    if (count == 0) {
                        view?.showContent()
                        if (compressImageList.size > 0) {
                            uploadImages(compressImageList)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    Logger.debug("==compress file fail")
                    count--
                    if (count == 0) {
                        view?.showContent()
                        if (compressImageList.size > 0) {
                            uploadImages(compressImageList)
                        } else {
                            view?.showError(e.message)
                        }
                    }
                }
            })
        }
        return ""
    }
    
    /**
     * 提交反馈
     * @param contact String?
     * @param content String?
     * @param doctorId Int?
     * @param imgResultArray JSONArray?
     */
    fun submitFeedback(contact: String?, content: String?, doctorId: Int?, imgResultArray: JSONArray?) {
        // Maps the request callbacks onto the view: loading on prepare, onFeedbackSubmitted with
        // the response data on success, showContent on finish and dismissLoading on start.
        addDisposable(ApiService.submitFeedback(contact, content, doctorId, imgResultArray, object : ApiCallback<WrapModel<String>>() {
            override fun onPrepare() {
                view?.showLoading()
            }

            override fun onSuccess(model: WrapModel<String>?) {
                view?.onFeedbackSubmitted(model?.data)
            }

            override fun showError(msg: String?) {
                view?.showError(msg)
            }

            override fun onFinish() {
                view?.showContent()
            }

            override fun onStart() {
                view?.dismissLoading()
            }
        }))
    }

    /**
     * 批量上传图片
     * @param files List<File>
     */
    fun uploadImages(files: List<File>) {
        // Issues one upload per file, and all uploads fill a shared JSONArray of URLs.
        val filesCount = files.size
        if (filesCount == 0) {
            return
        }
        val imgResultArray = JSONArray()
        var count = filesCount
        files.forEach { file ->
            addDisposable(
                    ApiService.uploadImage(file, object : ApiCallback<WrapModel<UploadFileResultModel>>() {
                        override fun onPrepare() {
                            view?.showLoading()
                        }

                        override fun onSuccess(model: WrapModel<UploadFileResultModel>?) {
                            // A response without a URL adds nothing, so the array can be shorter
                            // than the file list.
                            model?.data?.url?.run { imgResultArray.put(this) }
                        }

                        override fun showError(msg: String?) {
                            view?.showError(msg)
                        }

                        override fun onFinish() {
                            // The countdown runs in onFinish rather than onSuccess, so a response
                            // that adds no URL still counts; when the count reaches zero, the
                            // collected URLs, possibly none, go to the view.
                            count--
                            if (count == 0) {
                                view?.showContent()
                                view?.onImagesUploaded(imgResultArray)
                            }
                        }

                        override fun onStart() {
                            view?.dismissLoading()
                        }

                    })
            )
        }
    }
}

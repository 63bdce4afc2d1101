/*
 * Declares the callbacks the feedback presenter uses to report uploaded images and submission
 * results.
 */
package com.selrazo.eceasy.ui.feedback

import com.library.base.base.LoadingView
import org.json.JSONArray

interface FeedbackView : LoadingView {
    fun onFeedbackSubmitted(message: String?)

    fun onImagesUploaded(imgResultArray: JSONArray)
}

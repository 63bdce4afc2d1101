/*
 * Feedback form screen: it collects a contact string and feedback text, lets the user attach
 * images, and hands submission to FeedbackPresenter. On submit the inputs are validated and copied
 * into contact and feedBackContent. With images attached, the presenter compresses and uploads
 * them and calls back onImagesUploaded, which then submits with the resulting URL array; without
 * images, submission happens at once. A shared TextWatcher enables the submit button only while
 * both fields are non-empty, and a keyboard listener shows the cursors only while the keyboard is
 * up. Image picking goes through a storage permission requester and then a camera requester, and
 * permission and activity results are routed back to them by request code.
 */
package com.selrazo.eceasy.ui.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseActivity
import com.selrazo.eceasy.util.AccountStore
import com.library.base.helper.PermissionRequester
import com.library.base.helper.PermissionType
import com.library.base.utils.ImageBrowserHelper
import com.library.base.utils.ImagePickerHelper
import com.library.base.utils.KeyboardVisibilityListener
import com.library.base.utils.Navigator
import com.library.base.utils.ToastUtils
import com.library.base.utils.spans.TextViewFormatter
import com.library.base.widget.uploadimg.ImageItemOnClickListener
import kotlinx.android.synthetic.main.activity_feedback.*
import org.json.JSONArray

/**
 * 意见反馈页
 */
class FeedbackActivity : BaseActivity<FeedbackPresenter>(), FeedbackView {
    private var keyBoardHelper: KeyboardVisibilityListener? = null
    /**
     * Created on the first pick and reused afterwards; onActivityResult and
     * onRequestPermissionsResult forward to it when the request code equals
     * PermissionType.STORAGE.num.
     */
    private var writeStorageHelper: PermissionRequester? = null
    /**
     * Created only inside the storage requester's lambda and reused afterwards; results with
     * PermissionType.CAMERA.num are forwarded to it.
     */
    private var openCameraHelper: PermissionRequester? = null
    /**
     * Set by validateInput only after the contact field passes the emptiness check, and read at
     * submission, including after an image upload finishes.
     */
    var contact = ""
        private set
    var feedBackContent = ""
        private set
    /**
     * Null means no doctor; a value of 0 is normalised to null in initObjects.
     */
    var doctorId: Int? = null
        private set

    companion object Launcher {
        /**
         * Puts doctorId into the extras only when it is non-null, so the key is absent for a
         * general feedback launch.
         */
        fun start(context: Context, doctorId: Int? = null) {
            val bundle = Bundle()
            doctorId?.apply {
                bundle.putInt("doctorId", doctorId)
            }
            Navigator.instance.startActivityClearTop(context, FeedbackActivity::class.java, bundle = bundle)
        }
    }

    override fun initObjects() {
        // Bundle.getInt returns 0 when the key is missing, so a launch without doctorId yields 0
        // here, which the next check turns into null; with no extras at all, the safe call already
        // yields null.
        doctorId = intent.extras?.getInt("doctorId")
        if (doctorId == 0){
            doctorId = null
        }
    }

    override fun initData(bundle: Bundle?) {
        toolbarTitle.setViewLineVisible(true)
        if (doctorId == null) {
            toolbarTitle.setViewTitle(getString(R.string.feed_back_title))
        } else {
            toolbarTitle.setViewTitle(getString(R.string.feed_back_title))
        }
        // Prefills the contact field with the stored user phone.
        et_contact_style.setText(AccountStore.getUserInfo().userPhone)

        // Created once and detached again in onDestroy.
        if (keyBoardHelper == null) {
            keyBoardHelper = KeyboardVisibilityListener(root_view).apply {
                addListener(keyboardListener)
            }
        }
        // Cursors start hidden; keyboardListener shows them while the keyboard is visible.
        et_contact_style.isCursorVisible = false
        et_feed_back_content.isCursorVisible = false
    }

    override fun initListeners() {
        upload_view.setOnImageItemClickListener(object : ImageItemOnClickListener<Any> {
            override fun onPick() {
                if (writeStorageHelper == null) {
                    // The storage requester's lambda lazily creates the camera requester, and that
                    // requester's lambda opens the picker, so picking is chained storage first,
                    // then camera; each requester is built once and asked again on every later
                    // pick.
                    writeStorageHelper = PermissionRequester(getActivity(), PermissionType.STORAGE,
                            this@FeedbackActivity.application.getString(R.string.permission_storage_title),
                            this@FeedbackActivity.application.getString(R.string.permission_storage_message),
                            {
                                if (openCameraHelper == null) {
                                    openCameraHelper = PermissionRequester(getActivity(), PermissionType.CAMERA,
                                            getString(R.string.permission_camera_title),
                                            getString(R.string.permission_camera_message),
                                            {
                                                ImagePickerHelper.instance.openPicker(getActivity())
                                            }
                                    )
                                }
                                openCameraHelper?.requestPermissions()
                            }
                    )
                }
                writeStorageHelper?.requestPermissions()
            }

            override fun onItemClick(dataList: ArrayList<Any>, index: Int) {
                // Opens a viewer over all attached items, starting at the tapped index.
                ImageBrowserHelper.instance.showImages(getActivity(), dataList, index)
            }
        })
        tv_submit.setOnClickListener {
            // With attachments, submission waits for the compress and upload chain and continues
            // in onImagesUploaded; without them, it submits now with a null image array.
            if (validateInput()) {
                val files = upload_view.getItems()
                if (files.isNotEmpty()) {
                    presenter?.compressImages(files)
                } else {
                    presenter?.submitFeedback(contact, feedBackContent, doctorId, null)
                }
            }
        }
        et_contact_style?.addTextChangedListener(textWatcher)
        et_feed_back_content?.addTextChangedListener(textWatcher)
        TextViewFormatter.applyFormattedText(tv_contact_style_title)
        TextViewFormatter.applyFormattedText(tv_feed_back_content_title)
        TextViewFormatter.applyFormattedText(tv_upload_view_title)
    }

    override fun getAnalyticsPage(): TrackParams {
        // doctorId is sent as a string item id, or null for general feedback.
        return TrackParams(AnalyticsScreen.contact_eceasy,itemId = doctorId?.toString())
    }

    /**
     * @return 页面布局ID
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun onFeedbackSubmitted(message: String?) {
        ToastUtils.showToastMessage(getString(R.string.feed_back_success))
        finish()
    }

    override fun onImagesUploaded(imgResultArray: JSONArray) {
        // Uses the contact and content captured by validateInput before the upload started, so
        // edits made during the upload are not sent.
        presenter?.submitFeedback(contact, feedBackContent, doctorId, imgResultArray)
    }

    override fun dismissLoading() {
        // Shows the failure toast on every call, in addition to the base behaviour.
        super.dismissLoading()
        ToastUtils.showToastMessage(getString(R.string.operation_failure))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A request code equal to a PermissionType number asks that requester again; any other
        // code is treated as a picker result, and its images, if any, are added to the upload
        // view.
        if (requestCode == PermissionType.CAMERA.num) {
            openCameraHelper?.requestPermissions()
        } else if (requestCode == PermissionType.STORAGE.num) {
            writeStorageHelper?.requestPermissions()
        } else {
            ImagePickerHelper.instance.obtainResult(requestCode, resultCode, data)?.let {
                upload_view.addImages(it)
            }
        }
    }

    override fun onDestroy() {
        // Detaches the watcher and the keyboard callback before the base teardown.
        et_contact_style?.removeTextChangedListener(textWatcher)
        et_feed_back_content?.removeTextChangedListener(textWatcher)
        keyBoardHelper?.removeListener(keyboardListener)
        super.onDestroy()
    }

    /**
     * 校验输入框内容
     */
    private fun validateInput(): Boolean {
        // Checks the contact first and then the content, and each failure shows its own hint
        // toast. Contact is stored even when the content check then fails. Example: with the
        // contact filled and the content empty, it returns false with contact already updated.
        val contactText = et_contact_style.text.toString()
        if (contactText.isEmpty()) {
            ToastUtils.showToastMessage(getString(R.string.feed_back_style_hint))
            return false
        }
        contact = contactText
        val content = et_feed_back_content.text.toString()
        if (content.isEmpty()) {
            ToastUtils.showToastMessage(getString(R.string.feed_back_content_hint))
            return false
        }
        feedBackContent = content
        return true
    }

    private fun updateSubmitButton() {
        // The null-safe reads treat a missing view as empty text, which keeps the button disabled.
        val contact = et_contact_style?.text?.toString() ?: ""
        val content = et_feed_back_content?.text?.toString() ?: ""
        val isEnabled = contact.isNotEmpty() && content.isNotEmpty()
        tv_submit.isClickable = isEnabled
        tv_submit.isEnabled = isEnabled
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Routes the result only to the requester matching the request code; other codes reach
        // only the base class.
        if (requestCode == PermissionType.CAMERA.num) {
            openCameraHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        } else if (requestCode == PermissionType.STORAGE.num) {
            writeStorageHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun shouldShowRequestPermissionRationale(permission: String): Boolean {
        // Reports false for every permission.
        return false
    }

    /**
     * Toggles the cursors of both fields with keyboard visibility.
     */
    private val keyboardListener = object : KeyboardVisibilityListener.KeyboardCallback() {
        override fun onKeyboardShown(keyboardSize: Int) {
            super.onKeyboardShown(keyboardSize)
            et_contact_style.isCursorVisible = true
            et_feed_back_content.isCursorVisible = true

        }

        override fun onKeyboardHidden() {
            super.onKeyboardHidden()
            et_contact_style.isCursorVisible = false
            et_feed_back_content.isCursorVisible = false
        }
    }

    /**
     * Only afterTextChanged does work; both fields share this watcher, so an edit in either one
     * re-evaluates the submit button.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            updateSubmitButton()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }
}

/*
 * Lets a logged-in user view and edit region, age group, gender and interests, then save them
 * through UserInfoViewModel. On start it asks the view model for the current profile and for the
 * interest list; a successful profile load fills the form and presets the picker dialogs, while
 * each dialog's callback updates both the visible text and the matching field. Those fields
 * (partitionId, businessId, ageGroup, gender, likeIds) are the state shared between loading, the
 * pickers and saving, with 0 or empty meaning no choice. Tapping save sends them through
 * editUserInfo, and a successful save shows a toast and closes the screen.
 */
package com.selrazo.eceasy.ui.user

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseVmActivity
import com.selrazo.eceasy.base.LoadStatus
import com.selrazo.eceasy.config.LoginHelper
import com.selrazo.eceasy.dialog.AgeWheelDialog
import com.selrazo.eceasy.dialog.DialogFactory
import com.selrazo.eceasy.dialog.OptionPickerDialog
import com.selrazo.eceasy.dialog.RegionFilterDialog
import com.selrazo.eceasy.dialog.UserInterestDialog
import com.selrazo.eceasy.model.AreaItemModel
import com.selrazo.eceasy.model.PersonalInfoModel
import com.selrazo.eceasy.model.UserInterestItemModel
import com.selrazo.eceasy.ui.login.LoginActionGoPage
import com.selrazo.eceasy.ui.main.MainActivity
import com.library.base.app.AppGlobals
import com.library.base.utils.HighlightUtils
import com.library.base.utils.Navigator
import com.library.base.utils.ToastUtils
import com.library.base.widget.ToolBarTitle
import java.util.ArrayList

class UserEditInfoActivity : BaseVmActivity() {

    companion object Launcher {

        /**
         * Opens this screen only when LoginHelper.requireLogin returns true, passing
         * USER_EDIT_INFO as the page to reach after login. With openMain the launch goes through
         * startActivityClearTop with MainActivity as source; otherwise a plain animated start is
         * used.
         */
        fun start(context: Context, openMain: Boolean = false) {
            if (LoginHelper.requireLogin(context, goPage = LoginActionGoPage.USER_EDIT_INFO)) {
                if (openMain) {
                    Navigator.startActivityClearTop(context, UserEditInfoActivity::class.java, source = MainActivity::class.java)
                } else {
                    Navigator.startActivityWithAnimation(context, UserEditInfoActivity::class.java)
                }
            }
        }
    }

    /**
     * Holds the profile from the last successful load; it stays null until then, and
     * bindPersonalInfo does nothing while it is null.
     */
    private var personalInfo: PersonalInfoModel? = null
    private var regionDialog: RegionFilterDialog? = null
    private var sexDialog: OptionPickerDialog? = null
    private var ageDialog: AgeWheelDialog? = null
    private var interestDialog: UserInterestDialog? = null

    /**
     * Current selections sent on save, where 0 or an empty likeIds means nothing chosen; likeIds
     * holds interest ids joined by commas.
     */
    private var partitionId = 0
    private var businessId = 0
    private var ageGroup = 0
    private var gender = 0
    private var likeIds = ""

    private val viewModel: UserInfoViewModel by viewModels()

    override fun initData(bundle: Bundle?) {
        findViewById<ToolBarTitle>(R.id.toolbarTitle).setViewLineVisible(false)

        viewModel.loadUserInfo()
        // Only SUCCESS touches the form; ERROR and NETWORK_ERROR just show a toast, and other
        // statuses are ignored.
        viewModel.userInfoResult.observe(this) { result ->
            when (result.status) {
                LoadStatus.ERROR -> {
                    ToastUtils.showToastMessage(result.message)
                }

                LoadStatus.SUCCESS -> {
                    personalInfo = result.data
                    bindPersonalInfo()
                }

                LoadStatus.NETWORK_ERROR -> {
                    ToastUtils.showToastMessage(AppGlobals.getString(R.string.network_error))
                }

                else -> {
                }
            }
        }

        // A successful save closes the screen after its toast, while failures leave it open so the
        // user can tap save again.
        viewModel.editResult.observe(this) { result ->
            when (result.status) {
                LoadStatus.ERROR -> {
                    ToastUtils.showToastMessage(result.message)
                }

                LoadStatus.SUCCESS -> {
                    ToastUtils.showToastMessage(AppGlobals.getString(R.string.save_success))
                    finish()
                }

                LoadStatus.NETWORK_ERROR -> {
                    ToastUtils.showToastMessage(AppGlobals.getString(R.string.network_error))
                }

                else -> {
                }
            }
        }
    }

    override fun isFinishOnBroadcast(): Boolean {
        return true
    }

    /**
     * Copies the loaded profile into the shared fields, the visible texts and the dialogs. The ?.
     * calls skip any dialog that is still null, so presetting a dialog depends on initListeners
     * having created it first; the region dialog is re-synced on every tap anyway.
     */
    private fun bindPersonalInfo() {
        if (personalInfo != null) {

            partitionId = personalInfo!!.partition.id.toInt()
            businessId = personalInfo!!.business.id.toInt()

            regionDialog?.setSelectedId(personalInfo!!.business.id.toString())

            // Region text is written only when at least one of the two names is non-empty, with
            // the " | " separator highlighted in the text.
            if (personalInfo!!.partition.areaName.isNotEmpty() || personalInfo!!.business.areaName.isNotEmpty()) {
                val value = personalInfo!!.partition.areaName + " | " + personalInfo!!.business.areaName
                val highlight = HighlightUtils.highlightText(activity, value, " | ", R.color.color_000E49)
                findViewById<EditText>(R.id.text_user_region).setText(highlight)
            }

            ageGroup = personalInfo!!.ageGroup
            // ageGroup is 1-based with 0 meaning unset, while the dialog and the ages array are
            // 0-based: an ageGroup of 3 selects index 2.
            if (personalInfo!!.ageGroup > 0) {
                ageDialog?.setDefaultIndex(personalInfo!!.ageGroup - 1)
                findViewById<EditText>(R.id.text_user_age).setText(resources.getStringArray(R.array.ages)[personalInfo!!.ageGroup - 1])
            }

            gender = personalInfo!!.gender
            // gender 0 means unset; a gender of 2 presets the dialog with 2 and shows element 1 of
            // user_ratings.
            if (personalInfo!!.gender > 0) {
                sexDialog?.setSelection(personalInfo!!.gender)
                findViewById<EditText>(R.id.text_user_sex).setText(resources.getStringArray(R.array.user_ratings)[personalInfo!!.gender - 1])
            }
            interestDialog?.applySelection(personalInfo!!.likes)

            // Builds two strings in one pass: builderIds collects the names shown in the field,
            // joined by a separator character, and builderNames collects the ids kept in likeIds,
            // joined by commas. No separator follows the last item, so likes with ids 4 and 7 give
            // likeIds "4,7".
            val builderIds = StringBuilder()
            val builderNames = StringBuilder()

            if (personalInfo!!.likes != null) {
                for (i in personalInfo!!.likes.indices) {
                    builderIds.append(personalInfo!!.likes[i].name)
                    builderNames.append(personalInfo!!.likes[i].id)
                    if (i != personalInfo!!.likes.lastIndex) {
                        builderIds.append("\u3001")
                        builderNames.append(",")
                    }
                }
            }

            likeIds = builderNames.toString()
            findViewById<EditText>(R.id.text_user_like).setText(builderIds.toString())
        }
    }

    /**
     * Any single non-zero or non-empty field is enough to send the request, and the screen stays
     * open until editResult reports success.
     */
    private fun submitUserInfo() {
        // Nothing selected: leave without saving
        if (partitionId == 0 && businessId == 0 && ageGroup == 0 && gender == 0 && likeIds.isEmpty()) {
            finish()
            return
        }

        viewModel.editUserInfo(partitionId, businessId, ageGroup, gender, likeIds)
    }

    override fun getAnalyticsPage(): TrackParams {
        return TrackParams(AnalyticsScreen.user_edit_info)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_edit_info
    }

    override fun initObjects() {
        viewModel.loadUserInterestList()
    }

    override fun initListeners() {
        regionDialog = RegionFilterDialog(activity)
        regionDialog!!.setListener(object : RegionFilterDialog.OnRegionSelectedListener {
            override fun onRegionSelected(categoryBig: AreaItemModel?, areaSmall: AreaItemModel?) {
                // A null small area leaves the current choice untouched. A checked area stores
                // both ids and shows "big | small", an unchecked one clears the text and both ids;
                // when categoryBig is null, partitionId keeps its old value.
                if (areaSmall != null) {
                    if (areaSmall.isCheck) {
                        val value = categoryBig?.areaName.orEmpty() + " | " + areaSmall.areaName
                        val highlight = HighlightUtils.highlightText(activity, value, " | ", R.color.color_000E49)
                        findViewById<EditText>(R.id.text_user_region).setText(highlight)
                        if (categoryBig != null) {
                            partitionId = categoryBig.id.toInt()
                        }
                        businessId = areaSmall.id.toInt()
                    } else {
                        findViewById<EditText>(R.id.text_user_region).setText("")
                        partitionId = 0
                        businessId = 0
                    }
                }
            }
        })

        sexDialog = DialogFactory.createRatingDialog(this)
        sexDialog?.setListener(object : OptionPickerDialog.OnOptionSelectedListener {
            override fun onSelected(selected: Int?) {

                // A null selection returns without changes; 1 shows the male label and any other
                // value the female label, and the raw value is stored as gender.
                val sex: Int = selected ?: return
                findViewById<EditText>(R.id.text_user_sex).setText(
                    if (sex == 1) AppGlobals.getString(R.string.male) else AppGlobals.getString(
                        R.string.female
                    )
                )
                gender = sex
            }
        })

        ageDialog = DialogFactory.createLoadingDialog(this)
        ageDialog?.setClickListener(object : AgeWheelDialog.OnAgeSelectedListener {
            override fun onAgeSelected(index: Int?) {
                // index is 0-based into the ages array; storing index + 1 keeps 0 free for unset,
                // so index 0 saves ageGroup 1.
                if (index != null) {
                    findViewById<EditText>(R.id.text_user_age).setText(activity.resources.getStringArray(R.array.ages)[index])

                    ageGroup = index + 1
                }
            }
        })

        interestDialog = DialogFactory.createProgressDialog(this)
        interestDialog?.setListener(object : UserInterestDialog.OnInterestConfirmListener {
            override fun onConfirm(selectedInterests: ArrayList<UserInterestItemModel>?) {

                // Uses the same joining as bindPersonalInfo; a null or empty list clears both
                // likeIds and the field, so confirming with nothing selected removes all interests
                // on the next save.
                val builderIds = StringBuilder()
                val builderNames = StringBuilder()

                if (selectedInterests != null) {
                    for (i in selectedInterests.indices) {
                        builderIds.append(selectedInterests[i].name)
                        builderNames.append(selectedInterests[i].id)
                        if (i != selectedInterests.lastIndex) {
                            builderIds.append("\u3001")
                            builderNames.append(",")
                        }
                    }
                }

                likeIds = builderNames.toString()
                findViewById<EditText>(R.id.text_user_like).setText(builderIds.toString())
            }
        })

        // The dialog's selection is reset from businessId before each show, so a cleared region
        // (0) opens with no preset instead of the last loaded one.
        findViewById<EditText>(R.id.text_user_region).setOnClickListener {
            if (businessId == 0) {
                regionDialog?.setSelectedId(null)
            } else {
                regionDialog?.setSelectedId(businessId.toString())
            }
            regionDialog?.show()
        }

        findViewById<EditText>(R.id.text_user_age).setOnClickListener {
            ageDialog?.show()
        }

        findViewById<EditText>(R.id.text_user_sex).setOnClickListener {
            sexDialog?.show()
        }

        val editTextUserLike = findViewById<EditText>(R.id.text_user_like)
        // Removing the key listener stops typing into the field while it still takes clicks, and
        // long interest lists are cut with an ellipsis at the end.
        editTextUserLike.setKeyListener(null)
        editTextUserLike.setEllipsize(TextUtils.TruncateAt.END)
        editTextUserLike.setOnClickListener {
            interestDialog?.show()
        }

        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            submitUserInfo()
        }
    }
}

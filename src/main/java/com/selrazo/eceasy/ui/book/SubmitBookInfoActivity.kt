/*
 * Collects patient and contact details for a doctor appointment and submits them through
 * SubmitBookViewModel. One mutable BookSubmitModel, read from the launching intent's extras in
 * initObjects, is shared by every handler. initData fills the views from that model, attaches text
 * watchers and LiveData observers, and requests the confirm-page data. initListeners wires the
 * checkboxes, radio groups, calendar dialog and debounced submit button. Each edit writes back
 * into the model and re-runs isFormValid to enable or disable submit. A submit result opens
 * payment or the order detail, and finish always hands the current model back as the activity
 * result.
 */
package com.selrazo.eceasy.ui.book

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseVmActivity
import com.selrazo.eceasy.base.DataResult
import com.selrazo.eceasy.base.LoadStatus
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.config.LoginHelper
import com.selrazo.eceasy.dialog.CalendarDialog
import com.selrazo.eceasy.dialog.DialogFactory
import com.selrazo.eceasy.model.BookPeriodModel
import com.selrazo.eceasy.model.BookSubmitModel
import com.selrazo.eceasy.model.SubmitBookResultModel
import com.selrazo.eceasy.model.SubmitOrderDataModel
import com.selrazo.eceasy.ui.main.MainActivity
import com.selrazo.eceasy.ui.map.LookClinicMapActivity
import com.selrazo.eceasy.ui.pay.PayActivity
import com.selrazo.eceasy.ui.web.WebActivity
import com.selrazo.eceasy.util.AccountStore
import com.selrazo.eceasy.widget.ScrollEditTouchListener
import com.selrazo.eceasy.widget.UnComputeScrollView
import com.selrazo.eceasy.widget.calendar.BookingRequestPresenter
import com.selrazo.eceasy.widget.calendar.CalendarDateUtils
import com.selrazo.eceasy.widget.calendar.CalendarRequestFacade
import com.selrazo.eceasy.widget.calendar.DateRequestPresenter
import com.selrazo.eceasy.widget.calendar.DateAttrs
import com.selrazo.eceasy.widget.calendar.EventCallback
import com.selrazo.eceasy.widget.calendar.PeriodClickListener
import com.selrazo.eceasy.widget.calendar.PeriodRequestPresenter
import com.library.base.app.EventHelper
import com.library.base.utils.DateFormatUtils
import com.library.base.utils.KeyboardUtils
import com.library.base.utils.KeyboardVisibilityListener
import com.library.base.utils.NumberFormatUtils
import com.library.base.utils.ToastUtils
import com.library.base.utils.ValidateUtils
import com.library.base.utils.click.ClickDebouncer
import com.library.base.utils.imagedisplay.ImageLoader
import com.library.base.utils.spans.TextViewFormatter
import com.library.base.widget.ToolBarTitle
import com.library.base.utils.Navigator
import java.io.Serializable

class SubmitBookInfoActivity : BaseVmActivity() {

    /**
     * Scoped to this activity through the viewModels delegate; its two LiveData streams are
     * observed in initData.
     */
    private val viewModel: SubmitBookViewModel by viewModels()
    /**
     * The single model every listener writes into. It stays null when the "bookSubmitModel" extra
     * is missing or has another type, in which case most handlers do nothing and isFormValid
     * returns false.
     */
    private var bookSubmitModel: BookSubmitModel? = null
    /**
     * Built lazily by getOrCreateCalendarDialog and then reused; the dialog's own callbacks reach
     * it through this field, so it must be assigned before they fire.
     */
    private var calendarDialog: CalendarDialog? = null
    /**
     * Kept so onDestroy can detach keyboardListener from the same watcher instance it was added
     * to.
     */
    private var keyboardWatcher: KeyboardVisibilityListener? = null

    /**
     * Shows the caret in all seven inputs while the soft keyboard is up and hides it again when
     * the keyboard closes.
     */
    private val keyboardListener = object : KeyboardVisibilityListener.KeyboardCallback() {
        override fun onKeyboardShown(keyboardHeight: Int) {
            super.onKeyboardShown(keyboardHeight)
            findViewById<EditText>(R.id.et_patient_cn_name).isCursorVisible = true
            findViewById<EditText>(R.id.et_patient_identify).isCursorVisible = true
            findViewById<EditText>(R.id.et_contact_phone_area).isCursorVisible = true
            findViewById<EditText>(R.id.et_contact_phone).isCursorVisible = true
            findViewById<EditText>(R.id.et_contact_email).isCursorVisible = true
            findViewById<EditText>(R.id.et_contact_person_name).isCursorVisible = true
            findViewById<EditText>(R.id.et_note).isCursorVisible = true

            val note = findViewById<EditText>(R.id.et_note)
            // Only the note field is lifted, because it sits low in the form: the caret moves to
            // the end of the text and the content shifts up by half the keyboard height, e.g. a
            // 900 px keyboard gives translationY of -450.
            if (note.isFocused) {
                findViewById<EditText>(R.id.et_note).setSelection(
                    findViewById<EditText>(R.id.et_note).text.length
                )
                val scrollView = findViewById<UnComputeScrollView>(R.id.view_content)
                scrollView.translationY = -keyboardHeight.toFloat() / 2
            }
        }

        override fun onKeyboardHidden() {
            super.onKeyboardHidden()
            findViewById<EditText>(R.id.et_patient_cn_name).isCursorVisible = false
            findViewById<EditText>(R.id.et_patient_identify).isCursorVisible = false
            findViewById<EditText>(R.id.et_contact_phone_area).isCursorVisible = false
            findViewById<EditText>(R.id.et_contact_phone).isCursorVisible = false
            findViewById<EditText>(R.id.et_contact_email).isCursorVisible = false
            findViewById<EditText>(R.id.et_contact_person_name).isCursorVisible = false
            findViewById<EditText>(R.id.et_note).isCursorVisible = false

            // Reset unconditionally, since the keyboard can close after focus has already left the
            // note field.
            val scrollView = findViewById<UnComputeScrollView>(R.id.view_content)
            scrollView.translationY = 0f
        }
    }

    /**
     * Shared by six inputs. Any change copies all six fields plus the checkbox state into the
     * model, not just the field that changed, so the model always mirrors the whole form. is_other
     * is 1 when the checkbox is ticked and 2 otherwise.
     */
    private val inputWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            bookSubmitModel?.let {
                it.is_other = if (findViewById<CheckBox>(R.id.checkbox).isChecked) 1 else 2
                it.name = findViewById<EditText>(R.id.et_patient_cn_name).text.toString()
                it.id_card = findViewById<EditText>(R.id.et_patient_identify).text.toString()
                it.phone_code = findViewById<EditText>(R.id.et_contact_phone_area).text.toString()
                it.phone = findViewById<EditText>(R.id.et_contact_phone).text.toString()
                it.email = findViewById<EditText>(R.id.et_contact_email).text.toString()
                it.representation = findViewById<EditText>(R.id.et_contact_person_name).text.toString()
            }
            // Re-evaluated on every keystroke so the button reflects the current text immediately.
            findViewById<TextView>(R.id.tv_submit).setEnabled(isFormValid())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_submit_book_info
    }

    override fun getAnalyticsPage(): TrackParams {
        return TrackParams(AnalyticsScreen.book_submit)
    }

    override fun isFinishOnBroadcast(): Boolean {
        return true
    }

    override fun initData(status: Bundle?) {
        findViewById<ToolBarTitle>(R.id.toolbarTitle).setViewLineVisible(true)
        TextViewFormatter.applyFormattedText(findViewById<TextView>(R.id.tv_patient_info))
        setupTermsLinks()
        // Rendered first from the values that arrived with the model; the orderDataLiveData
        // observer renders again once server values come back.
        updatePaymentFee()
        updateTipCheckbox()

        bookSubmitModel?.also {
            ImageLoader.loadDoctorAvatar(it.doctorAvatar, findViewById<ImageView>(R.id.iv_portrait))
            TextViewFormatter.setFormattedText(
                findViewById<TextView>(R.id.tv_doctor_name),
                it.doctorName
            )
            findViewById<TextView>(R.id.tv_speciality).text = it.specialtyName
            findViewById<TextView>(R.id.tv_clinic_name).text = it.clinicName
            findViewById<TextView>(R.id.tv_clinic_address).text = it.clinicAddress
            updateBookTimeText()

            // These setText calls run before the watchers are attached further down in this
            // method, so they do not rewrite the model through inputWatcher; the phone values
            // below are copied into the model explicitly for that reason.
            findViewById<CheckBox>(R.id.checkbox).isChecked = (it.is_other == 1)
            findViewById<EditText>(R.id.et_patient_cn_name).setText(it.name)
            findViewById<EditText>(R.id.et_patient_identify).setText(it.id_card)

            // When booking for someone else, an empty or null phone_code is replaced with "852" in
            // both the view and the model, and any stored phone is restored as is.
            if (findViewById<CheckBox>(R.id.checkbox).isChecked) {
                if (!it.phone_code.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.et_contact_phone_area).setText(it.phone_code)
                    bookSubmitModel?.phone_code = it.phone_code
                } else {
                    it.phone_code = "852"
                    findViewById<EditText>(R.id.et_contact_phone_area).setText(it.phone_code)
                    bookSubmitModel?.phone_code = it.phone_code
                }
                findViewById<EditText>(R.id.et_contact_phone).setText(it.phone)
            } else {
                // When booking for oneself, the model's phone values win and the logged-in user's
                // values are only a fallback. `?:` falls back on null only, so an empty string
                // already in the model is kept. If there is no user, both phone fields are left
                // empty.
                val user = AccountStore.getUserInfo()
                if (user != null) {
                    findViewById<EditText>(R.id.et_contact_phone_area)
                        .setText(it.phone_code ?: user.phoneAreaCode)
                    findViewById<EditText>(R.id.et_contact_phone)
                        .setText(it.phone ?: user.userPhone)
                    if (bookSubmitModel != null) {
                        bookSubmitModel!!.phone_code =
                            findViewById<EditText>(R.id.et_contact_phone_area).text.toString()
                    }
                    if (bookSubmitModel != null) {
                        bookSubmitModel!!.phone = findViewById<EditText>(R.id.et_contact_phone).text.toString()
                    }
                }
            }

            findViewById<EditText>(R.id.et_contact_email).setText(it.email)
            findViewById<EditText>(R.id.et_contact_person_name).setText(it.representation)
            findViewById<EditText>(R.id.et_note).setText(it.remark)

            // Values 1, 2 and 3 select rb_mr, rb_mrs and rb_miss; any other value leaves the group
            // unchecked.
            when (it.appellation) {
                1 -> findViewById<RadioGroup>(R.id.radio_group).check(R.id.rb_mr)
                2 -> findViewById<RadioGroup>(R.id.radio_group).check(R.id.rb_mrs)
                3 -> findViewById<RadioGroup>(R.id.radio_group).check(R.id.rb_miss)
            }

            when (it.repeat) {
                1 -> findViewById<RadioGroup>(R.id.radio_group_first_or_second).check(R.id.rb_first)
                2 -> findViewById<RadioGroup>(R.id.radio_group_first_or_second).check(R.id.rb_second)
            }

            when (it.repeat) {
                1 -> findViewById<RadioGroup>(R.id.radio_group_first_or_second).check(R.id.rb_first)
                2 -> findViewById<RadioGroup>(R.id.radio_group_first_or_second).check(R.id.rb_second)
            }

            // choice 1 to 3 map to am, pm and later; 0 leaves all three unchecked. choice is not
            // part of isFormValid, so this preference is optional.
            when (it.choice) {
                1 -> findViewById<RadioGroup>(R.id.radio_group_select_time).check(R.id.rb_am)
                2 -> findViewById<RadioGroup>(R.id.radio_group_select_time).check(R.id.rb_pm)
                3 -> findViewById<RadioGroup>(R.id.radio_group_select_time).check(R.id.rb_later_determine)
            }

            // Runs after all values are restored, so a draft that is already complete opens with
            // submit enabled.
            findViewById<TextView>(R.id.tv_submit).setEnabled(isFormValid())
        }

        // Marks the last character of each required field's title in red.
        highlightLastChar(findViewById<TextView>(R.id.tv_patient_name_title))
        highlightLastChar(findViewById<TextView>(R.id.tv_patient_identify))
        highlightLastChar(findViewById<TextView>(R.id.tv_appellation_title))
        highlightLastChar(findViewById<TextView>(R.id.tv_first_book_or_second_title))
        highlightLastChar(findViewById<TextView>(R.id.tv_phone_title))
        highlightLastChar(findViewById<TextView>(R.id.tv_contact_name_title))

        findViewById<EditText>(R.id.et_patient_cn_name).addTextChangedListener(inputWatcher)
        findViewById<EditText>(R.id.et_patient_identify).addTextChangedListener(inputWatcher)
        findViewById<EditText>(R.id.et_contact_phone_area).addTextChangedListener(inputWatcher)
        findViewById<EditText>(R.id.et_contact_phone).addTextChangedListener(inputWatcher)
        findViewById<EditText>(R.id.et_contact_email).addTextChangedListener(inputWatcher)
        findViewById<EditText>(R.id.et_contact_person_name).addTextChangedListener(inputWatcher)

        // Separate watcher for the note: it updates the counter, e.g. 37 characters gives
        // "37/100", and copies the text into remark. It does not touch the submit state, because
        // remark is not checked by isFormValid.
        findViewById<EditText>(R.id.et_note).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tv_note_num).text = "${s?.length ?: 0}/100"
                if (bookSubmitModel != null) {
                    bookSubmitModel!!.remark = s.toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        findViewById<EditText>(R.id.et_note)
            .setOnTouchListener(ScrollEditTouchListener(findViewById<EditText>(R.id.et_note)))

        // Loading shows the dialog and Fail toasts the server message. Success branches on
        // is_open_pay: 1 hands the order_sn to PayActivity; anything else starts MainActivity at
        // tab 0 and then BookOrderDetailActivity for that order. Other statuses are ignored.
        viewModel.resultLiveData.observe(this, object : Observer<DataResult<SubmitBookResultModel>> {
            override fun onChanged(result: DataResult<SubmitBookResultModel>) {
                when (result.status) {
                    LoadStatus.Success -> {
                        hideLoading()
                        if (bookSubmitModel != null && bookSubmitModel!!.is_open_pay == 1) {
                            PayActivity.getPayData(
                                getActivity(),
                                result.data?.order_sn,
                                true
                            )
                        } else {
                            MainActivity.startWithIndex(getActivity(), 0)
                            BookOrderDetailActivity.start(
                                getActivity(),
                                result.data?.order_sn
                            )
                        }
                    }

                    LoadStatus.Loading -> showLoadingDialog()
                    LoadStatus.Fail -> {
                        hideLoading()
                        ToastUtils.showToastMessage(result.message)
                    }

                    else -> {}
                }
            }
        })

        // Server values for the tip checkbox flag, reserve_fee and is_open_pay overwrite the
        // model. Both sections are then re-rendered and a price-change event is broadcast through
        // EventHelper.
        viewModel.orderDataLiveData.observe(this, object : Observer<SubmitOrderDataModel> {
            override fun onChanged(data: SubmitOrderDataModel) {
                dismissLoadingDialog()
                if (bookSubmitModel != null) {
                    bookSubmitModel!!.isShow_tip_checkbox = data.isShow_tip_checkbox
                    bookSubmitModel!!.reserve_fee = data.clinics_info.reserve_fee
                    bookSubmitModel!!.is_open_pay = data.clinics_info.is_open_pay
                }
                updatePaymentFee()
                updateTipCheckbox()
                EventHelper.post(
                    EventHelper.createEventBundle(AppUrls.doctorClinicPriceChangeEvent)
                )
            }
        })

        // Issued last, after both observers are registered, so the response is always delivered to
        // them.
        viewModel.loadOrderConfirmPageData(bookSubmitModel)
    }

    /**
     * Reads the model under the same "bookSubmitModel" key that Launcher.start writes; a missing
     * or wrongly typed extra leaves the field null.
     */
    override fun initObjects() {
        val intent = intent
        var status: Serializable? = null
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                status = bundle.getSerializable("bookSubmitModel")
            }
        }
        if (status != null && status is BookSubmitModel) {
            bookSubmitModel = status
        }
    }

    override fun initListeners() {
        // Watches root_view for keyboard visibility; the instance is stored for removal in
        // onDestroy.
        val watcher = KeyboardVisibilityListener(findViewById<LinearLayout>(R.id.root_view))
        watcher.addListener(keyboardListener)
        keyboardWatcher = watcher

        findViewById<LinearLayout>(R.id.ll_clinic_address).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                bookSubmitModel?.let { model ->
                    if (model.clinicName?.isEmpty() != false) {
                        return
                    }
                    LookClinicMapActivity.start(
                        getActivity(), model.clinicName ?: "",
                        model.clinicAddress ?: "", model.lat, model.lon
                    )
                }
            }
        })

        findViewById<LinearLayout>(R.id.ll_book_time).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showCalendar()
            }
        })

        // When the user toggles this box, the phone fields are reset: ticked sets area code "852"
        // with an empty number and shows the contact-person field; unticked restores the user's
        // own phone and hides it. Those setText calls pass through inputWatcher, which updates the
        // model and the submit state.
        findViewById<CheckBox>(R.id.checkbox)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    bookSubmitModel?.let {
                        it.is_other = if (findViewById<CheckBox>(R.id.checkbox).isChecked) 1 else 2
                    }
                    if (isChecked) {
                        findViewById<EditText>(R.id.et_contact_phone_area).setText("852")
                        findViewById<EditText>(R.id.et_contact_phone).setText("")
                        findViewById<TextView>(R.id.tv_contact_name_title).visibility = View.VISIBLE
                        findViewById<EditText>(R.id.et_contact_person_name).visibility = View.VISIBLE
                    } else {
                        val user = AccountStore.getUserInfo()
                        if (user != null) {
                            findViewById<EditText>(R.id.et_contact_phone_area)
                                .setText(user.phoneAreaCode)
                            findViewById<EditText>(R.id.et_contact_phone)
                                .setText(user.userPhone)
                        }
                        findViewById<TextView>(R.id.tv_contact_name_title).visibility = View.GONE
                        findViewById<EditText>(R.id.et_contact_person_name).visibility = View.GONE
                    }
                }
            })

        // protocol_option becomes 1 or 0; it is not required by isFormValid.
        findViewById<CheckBox>(R.id.checkbox_tip)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    bookSubmitModel?.let {
                        it.protocol_option = if (isChecked) 1 else 0
                    }
                }
            })

        // Maps the selected button back to appellation 1 to 3; any other id, including -1 when
        // cleared, keeps the previous value.
        findViewById<RadioGroup>(R.id.radio_group)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                    when (checkedId) {
                        R.id.rb_mr -> bookSubmitModel?.let { it.appellation = 1 }
                        R.id.rb_mrs -> bookSubmitModel?.let { it.appellation = 2 }
                        R.id.rb_miss -> bookSubmitModel?.let { it.appellation = 3 }
                        else -> {}
                    }
                    findViewById<TextView>(R.id.tv_submit).setEnabled(isFormValid())
                }
            })

        // repeat becomes 1 or 2; isFormValid needs it above zero.
        findViewById<RadioGroup>(R.id.radio_group_first_or_second)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                    if (checkedId == R.id.rb_first) {
                        bookSubmitModel?.let { it.repeat = 1 }
                    } else if (checkedId == R.id.rb_second) {
                        bookSubmitModel?.let { it.repeat = 2 }
                    }
                    findViewById<TextView>(R.id.tv_submit).setEnabled(isFormValid())
                }
            })

        // Tapping the option that is already chosen clears the group and sets choice to 0, making
        // this preference deselectable, which a plain RadioGroup does not allow. For example,
        // choice 1 plus a tap on AM gives 0, and a second tap gives 1 again. The pm and later
        // buttons follow the same pattern with 2 and 3.
        findViewById<RadioButton>(R.id.rb_am).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (bookSubmitModel != null && bookSubmitModel!!.choice == 1) {
                    findViewById<RadioGroup>(R.id.radio_group_select_time).clearCheck()
                    bookSubmitModel?.choice = 0
                } else {
                    bookSubmitModel?.choice = 1
                }
            }
        })

        findViewById<RadioButton>(R.id.rb_pm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (bookSubmitModel != null && bookSubmitModel!!.choice == 2) {
                    findViewById<RadioGroup>(R.id.radio_group_select_time).clearCheck()
                    bookSubmitModel?.choice = 0
                } else {
                    bookSubmitModel?.choice = 2
                }
            }
        })

        findViewById<RadioButton>(R.id.rb_later_determine)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (bookSubmitModel != null && bookSubmitModel!!.choice == 3) {
                        findViewById<RadioGroup>(R.id.radio_group_select_time).clearCheck()
                        bookSubmitModel?.choice = 0
                    } else {
                        bookSubmitModel?.choice = 3
                    }
                }
            })

        // Starts non-focusable so a touch does not focus it directly. The first click makes it
        // focusable, requests focus and opens the keyboard explicitly.
        findViewById<EditText>(R.id.et_contact_phone_area).setFocusable(false)
        findViewById<EditText>(R.id.et_contact_phone_area).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<EditText>(R.id.et_contact_phone_area).setFocusable(true)
                findViewById<EditText>(R.id.et_contact_phone_area).setFocusableInTouchMode(true)
                findViewById<EditText>(R.id.et_contact_phone_area).requestFocus()
                findViewById<EditText>(R.id.et_contact_phone_area).findFocus()
                KeyboardUtils.showKeyboard(
                    getActivity(), findViewById<EditText>(R.id.et_contact_phone_area)
                )
            }
        })

        // Gaining focus clears any error. On losing focus, a non-empty text that ValidateUtils
        // rejects shows the error label and red border. An empty email is accepted, and the error
        // stays visible until the field is focused again.
        findViewById<EditText>(R.id.et_contact_email)
            .setOnFocusChangeListener(object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View, hasFocus: Boolean) {
                    if (hasFocus) {
                        findViewById<TextView>(R.id.tv_email_error).visibility = View.INVISIBLE
                        findViewById<EditText>(R.id.et_contact_email).background = ContextCompat.getDrawable(
                            getActivity(), R.drawable.vw_input_gray
                        )
                    } else {
                        val email = findViewById<EditText>(R.id.et_contact_email).text.toString()
                        if (email.length > 0 && !ValidateUtils.isEmail(email)) {
                            findViewById<TextView>(R.id.tv_email_error).visibility = View.VISIBLE
                            findViewById<EditText>(R.id.et_contact_email).background = ContextCompat.getDrawable(
                                getActivity(), R.drawable.vw_input_red
                            )
                        }
                    }
                }
            })

        // Debounced against repeated taps. The email is re-checked here because the user may tap
        // submit without the email field ever losing focus. Nothing is sent when the model is null
        // or the form is incomplete.
        ClickDebouncer.setDebouncedClickListener(findViewById<TextView>(R.id.tv_submit)) {
            if (bookSubmitModel != null) {
                val email = findViewById<EditText>(R.id.et_contact_email).text.toString()
                if (email.length > 0 && !ValidateUtils.isEmail(email)) {
                    ToastUtils.showToastMessage(getString(R.string.tips_email_error))
                    return@setDebouncedClickListener
                }
                if (isFormValid()) {
                    viewModel.submitBookInfo(bookSubmitModel!!, this@SubmitBookInfoActivity)
                }
            }
        }
    }

    /**
     * Every exit, including the cancel and error paths that call finish, returns RESULT_OK with
     * the current model under "result_model"; the model may be null.
     */
    override fun finish() {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putSerializable("result_model", bookSubmitModel)
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)

        super.finish()
    }

    /**
     * The displayed time is the first colon-separated segment of prepareSlot. tv_book_time shows
     * prepareDate and that segment joined by a space, while the date line uses DateFormatUtils'
     * Chinese formatting.
     */
    fun updateBookTimeText() {
        if (bookSubmitModel != null) {
            val time = CalendarDateUtils
                .firstColonSegment(
                    bookSubmitModel!!.prepareSlot
                )
            val bookTime = "${bookSubmitModel!!.prepareDate} $time"
            TextViewFormatter.setFormattedText(
                findViewById<TextView>(R.id.tv_book_time),
                bookTime
            )
            findViewById<TextView>(R.id.tv_date_info).text =
                DateFormatUtils.formatChineseDate(bookSubmitModel!!.prepareDate)
            findViewById<TextView>(R.id.tv_time_info).text = time
        }
    }

    /**
     * Lets dialog callbacks read the latest model at the moment they run.
     */
    fun getBookSubmitModel(): BookSubmitModel? {
        return bookSubmitModel
    }

    fun openWebPage(url: String?, title: Int) {
        WebActivity.open(getActivity(), url, getString(title), true)
    }

    /**
     * The checkbox is restored from protocol_option only when the section is shown; when it is
     * hidden, protocol_option keeps whatever value it had.
     */
    fun updateTipCheckbox() {
        bookSubmitModel?.let {
            if (it.isShow_tip_checkbox) {
                findViewById<LinearLayout>(R.id.ll_temp_tip).visibility = View.VISIBLE
                findViewById<CheckBox>(R.id.checkbox_tip).isChecked = (it.protocol_option == 1)
            } else {
                findViewById<LinearLayout>(R.id.ll_temp_tip).visibility = View.GONE
            }
        }
    }

    /**
     * reserve_fee is treated as hundredths: 12345 becomes "123.45" before NumberFormatUtils
     * formats it and a "$" is prefixed. The fee row and the suffix on the button appear only when
     * is_open_pay is 1 and the fee is not negative, so a zero fee is still shown.
     */
    fun updatePaymentFee() {
        bookSubmitModel?.let {
            if (it.is_open_pay == 1 && it.reserve_fee >= 0) {
                findViewById<LinearLayout>(R.id.ll_book_fee).visibility = View.VISIBLE
                val fee = NumberFormatUtils.formatString((it.reserve_fee / 100.0).toString())
                val feeText = "$${fee}"

                TextViewFormatter.setFormattedText(
                    findViewById<TextView>(R.id.tv_clinic_money),
                    feeText
                )
                findViewById<TextView>(R.id.tv_submit).text =
                    "${getString(R.string.book_immediately)} $feeText"
            } else {
                findViewById<LinearLayout>(R.id.ll_book_fee).visibility = View.GONE
                findViewById<TextView>(R.id.tv_submit).text =
                    getString(R.string.book_immediately)
            }
            TextViewFormatter.applyFormattedText(findViewById<TextView>(R.id.tv_submit))
        }
    }

    /**
     * Hides the loading dialog and passes code and msg to BookStatusDialogs with eight handlers,
     * returning its result. Which handler runs for which code is decided there. The handlers
     * either finish this screen, reopen the calendar at the current date and slot, or reload the
     * confirm-page data.
     */
    fun showSubmitError(code: Int, msg: String?): Boolean {
        dismissLoadingDialog()
        return BookStatusDialogs.showStatusDialog(
            getActivity(),
            msg,
            code,
            { _, _ ->
                finish()
            },

            { _, _ ->
                dismissLoadingDialog()
                // The existing calendar is dismissed before being shown again for the stored date
                // and slot.
                calendarDialog?.dismiss()
                getOrCreateCalendarDialog()?.showForDate(
                    getBookSubmitModel()?.prepareDate,
                    getBookSubmitModel()?.prepareSlot
                )
            },

            { _, _ ->
                finish()
            },

            { _, _ ->
                dismissLoadingDialog()
                calendarDialog?.dismiss()
                getOrCreateCalendarDialog()?.showForDate(
                    getBookSubmitModel()?.prepareDate,
                    getBookSubmitModel()?.prepareSlot
                )
            },

            { _, _ ->
                dismissLoadingDialog()
                getOrCreateCalendarDialog()?.showForDate(
                    getBookSubmitModel()?.prepareDate,
                    getBookSubmitModel()?.prepareSlot
                )
            },

            { _, _ ->
                finish()
            },

            { _, _ ->
                dismissLoadingDialog()
                // After the user confirms this dialog, the calendar is closed and the confirm-page
                // data is reloaded; the orderDataLiveData observer then refreshes the fee.
                val dialog = DialogFactory.createOneLineDialog(
                    getActivity(),
                    getString(R.string.doctor_book_fee_change)
                ) {
                    calendarDialog?.dismiss()
                    viewModel.loadOrderConfirmPageData(
                        getBookSubmitModel()
                    )
                }
                dialog.show()
            },

            { _, _ ->
                dismissLoadingDialog()
                viewModel.loadOrderConfirmPageData(getBookSubmitModel())
            }
        )
    }

    /**
     * Adds two clickable spans at fixed character offsets, 16 to 21 and 22 to 26, of the string
     * resource. The offsets are not derived from the text, so every translation must keep the link
     * words at those positions. A string shorter than 26 characters makes setSpan throw
     * IndexOutOfBoundsException.
     */
    private fun setupTermsLinks() {
        val fullText = getString(R.string.sun_book_info_i_have_read)
        val ss = SpannableString(fullText)

        val startIndex1 = 16
        val endIndex1 = 21

        val startIndex2 = 22
        val endIndex2 = 26

        // 用户协议点击事件
        val termsClickSpan = object : ClickableSpan() {
            // The highlight colour is set to transparent so the tapped link shows no press
            // background, and then the URL stored under the merchant key opens in WebActivity.
            override fun onClick(widget: View) {
                if (widget is TextView) {
                    widget.highlightColor = ContextCompat.getColor(
                        getActivity(),
                        R.color.transparent
                    )
                }
                openWebPage(
                    AccountStore.getMerchantString(
                        "sp_key_terms_detail_url"
                    ), R.string.user_agreement
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(
                    getActivity(),
                    R.color.color_fb821b
                ) // 设置点击文字颜色
                ds.isUnderlineText = false // 去除下划线
                ds.clearShadowLayer() // 去除阴影
            }
        }

        // 隐私政策点击事件
        val privacyClickSpan = object : ClickableSpan() {
            // Same handling as the terms span, but opens the privacy URL stored under its own
            // merchant key.
            override fun onClick(widget: View) {
                if (widget is TextView) {
                    widget.highlightColor = ContextCompat.getColor(
                        getActivity(),
                        R.color.transparent
                    )
                }
                openWebPage(
                    AccountStore.getMerchantString(
                        "sp_key_private_url"
                    ), R.string.privacy_policy
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(
                    getActivity(),
                    R.color.color_fb821b
                ) // 设置点击文字颜色
                ds.isUnderlineText = false // 去除下划线
                ds.clearShadowLayer() // 去除阴影
            }
        }

        // 应用点击事件到对应位置
        ss.setSpan(termsClickSpan, startIndex1, endIndex1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        ss.setSpan(privacyClickSpan, startIndex2, endIndex2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // 设置 TextView
        val tvScheme = findViewById<TextView>(R.id.tv_scheme)
        tvScheme.text = ss
        // Without LinkMovementMethod the ClickableSpans would draw but never receive taps.
        tvScheme.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Colours only the final character. For a five-character title, index 4 turns red. Texts
     * shorter than two characters are left untouched. Rebuilding from toString drops any spans the
     * text already had.
     */
    private fun highlightLastChar(textView: TextView) {
        val original = textView.text.toString()

        if (original.length < 2) return  // 确保字符串长度足够

        val spannable = SpannableString(original)
        spannable.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    getActivity(),
                    R.color.color_red_FF5252
                )
            ),
            original.length - 1,
            original.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        textView.setText(spannable)
    }

    /**
     * The calendar opens only while the base class's user scheme dialog is absent or not showing.
     */
    private fun showCalendar() {
        val dialog = getUserSchemeDialog()
        if (dialog == null || !dialog.isShowing()) {
            val calendarDialog = getOrCreateCalendarDialog()
            if (calendarDialog != null) {
                calendarDialog.showForDate(
                    bookSubmitModel?.prepareDate,
                    bookSubmitModel?.prepareSlot
                )
            }
        }
    }

    /**
     * Requires a date, a slot, a non-zero appellation, a repeat above zero and a name. The
     * identity check passes only for a non-empty value of exactly four characters: "A12B" passes,
     * while "A123456" and an empty value fail. Phone code and phone are then required, and
     * representation only when the checkbox is ticked. Email, choice and remark are not checked
     * here.
     */
    private fun isFormValid(): Boolean {
        if (bookSubmitModel != null) {
            if (bookSubmitModel!!.prepareDate.isNullOrEmpty()) {
                return false
            }
            if (bookSubmitModel!!.prepareSlot.isNullOrEmpty()) {
                return false
            }
            if (bookSubmitModel!!.appellation == 0) {
                return false
            }
            if (bookSubmitModel!!.repeat <= 0) {
                return false
            }
            if (bookSubmitModel!!.name.isNullOrEmpty()) {
                return false
            }
            if (!bookSubmitModel!!.id_card.isNullOrEmpty() && !(bookSubmitModel!!.id_card!!.length != 4 && bookSubmitModel!!.id_card!!.isNotEmpty())) {
                if (bookSubmitModel!!.phone_code.isNullOrEmpty()) {
                    return false
                }
                if (bookSubmitModel!!.phone.isNullOrEmpty()) {
                    return false
                }
                if (findViewById<CheckBox>(R.id.checkbox).isChecked) {
                    if (bookSubmitModel!!.representation.isNullOrEmpty()) {
                        return false
                    }
                }
            } else {
                return false
            }
        } else {
            return false
        }
        return true
    }

    /**
     * Built once; doctorId, clinicId and reserve_fee are read into the facade only at this moment.
     * The same facade serves as the dialog's period loader, order checker and data loader.
     */
    private fun getOrCreateCalendarDialog(): CalendarDialog? {
        if (calendarDialog == null) {
            val repository = CalendarRequestFacade()
            repository.setDoctorId(bookSubmitModel?.doctorId)
            repository.setClinicId(bookSubmitModel?.clinicId)
            repository.setReserveFee(bookSubmitModel?.reserve_fee)
            repository.setPeriodPresenter(PeriodRequestPresenter())
            repository.setBookingPresenter(BookingRequestPresenter())
            repository.setDatePresenter(DateRequestPresenter())

            val dialog =
                DialogFactory.createCalendarDialog(getActivity())
            dialog.setBookPeriodLoader(repository)
            dialog.setOrderChecker(repository)
            // Always hides the loading dialog first. Depending on the code, it either closes the
            // calendar and this screen, reloads the periods, reshows the stored date and slot,
            // toasts a fee change and reloads the confirm data, or just closes the calendar. Codes
            // not listed are ignored.
            dialog.setErrorListener(object : EventCallback {
                override fun onEvent(eventType: String?, errorCode: Int, errData: Any?) {
                    dismissLoadingDialog()
                    when (errorCode) {
                        110015 -> {
                            calendarDialog?.dismiss()
                            finish()
                        }

                        110016 -> {
                            calendarDialog?.loadBookPeriods()
                        }

                        110019 -> {
                            calendarDialog?.dismiss()
                            finish()
                        }

                        110020 -> {
                            calendarDialog?.loadBookPeriods()
                        }

                        110022 -> {
                            calendarDialog?.showForDate(
                                getBookSubmitModel()?.prepareDate,
                                getBookSubmitModel()?.prepareSlot
                            )
                        }

                        110023 -> {
                            calendarDialog?.dismiss()
                            finish()
                        }

                        110024 -> {
                            ToastUtils.showToastMessage(getActivity().getString(R.string.doctor_book_fee_change))
                            calendarDialog?.dismiss()
                            viewModel.loadOrderConfirmPageData(
                                getBookSubmitModel()
                            )
                        }

                        110029 -> {
                            calendarDialog?.dismiss()
                        }

                        else -> {}
                    }
                }
            })

            dialog.setDataLoader(repository)
            dialog.setSlotListener(object : PeriodClickListener {
                // A chosen slot closes the calendar and stores the formatted date, the slot's
                // prepare_slot and its beginHour, with 0 when the slot is null, before the time
                // text is refreshed.
                override fun onPeriodClick(v1: View?, attrs: DateAttrs?, slot: BookPeriodModel?) {
                    calendarDialog?.dismiss()

                    if (getBookSubmitModel() != null) {
                        getBookSubmitModel()!!.prepareDate = CalendarDateUtils
                            .formatDate(
                                attrs
                            )
                        getBookSubmitModel()!!.prepareSlot =
                            slot?.prepare_slot

                        getBookSubmitModel()!!.hour = slot?.beginHour ?: 0

                        updateBookTimeText()
                    }
                }
            })

            // This click callback closes the whole booking screen, not just the dialog.
            dialog.setClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    finish()
                }
            })
            // Preselects the model's current date and slot, so reopening the calendar lands on the
            // existing choice.
            dialog.setSelectedDate(bookSubmitModel?.prepareDate)
            dialog.withTimeSlot(bookSubmitModel?.prepareSlot)
            calendarDialog = dialog
            val calendarLayoutBinder = calendarDialog!!.getCalendarController()
            calendarLayoutBinder?.setSelectedTime(bookSubmitModel?.clinicName)
        }
        return calendarDialog
    }

    /**
     * Removes the listener from the stored watcher so it no longer calls into this activity's
     * views after destruction.
     */
    override fun onDestroy() {
        KeyboardUtils.hideKeyboard(getActivity())
        val watcher = keyboardWatcher
        watcher?.removeListener(keyboardListener)
        super.onDestroy()
    }

    /**
     * Hides the keyboard whenever the screen leaves the foreground.
     */
    override fun onStop() {
        super.onStop()
        KeyboardUtils.hideKeyboard(getActivity())
    }

    /**
     * Opens the screen only for a logged-in user; otherwise it goes to login and returns without
     * starting anything. The model is stored under the key that initObjects reads, and request
     * code 101 is passed for the result that finish sets.
     */
    companion object Launcher {
        fun start(context: Context, bookSubmitModel: BookSubmitModel) {
            if (!LoginHelper.isLoggedIn()) {
                LoginHelper.goToLogin(context)
                return
            }
            val bundle = Bundle()
            bundle.putSerializable("bookSubmitModel", bookSubmitModel)
            Navigator
                .startActivityWithAnimation(
                    context,
                    SubmitBookInfoActivity::class.java,
                    bundle = bundle,
                    requestCode = 101
                )
        }
    }
}

/*
 * A doctor search form. It gathers criteria from picker dialogs, a fee range slider and the search
 * text into one SearchConditionBean, then opens the result screen with that bean. initData sets
 * the default fee, creates most dialogs and asks the presenter for search options. The presenter's
 * showSearchOptions then hides rows that have no options and creates the hospital dialog. Each
 * dialog callback writes both its row label and fields of the shared condition. doSearch rebuilds
 * selectedConditions from those labels before launching results and sending analytics.
 */
package com.selrazo.eceasy.ui.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.transition.Fade
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsItemType
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseActivity
import com.selrazo.eceasy.config.MedicalCenterCache
import com.selrazo.eceasy.config.PrivateHospitalCache
import com.selrazo.eceasy.dialog.AreaSelectDialog
import com.selrazo.eceasy.dialog.BookTypeDialog
import com.selrazo.eceasy.dialog.BuildingDialog
import com.selrazo.eceasy.dialog.DoctorSubjectDialog
import com.selrazo.eceasy.dialog.DoctorSubjectDialog2
import com.selrazo.eceasy.dialog.HospitalSelectDialog
import com.selrazo.eceasy.dialog.TabbedSearchDialog
import com.selrazo.eceasy.model.AreaItemModel
import com.selrazo.eceasy.model.DoctorItemModel
import com.selrazo.eceasy.model.InsuranceItemModel
import com.selrazo.eceasy.model.SearchConditionBean
import com.selrazo.eceasy.model.SearchOptionListModel
import com.selrazo.eceasy.widget.SearchView
import com.library.base.app.AppGlobals
import com.library.base.model.WrapModel
import com.library.base.utils.KeyboardUtils
import com.library.base.utils.Logger
import com.library.base.utils.click.ClickDebouncer
import com.library.base.widget.seekbar.OnRangeChangedListener
import com.library.base.widget.seekbar.RangeSeekBar

class SearchDoctorActivity : BaseActivity<DoctorSearchPresenter>(), DoctorSearchView {

    companion object {
        /**
         * Opens this screen with a scene transition, pairing shareView with the back-home
         * transition name so that view animates into place.
         */
        fun start(shareView: View, context: Activity) {
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                context,
                Pair<View, String>(shareView, context.getString(R.string.transition_search_back_home))
            )
            val starter = Intent(context, SearchDoctorActivity::class.java)
            context.startActivity(starter, options.toBundle())
        }
    }

    //==============dialog============
    private var subjectDialog: DoctorSubjectDialog? = null
    /**
     * Dialog fields stay null until created. Clicks reach them through ?., so a tap on a row whose
     * dialog does not exist yet does nothing. The coupon dialog is built on its first tap, and the
     * hospital dialog only after showSearchOptions.
     */
    private var areaDialog: AreaSelectDialog? = null
    private var buildingDialog: BuildingDialog? = null
    private var bookTypeDialog: BookTypeDialog? = null
    private var couponDialog: DoctorSubjectDialog2? = null
    private var hospitalDialog: TabbedSearchDialog? = null

    //=============fee==============
    private var minFee = 0
    /**
     * minFee and maxFee are the slider bounds and also the default range; feeChanged is measured
     * against them.
     */
    private val maxFee = 5000
    /**
     * Becomes true once the chosen range differs from 0..5000, and it decides whether the fee
     * label joins the search summary.
     */
    private var feeChanged = false

    /**
     * Every dialog callback, onActivityResult and updateFeeRange write into this bean, and
     * doSearch passes it to the result screen. selectedConditions holds plain label strings and is
     * rebuilt on every search.
     */
    private var condition: SearchConditionBean = SearchConditionBean()
    private val selectedConditions = ArrayList<String>()

    override fun getLayoutId(): Int = R.layout.activity_search_doctor

    /**
     * updateFeeRange runs first so the condition and fee label hold the default range before the
     * slider is touched. The argument to loadSearchOptions is passed through unchanged.
     */
    override fun initData(savedInstanceState: Bundle?) {
        updateFeeRange(minFee, maxFee)
        initDialogs()
        presenter?.loadSearchOptions(31)
    }

    override fun initObjects() {
        setSwipeBackEnabled(false)
    }

    override fun initListeners() {
        window.enterTransition = Fade()
        window.exitTransition = Fade()
        val searchView: SearchView = findViewById(R.id.search_view)
        val root = findViewById<LinearLayout>(R.id.ll_root)
        // Paired with detachKeyboardListener in onDestroy.
        searchView.attachKeyboardListener(root)
        searchView.setSearchViewClickListener(object : SearchView.SearchViewListener{
            override fun onSearchSubmitted(input: String) {
                KeyboardUtils.hideSoftInput(getActivity())
                doSearch()
            }
            override fun onSearchClicked() {
                // Tapping the search view closes this screen with the reverse shared-element
                // transition.
                androidx.core.app.ActivityCompat.finishAfterTransition(getActivity())
            }
            override fun onSearchTextChanged(input: String) {}
        })
        findViewById<LinearLayout>(R.id.ll_doctor_subject).setOnClickListener{
            // The dialog is seeded with the stored selection before showing, so it reflects the
            // current condition; the same pattern applies to the next three rows.
            subjectDialog?.setSelectedId(condition.specifiedCategoryDataCode)
            subjectDialog?.show()
        }
        findViewById<LinearLayout>(R.id.ll_select_region).setOnClickListener {
            areaDialog?.setPreselectedIds(condition.belongAreaDataCodeList)
            areaDialog?.show()
        }
        findViewById<LinearLayout>(R.id.ll_book_type).setOnClickListener {
            bookTypeDialog?.selectType(condition.tag)
            bookTypeDialog?.show()
        }
        findViewById<LinearLayout>(R.id.ll_select_house).setOnClickListener {
            buildingDialog?.setPreselectedKeys(condition.buildingDataCodeList)
            buildingDialog?.show()
        }
        //---------临床优惠------------
        findViewById<LinearLayout>(R.id.ll_select_clinic_coupon).setOnClickListener {
            // The coupon dialog is created on the first tap and reused, so later taps show the
            // earlier choice.
            if (couponDialog == null) {
                couponDialog = DoctorSubjectDialog2(getActivity())
                couponDialog?.withDefaultItems()
                couponDialog?.setListener(object : DoctorSubjectDialog2.OnSubjectSelectedListener {
                    override fun onSelected(name: String?, id: Int?) {
                        findViewById<TextView>(R.id.tv_select_clinic_coupon).text = name
                        // collectSearchConditions adds the private_book label only when this id
                        // equals 1.
                        condition.medicalVoucher = id
                    }
                })
            }
            couponDialog?.show()
        }
        //---------初始化保险------------
        findViewById<LinearLayout>(R.id.ll_select_medical_insurance).setOnClickListener {
            // Unlike the other pickers, a new dialog is built on every tap and handed the stored
            // insurance codes through restoreSelection.
            val insuranceDialog = HospitalSelectDialog(getActivity())
            insuranceDialog.setCallback(object : HospitalSelectDialog.SelectionCallback {
                override fun onSubmit(names: String, dataCodeList: ArrayList<String>) {
                    findViewById<TextView>(R.id.tv_select_medical_insurance).text = names
                    condition.medicalInsuranceDataCodeList = dataCodeList
                }
                override fun onSelectionChanged(selected: ArrayList<InsuranceItemModel>?) {}
            })
            insuranceDialog.restoreSelection(condition.medicalInsuranceDataCodeList)
        }
        //--------初始化seekBar----------------------
        val seekBar = findViewById<RangeSeekBar>(R.id.range_seekbar)
        // Both thumbs start at the full default range, 0 to 5000.
        seekBar.setProgress(minFee.toFloat(), maxFee.toFloat())
        seekBar.setOnRangeChangedListener(object : OnRangeChangedListener{
            override fun onRangeChanged(view: RangeSeekBar?, min: Float, max: Float, isFromUser: Boolean) {
                Logger.debug("==xxxx=======" + min + "   " + max + "  " +  isFromUser)
                // round both ends to the nearest hundred
                val adjustedMin = (min.toInt() + 50) / 100 * 100
                val adjustedMax = (max.toInt() + 50) / 100 * 100
                // When both ends round to the same hundred, one thumb is moved to keep a 100 gap
                // instead of storing a zero-width range. At 0 the range becomes 0..100, and at
                // 5000 it becomes 4900..5000. Otherwise, for thumbs at 1230 and 1270 (both 1200),
                // a user drag gives 1100..1200 and a programmatic change gives 1200..1300.
                if (adjustedMin == adjustedMax) {
                    if (adjustedMin == minFee) {
                        seekBar.setProgress(minFee.toFloat(), minFee.toFloat() + 100)
                    } else if (adjustedMin == maxFee) {
                        seekBar.setProgress(maxFee.toFloat() - 100, maxFee.toFloat())
                    } else if (isFromUser) {
                        seekBar.setProgress(adjustedMin.toFloat()  - 100, adjustedMax.toFloat())
                    } else {
                        seekBar.setProgress(adjustedMin.toFloat(), adjustedMax.toFloat() + 100)
                    }
                } else {
                    // Only a distinct pair reaches updateFeeRange, so the slider path never hits
                    // its single-price branch.
                    updateFeeRange(adjustedMin, adjustedMax)
                }
            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {}

            override fun onStopTrackingTouch(view: RangeSeekBar?, leftValue: Float, rightValue: Float, isFromUser: Boolean) {}

        })
        //---------初始化私立医院------------
        findViewById<LinearLayout>(R.id.ll_select_private_hospital_or_medical_center).setOnClickListener {
            // Before showSearchOptions has run, hospitalDialog is null and this tap does nothing.
            hospitalDialog?.show()
        }
        //---------初始化医生搜索------------
        val btnSearch = findViewById<TextView>(R.id.tv_search)
        // The button is debounced. The keyboard submit path calls doSearch directly, without
        // debouncing.
        ClickDebouncer.setDebouncedClickListener(btnSearch) { this.doSearch() }
    }

    override fun getAnalyticsPage(): TrackParams = TrackParams(AnalyticsScreen.search_doctor)

    /**
     * The null checks make repeated calls harmless. Each listener stores the display name
     * alongside the code, because analytics and onActivityResult read those names later.
     */
    private fun initDialogs() {
        if (subjectDialog == null) {
            subjectDialog = DoctorSubjectDialog(getActivity())
            subjectDialog?.setListener(object : DoctorSubjectDialog.OnSubjectSelectedListener {
                override fun onSubjectSelected(name: String?, id: String?) {
                    findViewById<TextView>(R.id.tv_doctor_subject).setText(name)
                    condition.specifiedCategoryDataCode = id
                    condition.selectedSubjectName = name
                }
            })
        }
        if (areaDialog == null) {
            areaDialog = AreaSelectDialog(getActivity())
            areaDialog?.setListener(object : AreaSelectDialog.OnAreaSelectedListener {
                // Data codes come from selected while the label text comes from changed. Names are
                // joined with commas and the trailing comma is dropped, so items named X and Y
                // give "X,Y". If selected is null, neither the label nor the condition changes.
                override fun onAreaChanged(selected: ArrayList<AreaItemModel>?, changed: ArrayList<AreaItemModel>?) {
                    if (selected != null) {
                        val dataCodes = ArrayList<String>()
                        for (item in selected) {
                            dataCodes.add(item.id)
                        }
                        val builder = StringBuilder()
                        if (changed != null) {
                            for (item in changed) {
                                builder.append(item.areaName).append(",")
                            }
                        }
                        var names = builder.toString()
                        if (names.endsWith(",")) {
                            names = names.substring(0, names.length - 1)
                        }
                        findViewById<TextView>(R.id.tv_select_region).text = names
                        condition.belongAreaDataCodeList = dataCodes
                        condition.selectedAreaName = names
                    }
                }
            })
        }
        if (buildingDialog == null) {
            buildingDialog = BuildingDialog(getActivity())
            buildingDialog?.setListener(object : BuildingDialog.OnBuildingSelectedListener {
                override fun onSelected(name: String?, id: String?) {
                    // A null id clears the building filter to an empty list rather than storing
                    // null; otherwise the list holds exactly one code.
                    condition.buildingDataCodeList = if (id == null) arrayListOf() else arrayListOf(id)
                    findViewById<TextView>(R.id.tv_select_house).text = name
                    condition.selectedBuildingName = name
                }
            })
        }
        if (bookTypeDialog == null) {
            bookTypeDialog = BookTypeDialog(getActivity())
            // Default types are added before the listener is set, and before any selectType call
            // from the row click.
            bookTypeDialog?.addDefaultTypes()
            bookTypeDialog?.setListener(object : BookTypeDialog.OnBookTypeSelectedListener {
                override fun onSelected(name: String?, id: Int?) {
                    condition.tag = id
                    findViewById<TextView>(R.id.tv_book_type).text = name
                    condition.consultationTypeName = name
                }
            })
        }
    }

    private fun initHospitalDialog() {
        if (hospitalDialog == null) {
            hospitalDialog = TabbedSearchDialog(getActivity())
            hospitalDialog?.setListener(object : TabbedSearchDialog.OnSelectListener {
                override fun onSelect(name: String?, code: String?) {
                    // As with buildings, a null code becomes an empty list and a code becomes a
                    // one-element list.
                    condition.privateHospitalOrMedicalCenterDataCodeList =
                        if (code == null) arrayListOf() else arrayListOf(code)
                    condition.selectedPrivateHospitalOrMedicalCenterName = name
                    findViewById<TextView>(R.id.tv_select_private_hospital_or_medical_center).setText(name)
                }
            })
        }
    }

    /**
     * Results are accepted regardless of requestCode. A result that is not RESULT_OK, a missing
     * extra, or an extra of another type is ignored. Only subject, area, building and consultation
     * type are copied back; insurance, coupon, hospital and fee keep their current values.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        val result = data?.getSerializableExtra("searchConditionBean") as? SearchConditionBean ?: return
        val doctorSubject = findViewById<TextView>(R.id.tv_doctor_subject)
        doctorSubject.setText(result.selectedSubjectName)
        condition.specifiedCategoryDataCode = result.specifiedCategoryDataCode
        condition.selectedSubjectName = result.selectedSubjectName

        val selectRegion = findViewById<TextView>(R.id.tv_select_region)
        selectRegion.text = result.selectedAreaName
        condition.belongAreaDataCodeList = result.belongAreaDataCodeList
        condition.selectedAreaName = result.selectedAreaName

        val selectHouse = findViewById<TextView>(R.id.tv_select_house)
        selectHouse.text = result.selectedBuildingName
        condition.buildingDataCodeList = result.buildingDataCodeList
        condition.selectedBuildingName = result.selectedBuildingName

        val bookType = findViewById<TextView>(R.id.tv_book_type)
        bookType.text = result.consultationTypeName
        condition.tag = result.tag
        condition.consultationTypeName = result.consultationTypeName
    }

    override fun onDestroy() {
        // findViewById is null-safe here, and detaching happens before super.onDestroy.
        findViewById<SearchView>(R.id.search_view)?.detachKeyboardListener()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home button finishes with the reverse transition, but the superclass result is
            // still returned.
            android.R.id.home -> supportFinishAfterTransition()
            else -> {}
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A null searchOptions changes nothing and leaves hospitalDialog uncreated. Each row is hidden
     * when its option list is null or empty. The hospital row is hidden only when both the private
     * hospital and medical center lists are empty.
     */
    override fun showSearchOptions(searchOptions: WrapModel<SearchOptionListModel>?) {
        if (searchOptions != null) {
            val subject = findViewById<LinearLayout>(R.id.ll_doctor_subject)
            subject.visibility = if (searchOptions.data.specialties.isNullOrEmpty()) View.GONE else View.VISIBLE

            val region = findViewById<LinearLayout>(R.id.ll_select_region)
            region.visibility = if (searchOptions.data.areas.isNullOrEmpty()) View.GONE  else View.VISIBLE

            val building = findViewById<LinearLayout>(R.id.ll_select_house)
            building.visibility = if (searchOptions.data.buildings.isNullOrEmpty()) View.GONE else View.VISIBLE

            val hospital = findViewById<LinearLayout>(R.id.ll_select_private_hospital_or_medical_center)
            if (searchOptions.data.privateHospital.isNullOrEmpty()&&searchOptions.data.medicalCenter.isNullOrEmpty()) {
                hospital.visibility = View.GONE
            } else {
                val label = findViewById<TextView>(R.id.tv_private_hospital_or_medical_center_label)
                // The combined label is the default. If one list is empty, the label names only
                // the other source, and the cache for the empty source is overwritten with an
                // empty list.
                label.text = AppGlobals.getString(R.string.private_hospital_and_medical_center)
                if (searchOptions.data.privateHospital.isNullOrEmpty()) {
                    label.text = AppGlobals.getString(R.string.medical_center)
                    PrivateHospitalCache.savePrivateHospitals(ArrayList())
                }
                if (searchOptions.data.medicalCenter.isNullOrEmpty()) {
                    label.text = AppGlobals.getString(R.string.private_hospital)
                    MedicalCenterCache.saveMedicalCenters(ArrayList())
                }
                hospital.visibility = View.VISIBLE
            }
            // The hospital dialog is created whenever options arrive, even when its row stays
            // hidden.
            initHospitalDialog()
        }
    }

    override fun showDoctors(page: Int, doctors: List<DoctorItemModel>?) {}
    
    /**
     * "$$mMinFee" renders as a literal dollar sign followed by the value, so (100, 800) shows
     * "$100 - 800" and equal values such as (300, 300) show "$300". feeChanged is recomputed on
     * every call against the defaults.
     */
    fun updateFeeRange(minVal: Int, maxVal: Int) {
        val mMinFee = minVal
        val mMaxFee = maxVal
        feeChanged = minVal != minFee || maxVal != maxFee
        var feeRange = "$$mMinFee - $mMaxFee"
        if (minVal == maxVal) {
            feeRange = "$" + mMinFee
        }
        findViewById<TextView>(R.id.tv_fee_value).text = feeRange
        condition.consultationFeeMin = mMinFee
        condition.consultationFeeMax = mMaxFee
    }

    private fun collectSearchConditions() {
        // Cleared first so repeated searches from this screen do not pile up old labels.
        selectedConditions.clear()
        val searchInput = findViewById<SearchView>(R.id.search_view).inputContent
        if (searchInput.isNotEmpty()) {
            selectedConditions.add(searchInput)
        }
        // doctorName is set even when the input is empty, so an earlier name never carries over.
        condition.doctorName = searchInput

        // The summary is built in a fixed order: text, subject, region, building, hospital,
        // coupon, insurance, then fee. Values are read from the visible labels, not from the
        // condition.
        appendConditionText(findViewById<TextView>(R.id.tv_doctor_subject), false)

        appendConditionText(findViewById<TextView>(R.id.tv_select_region), true)

        appendConditionText(findViewById<TextView>(R.id.tv_select_house), true)

        appendConditionText(findViewById<TextView>(R.id.tv_select_private_hospital_or_medical_center), false)

        if (condition.medicalVoucher != null && condition.medicalVoucher == 1) {
            selectedConditions.add(getString(R.string.private_book))
        }

        appendConditionText(findViewById<TextView>(R.id.tv_select_medical_insurance), true)

        // The fee label is added only when the range differs from the default 0..5000.
        if (feeChanged) {
            appendConditionText(findViewById<TextView>(R.id.tv_fee_value), false)
        }

        AnalyticsTracker.trackSearch(
            searchInput,
            findViewById<TextView>(R.id.tv_doctor_subject).text.toString(),
            findViewById<TextView>(R.id.tv_select_region).text.toString(),
            findViewById<TextView>(R.id.tv_select_house).text.toString(),
            findViewById<TextView>(R.id.tv_select_medical_insurance).text.toString()
        )
    }

    /**
     * Empty labels are skipped. With split set, "X,Y" adds two entries; the parts are not trimmed,
     * so "X, Y" adds " Y" with its leading space.
     */
    private fun appendConditionText(view: TextView, split: Boolean) {
        val text = view.text.toString()
        if (text.isNotEmpty()) {
            if (split) {
                for (item in text.split(",")) {
                    selectedConditions.add(item)
                }
            } else {
                selectedConditions.add(text)
            }
        }
    }

    /**
     * collectSearchConditions must run first, because the result screen receives condition and
     * selectedConditions as they stand at this call. Analytics are sent after the launch, using
     * the stored display names.
     */
    fun doSearch() {
        collectSearchConditions()
        SearchDoctorResultActivity.startWithCondition(getActivity(), condition, selectedConditions, AnalyticsScreen.doctor_list)
        AnalyticsTracker.trackSearchEvent(
            AnalyticsScreen.search_doctor,
            AnalyticsItemType.doctor.name,
            condition.doctorName,
            condition.selectedAreaName,
            condition.selectedBuildingName,
            condition.selectedSubjectName,
            consultationType = condition.consultationTypeName
        )
    }
}

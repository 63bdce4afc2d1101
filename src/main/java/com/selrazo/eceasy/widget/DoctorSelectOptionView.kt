/*
 * Shows a filter bar of four labels (subject, region, building and book type), each opening its
 * own selection dialog. Taps do nothing until setupClickListeners wires them, and each dialog is
 * created on its first tap, kept in a field and reused. Before every show, the dialog is
 * preselected from the OptionListener getters. A choice updates the label, falling back to a
 * default string when empty, and is then forwarded to the listener. The listener thus owns the
 * selection state, and setData refreshes labels and re-syncs dialogs that already exist.
 */
package com.selrazo.eceasy.widget

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.selrazo.eceasy.R
import com.selrazo.eceasy.dialog.AreaSelectDialog
import com.selrazo.eceasy.dialog.BookTypeDialog
import com.selrazo.eceasy.dialog.BuildingDialog
import com.selrazo.eceasy.dialog.DoctorSubjectDialog
import com.selrazo.eceasy.model.AreaItemModel
import com.library.base.utils.spans.TextViewFormatter

class DoctorSelectOptionView : FrameLayout {
    private var showNearbyDoctorTitle = false
    private var showSubject = true

    private var subjectDialog: DoctorSubjectDialog? = null
    private var regionDialog: AreaSelectDialog? = null
    private var buildingDialog: BuildingDialog? = null
    private var bookTypeDialog: BookTypeDialog? = null

    /**
     * Receives choices and supplies the current selection, and it can only be set through
     * setListener. While it is null, choices still update labels but go nowhere, and dialogs are
     * preselected with null.
     */
    var listener: OptionListener? = null
        private set

    fun setListener(listener: OptionListener?) {
        this.listener = listener
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DoctorSelectOptionView, defStyleAttr, 0)
        // Both flags read their defaults from the field initialisers: the nearby title is hidden
        // and the subject label is shown.
        showNearbyDoctorTitle = typedArray.getBoolean(R.styleable.DoctorSelectOptionView_canShowNearbyTitle, showNearbyDoctorTitle)
        showSubject = typedArray.getBoolean(R.styleable.DoctorSelectOptionView_canShowSubject, showSubject)
        typedArray.recycle()

        // Passing this as root attaches the layout's children straight to this FrameLayout, so the
        // findViewById calls below find them.
        inflate(context, R.layout.doctor_select_option, this)
        if (showNearbyDoctorTitle) {
            findViewById<TextView>(R.id.tv_nearby_doctor_title).visibility = View.VISIBLE
            TextViewFormatter.applyFormattedText(findViewById<TextView>(R.id.tv_nearby_doctor_title))
        } else {
            findViewById<TextView>(R.id.tv_nearby_doctor_title).visibility = View.GONE
        }

        if (showSubject) {
            findViewById<TextView>(R.id.tv_subject).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_subject).visibility = View.GONE
        }
    }


    /**
     * Needs an Activity because the dialogs are built from it. Calling it again swaps the click
     * listeners but keeps the dialogs already cached in the fields.
     */
    fun setupClickListeners(activity: Activity) {

        findViewById<TextView>(R.id.tv_subject).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The dialog is created and given its callback only on the first tap, and later
                // taps reuse the same dialog.
                if (subjectDialog == null) {
                    subjectDialog = DoctorSubjectDialog(activity)
                    subjectDialog?.setListener(object: DoctorSubjectDialog.OnSubjectSelectedListener {
                        override fun onSubjectSelected(subjectTitle: String?, subjectId: String?) {
                            // A null or empty title resets the label to the default type text, yet
                            // the listener still receives the raw title and id.
                            if (TextUtils.isEmpty(subjectTitle)) {
                                findViewById<TextView>(R.id.tv_subject).text = activity.getString(R.string.type)
                            } else {
                                findViewById<TextView>(R.id.tv_subject).text = subjectTitle
                            }

                            listener?.onSubjectSelected(subjectTitle, subjectId)
                        }
                    })
                }

                // Re-applied on every tap so the dialog reflects the listener's current selection,
                // which may have changed since the last show.
                subjectDialog?.setSelectedId(listener?.getSubjectId())
                subjectDialog?.show()
            }
        })

        findViewById<TextView>(R.id.tv_region).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (regionDialog == null) {
                    regionDialog = AreaSelectDialog(activity)
                    regionDialog?.setListener(object : AreaSelectDialog.OnAreaSelectedListener {
                        override fun onAreaChanged(
                            list: ArrayList<AreaItemModel>?,
                            dataList: ArrayList<AreaItemModel>?
                        ) {
                            // A null list changes nothing, so neither the label nor the listener
                            // is touched.
                            if (list != null) {
                                // All ids of the chosen areas are collected, while the label uses
                                // only the first entry of dataList. For example, three areas in
                                // list and dataList [A, B] give three ids and the label A.
                                val ids = ArrayList<String>()
                                for (area in list) {
                                    ids.add(area.id)
                                }

                                var areaName: String? = null
                                // An empty or null dataList resets the label and sends a null name
                                // together with the ids.
                                if (dataList != null && dataList.size > 0) {
                                    areaName = dataList[0].areaName
                                    findViewById<TextView>(R.id.tv_region).text = areaName
                                } else {
                                    findViewById<TextView>(R.id.tv_region).text = activity.getString(R.string.region)
                                }

                                listener?.onRegionSelected(areaName, ids)
                            }
                        }

                    })
                }

                regionDialog?.setPreselectedIds(listener?.getRegionIds())
                regionDialog?.show()
            }
        })

        findViewById<TextView>(R.id.tv_building).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (buildingDialog == null) {
                    buildingDialog = BuildingDialog(activity)
                    buildingDialog?.setListener(object : BuildingDialog.OnBuildingSelectedListener {
                        override fun onSelected(title: String?, id: String?) {
                            // A null id becomes an empty list, so the listener always gets a
                            // non-null list of zero or one id.
                            val ids = if (id == null) ArrayList() else arrayListOf<String>(id)
                            if (TextUtils.isEmpty(title)) {
                                findViewById<TextView>(R.id.tv_building).text = activity.getString(R.string.city_building)
                            } else {
                                findViewById<TextView>(R.id.tv_building).text = title
                            }

                            listener?.onBuildingSelected(title, ids)
                        }
                    })
                }

                buildingDialog?.setPreselectedKeys(listener?.getBuildingIds())
                buildingDialog?.show()
            }
        })

        findViewById<TextView>(R.id.tv_book_type).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (bookTypeDialog == null) {
                    bookTypeDialog = BookTypeDialog(activity)
                    // Runs only when the dialog is first created, before its callback is set, so
                    // it is not repeated on later taps.
                    bookTypeDialog?.addDefaultTypes()
                    bookTypeDialog?.setListener(object : BookTypeDialog.OnBookTypeSelectedListener {
                        override fun onSelected(title: String?, index: Int?) {
                            if (TextUtils.isEmpty(title)) {
                                findViewById<TextView>(R.id.tv_book_type).text = activity.getString(R.string.book_type)
                            } else {
                                findViewById<TextView>(R.id.tv_book_type).text = title
                            }

                            listener?.onBookTypeSelected(title, index)
                        }
                    })
                }

                // The listener's index, possibly null, picks the highlighted type before showing.
                bookTypeDialog?.selectType(listener?.getBookTypeIndex())
                bookTypeDialog?.show()
            }
        })
    }

    /**
     * Null or empty arguments leave the matching label as it is rather than resetting it to the
     * default text.
     */
    fun setData(type: String?, region: String?, building: String?, bookType: String?) {
        if (type != null && type.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_subject).text = type
        }
        if (region != null && region.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_region).text = region
        }
        if (building != null && building.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_building).text = building
        }
        if (bookType != null && bookType.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_book_type).text = bookType
        }

        // Only dialogs already created are updated, and null selections are skipped here, unlike
        // the tap handlers, which pass null on. Dialogs not yet built pick up the selection on
        // their first tap.
        val selectedSubjectId = listener?.getSubjectId()
        if (selectedSubjectId != null) {
            subjectDialog?.setSelectedId(selectedSubjectId)
        }

        val areaIds = listener?.getRegionIds()
        if (areaIds != null) {
            regionDialog?.setPreselectedIds(areaIds)
        }

        val buildingIds = listener?.getBuildingIds()
        if (buildingIds != null) {
            buildingDialog?.setPreselectedKeys(buildingIds)
        }

        val selectedBookTypeIndex = listener?.getBookTypeIndex()
        if (selectedBookTypeIndex != null) {
            bookTypeDialog?.selectType(selectedBookTypeIndex)
        }
    }

    /**
     * Callbacks report a choice, and the getters are read before each dialog shows and in setData
     * to restore the current selection.
     */
    interface OptionListener {
        fun onSubjectSelected(subjectTitle: String?, subjectId: String?)
        fun onRegionSelected(title: String?, ids: ArrayList<String>?)
        fun onBuildingSelected(title: String?, ids: ArrayList<String>?)
        fun onBookTypeSelected(title: String?, index: Int?)
        fun getSubjectId(): String?
        fun getRegionIds(): ArrayList<String>?
        fun getBuildingIds(): ArrayList<String>?
        fun getBookTypeIndex(): Int?
    }


}

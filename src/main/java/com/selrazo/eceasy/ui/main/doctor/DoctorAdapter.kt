/*
 * Binds doctor search results to a list row showing avatar, name, specialties, clinics and a
 * quick-consult badge. Each bind also sets a click listener that opens the doctor's detail screen
 * and logs a click. A model's first bind logs a reach event against the screen given to the
 * constructor. That event is guarded by the model's own isExpose flag, so it fires once per model
 * object, not once per bind.
 */
package com.selrazo.eceasy.ui.main.doctor

import android.content.Context
import android.view.View
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsItemType
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.model.DoctorItemModel
import com.selrazo.eceasy.ui.doctordetail.DoctorDetailActivity
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.imagedisplay.ImageLoader
import com.library.base.utils.spans.TextViewFormatter

/**
 * trackScreen is the analytics screen attached to every click and reach event from these rows.
 */
class DoctorAdapter(mContext: Context, private val trackScreen: AnalyticsScreen) : BaseRecyclerAdapter<DoctorItemModel>(mContext) {

    override fun getItemLayoutId(viewType: Int) = R.layout.doctor_search_item

    override fun onBindItem(holder: BaseViewHolder, position: Int, itemData: DoctorItemModel) {
        val imgDoctorAvatar = holder.getImageView(R.id.img_doctor_avatar)
        val tvDoctorName = holder.getTextView(R.id.tv_doctor_name)
        val tvDoctorSpecialty = holder.getTextView(R.id.tv_doctor_specialty)
        val tvClinicName = holder.getTextView(R.id.tv_clinic_name)
        val tvQuick = holder.getTextView(R.id.tv_quick)

        ImageLoader.loadDoctorAvatar(itemData.doctor_avatar, imgDoctorAvatar)

        //医生姓名
        TextViewFormatter.setFormattedText(tvDoctorName, itemData.doctor_name)

        //医生专科
        val s = buildString {
            // The specialty names are joined with ", ", so ["A", "B"] becomes "A, B"; a null or
            // empty list leaves the text empty.
            itemData.specialty_names?.let { list ->
                for (i in list.indices) {
                    if (i != 0) {
                        append(", ")
                    }
                    append(list[i])
                }
            }
        }
        tvDoctorSpecialty.text = s

        //当前工作诊所
        var s1 = ""
        // Clinic names are joined the same way; when the list is null, s1 keeps its empty default.
        itemData.clinic_names?.let { list ->
            s1 = buildString {
                for (i in list.indices) {
                    if (i != 0) {
                        append(", ")
                    }
                    append(list[i])
                }
            }
        }
        tvClinicName.text = s1

        //快速问诊
        if (itemData.tag and 1 == 1) {
            tvQuick.visibility = View.VISIBLE
            TextViewFormatter.applyFormattedText(tvQuick)
        } else {
            tvQuick.visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            // Opens the detail screen by doctor_code, while analytics uses doctor_id.
            DoctorDetailActivity.launcher.launch(
                context,
                itemData.doctor_code,
                itemData.doctor_name
            )
            // Position is the adapter position when the row was bound, sent as text.
            AnalyticsTracker.instance.trackClick(
                trackScreen, null, AnalyticsItemType.doctor_item,
                itemData.doctor_id.toString(), position.toString()
            )
        }

        // The flag lives on the model, so rebinding a recycled row for the same doctor object does
        // not log a second reach event.
        if (!itemData.isExpose) {
            itemData.isExpose = true
            AnalyticsTracker.instance.trackItemReach(
                trackScreen, AnalyticsItemType.doctor_item,
                itemData.doctor_id.toString(), position.toString()
            )
        }
    }
}

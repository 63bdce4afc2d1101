/*
 * Shows a doctor's clinic cards: name, image, tags, insurance, address, phone numbers, weekly
 * consultation time slots and a booking button whose state comes from doctor_status. Most user
 * actions go to the optional DoctorDetailCallback. A clinic with an article opens the article
 * detail at CLINIC level by itself. Because rows are recycled, each bind resets visibility,
 * background and click listeners, and it clears the time slot views added before so new ones can
 * be added.
 */
package com.selrazo.eceasy.ui.doctordetail

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.ArticleLevel
import com.selrazo.eceasy.dialog.DialogFactory
import com.selrazo.eceasy.model.ConsultationTimeItemModel
import com.selrazo.eceasy.model.DoctorClinicInfoItemModel
import com.selrazo.eceasy.ui.articlecategory.ArticleDetailActivity
import com.selrazo.eceasy.widget.ArrowRightView
import com.google.android.flexbox.FlexboxLayout
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.ScreenUtils
import com.library.base.utils.imagedisplay.ImageLoader

/**
 * doctorId is passed to the article detail screen when a clinic card with an article is tapped.
 */
class DoctorClinicAdapter(context: Context, val doctorId: Int) : BaseRecyclerAdapter<DoctorClinicInfoItemModel>(context) {

    /**
     * Read once when the adapter is built and used to limit the clinic name width so the tags
     * beside it still fit.
     */
    private val screenWidth: Int = ScreenUtils.getScreenWidth()

    /**
     * Nullable; while unset, taps on insurance, address, single phone and book do nothing.
     */
    var listener: DoctorDetailCallback? = null

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_album_clinic
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int, itemData: DoctorClinicInfoItemModel) {
        val rl_clinic: View = holder.findView(R.id.rl_clinic)
        val img_icon: ImageView = holder.getImageView(R.id.img_icon)
        val tv_clinic_name: TextView = holder.getTextView(R.id.tv_clinic_name)
        val tv_case_book_tag: TextView = holder.getTextView(R.id.tv_case_book_tag)
        val tv_article_tag: TextView = holder.getTextView(R.id.tv_article_tag)
        val tv_insurance: TextView = holder.getTextView(R.id.tv_insurance)
        val rv_address: ArrowRightView = holder.findView(R.id.rv_address)
        val rv_phone: ArrowRightView = holder.findView(R.id.rv_phone)
        val tv_time: TextView = holder.getTextView(R.id.tv_time)
        val ll_consultation_time: LinearLayout = holder.findView(R.id.ll_consultation_time)
        val tv_book: TextView = holder.getTextView(R.id.tv_book)
        val tv_phone_prepare: TextView = holder.getTextView(R.id.tv_phone_prepare)

        // A positive article_id makes the whole card a tappable, styled entry. Otherwise the
        // shared no-op listener replaces any article listener left on this recycled view and the
        // background is removed.
        if (itemData.article_id > 0) {
            tv_article_tag.visibility = View.VISIBLE
            rl_clinic.background = ContextCompat.getDrawable(context, R.drawable.bg_clinic)
            rl_clinic.setOnClickListener {
                ArticleDetailActivity.start(context, itemData.article_id, doctorId, ArticleLevel.CLINIC, null, itemData.offset)
            }
        } else {
            tv_article_tag.visibility = View.GONE
            rl_clinic.background = null
            rl_clinic.setOnClickListener(EmptyClickListener)
        }
        if (!TextUtils.isEmpty(itemData.clinic_image)) {
            img_icon.visibility = View.VISIBLE
            ImageLoader.loadWithRadius(itemData.clinic_image, img_icon, 2)
        } else {
            img_icon.visibility = View.GONE
        }
        tv_clinic_name.text = itemData.clinic_name
        // Space kept free beside the name depends on which tags show: 70dp for none, 140dp for the
        // article tag only, 120dp for the voucher tag only, 180dp for both. On a 1080 px screen
        // where 180dp is 540 px, a card with both tags caps the name at 540 px.
        if (itemData.medical_voucher == 1) {
            tv_case_book_tag.visibility = View.VISIBLE
            // This reads the article tag visibility set just above, so the article block must run
            // before this one.
            if (tv_article_tag.visibility == View.GONE) {
                tv_clinic_name.maxWidth = screenWidth - ScreenUtils.dpToPx(120f)
            } else {
                tv_clinic_name.maxWidth = screenWidth - ScreenUtils.dpToPx(180f)
            }
        } else {
            tv_case_book_tag.visibility = View.GONE
            if (tv_article_tag.visibility == View.GONE) {
                tv_clinic_name.maxWidth = screenWidth - ScreenUtils.dpToPx(70f)
            } else {
                tv_clinic_name.maxWidth = screenWidth - ScreenUtils.dpToPx(140f)
            }
        }

        if (itemData.has_insurance == 1) {
            tv_insurance.visibility = View.VISIBLE
            tv_insurance.setOnClickListener {
                listener?.showSubtitle(itemData.clinic_id)
            }
        } else {
            tv_insurance.visibility = View.GONE
        }

        // bind address
        val address = itemData.address
        bindAddress(rv_address, address)
        // Set even when the address is empty; the view is then GONE and cannot be tapped.
        rv_address.setOnClickListener {
            listener?.showMapLocation(itemData.clinic_name, itemData.address, itemData.lat, itemData.lon)
        }

        // bind phone
        val phone = itemData.clinic_phone
        if (TextUtils.isEmpty(phone)) {
            rv_phone.visibility = View.GONE
        } else {
            rv_phone.visibility = View.VISIBLE
            bindPhone(phone, rv_phone)
        }

        // bind consultation clinic time
        ll_consultation_time.removeAllViews()
        // Null and empty lists are treated the same: the time label is hidden and no slots are
        // added.
        val consultationTimes = itemData.listConsultationTime
        if (consultationTimes == null || consultationTimes.isEmpty()) {
            tv_time.visibility = View.GONE
        } else {
            tv_time.visibility = View.VISIBLE
            bindTimeSlots(ll_consultation_time, consultationTimes)
        }
        // Status 1 shows an enabled book button, status 2 a disabled fully booked one. Any other
        // status hides the button and shows the phone hint only when phone_prepare is 1.
        if (itemData.doctor_status == 1) {
            tv_phone_prepare.visibility = View.GONE
            tv_book.visibility = View.VISIBLE
            tv_book.isEnabled = true
            tv_book.text = context.getString(R.string.label_book_now)
        } else if (itemData.doctor_status == 2) {
            tv_phone_prepare.visibility = View.GONE
            tv_book.visibility = View.VISIBLE
            tv_book.isEnabled = false
            tv_book.text = context.getString(R.string.label_fully_booked)
        } else {
            tv_book.visibility = View.GONE
            tv_book.isEnabled = false
            if (itemData.phone_prepare == 1) {
                tv_phone_prepare.visibility = View.VISIBLE
            } else {
                tv_phone_prepare.visibility = View.GONE
            }
        }
        // Set for every status; when the button is GONE or disabled it does not deliver taps, so
        // only status 1 reaches showTabIndex.
        tv_book.setOnClickListener {
            listener?.showTabIndex(position)
        }
    }

    /**
     * phone may hold several numbers joined by "|". They are shown joined by ";". A tap with one
     * number sends it to showTitle with a "+" prefix, so "123" becomes "+123". With more than one,
     * a bottom dialog lists the raw numbers. That needs the adapter's context to be an Activity,
     * or the cast throws.
     */
    private fun bindPhone(phone: String, rv_phone: ArrowRightView) {
        rv_phone.setName(phone.replace("|", ";"))
        rv_phone.setOnClickListener {
            val phones = phone.split("|")
            if (phones.size == 1) {
                listener?.showTitle("+" + phones[0])
            } else {
                DialogFactory.createSelectFromBottomDialog(context as Activity, phones).show()
            }
        }
    }

    /**
     * An empty address hides the row; otherwise the text is set and shortened with an ellipsis to
     * fit.
     */
    private fun bindAddress(rv_address: ArrowRightView, address: String) {
        if (TextUtils.isEmpty(address)) {
            rv_address.visibility = View.GONE
        } else {
            rv_address.visibility = View.VISIBLE
            rv_address.setName(address)
            rv_address.ellipsizeName()
        }
    }

    /**
     * Adds one inflated row per week entry to llTime, with the week label and a FlexboxLayout of
     * slots that wraps onto new lines. Each slot is a one-line label "b - e", such as "09:00 -
     * 12:00", with 16dp right and 8dp bottom margins. A null t leaves the week label with no
     * slots.
     */
    private fun bindTimeSlots(llTime: LinearLayout, weeks: List<ConsultationTimeItemModel>) {
        for (week in weeks) {
            val timeLayout = View.inflate(context, R.layout.time_slot, null)
            val tvWeek = timeLayout.findViewById<TextView>(R.id.tv_week)
            val flTimeSlots = timeLayout.findViewById<FlexboxLayout>(R.id.fl_time_slots)
            flTimeSlots.removeAllViews()
            llTime.addView(timeLayout)
            tvWeek.text = getWeekName(week.w)
            val timeSlots = week.t
            if (timeSlots != null) {
                for (beginEndData in timeSlots) {
                    val item = TextView(context)
                    item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    item.setTextColor(ContextCompat.getColor(context, R.color.color_pds_text_title))
                    item.setGravity(Gravity.CENTER)
                    item.maxLines = 1
                    item.text = beginEndData.b + " - " + beginEndData.e
                    val layoutParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    layoutParams.rightMargin = ScreenUtils.dpToPx(16f)
                    layoutParams.bottomMargin = ScreenUtils.dpToPx(8f)
                    flTimeSlots.addView(item, layoutParams)
                }
            }
        }
    }

    /**
     * Maps 1 to 8 to their string resources; any other value gives an empty label rather than an
     * error.
     */
    private fun getWeekName(week: Int): String {
        return when (week) {
            1 -> {
                context.getString(R.string.week_1)
            }
            2 -> {
                context.getString(R.string.week_2)
            }
            3 -> {
                context.getString(R.string.week_3)
            }
            4 -> {
                context.getString(R.string.week_4)
            }
            5 -> {
                context.getString(R.string.week_5)
            }
            6 -> {
                context.getString(R.string.week_6)
            }
            7 -> {
                context.getString(R.string.week_7)
            }
            8 -> {
                context.getString(R.string.week_8)
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Stateless, so one shared instance serves every row; setting it overwrites a stale article
     * listener on a recycled card.
     */
    private object EmptyClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }
}

/*
 * Binds one booking order to its list row: order number, patient, appointment time, price, doctor
 * and clinic details, and a status section chosen by order_status. Because rows are recycled,
 * onBindItem first resets the pay button and the refund row's click listener, and each status
 * branch then sets the visibility of the hint, QR block and pay button again. Rows in the
 * confirmed, prepare and wait-visit states draw a QR code from prepare_code. Rows with a price
 * show the amount, and finished or canceled rows with refund_status 2 open a refund dialog through
 * bindRefundClick. Every row opens the order detail screen on a debounced click.
 */
package com.selrazo.eceasy.ui.book

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.selrazo.eceasy.R
import com.selrazo.eceasy.dialog.DialogFactory
import com.selrazo.eceasy.model.BookItemModel
import com.selrazo.eceasy.ui.pay.PayActivity
import com.selrazo.eceasy.util.QrCodeUtils
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.DateFormatUtils
import com.library.base.utils.NumberFormatUtils
import com.library.base.utils.ScreenUtils
import com.library.base.utils.click.ClickDebouncer
import com.library.base.utils.spans.TextViewFormatter

class BookOrderFragAdapter(context: Context) : BaseRecyclerAdapter<BookItemModel>(context) {

    /**
     * Side length in pixels of the square QR bitmap, converted from 110dp once per adapter and
     * reused for every row.
     */
    private val qrCodeSize = ScreenUtils.dpToPx(110f)

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.layout_book_order_item
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int, itemData: BookItemModel) {
        val tvOrderNo = holder.getTextView(R.id.tv_order_no)
        val tvOrderType = holder.getTextView(R.id.tv_order_type)
        val tvStatus = holder.getTextView(R.id.tv_status)
        val tvName = holder.getTextView(R.id.tv_name)
        val tvTime = holder.getTextView(R.id.tv_time)
        val refundLayout = holder.findView<View>(R.id.ll_refund_title)
        val tvAmount = holder.getTextView(R.id.tv_amount)
        val delInfo = holder.getTextView(R.id.tvhosinfo)
        val btnPay = holder.getTextView(R.id.btn_pay)

        val tvPrepareCode = holder.getTextView(R.id.tv_prepare_code)
        val tvOpHint = holder.getTextView(R.id.tv_operation_hint)
        val ll_layout = holder.findView(R.id.ll_layout) as LinearLayout
        val iv_qr_code = holder.getImageView(R.id.iv_qr_code)

        // Hidden first so a recycled row that was last bound as an unpaid order does not keep its
        // pay button; only the wait_pay branch makes it visible again.
        btnPay.visibility = View.GONE

        TextViewFormatter.applyFormattedText(holder.getTextView(R.id.tv_order_no_title))
        TextViewFormatter.setFormattedText(tvOrderNo, itemData.order_sn)
        // The type label is shown only when consultation_type is 1 and is hidden otherwise, so a
        // recycled row does not keep it.
        if (itemData.consultation_type == 1) {
            tvOrderType.visibility = View.VISIBLE
            TextViewFormatter.applyFormattedText(tvOrderType)
        } else {
            tvOrderType.visibility = View.GONE
        }
        tvName.text = itemData.patient?.name
        // For example, a row with end_type 3 shows the formatted prepare_start followed by the
        // appointment_forever string in brackets; any other end_type shows only the date.
        tvTime.text = buildString{
            append(DateFormatUtils.formatDateTime(itemData.prepare_start))
            if(itemData.end_type==3){
                append(" (")
                append(this@BookOrderFragAdapter.context.getString(R.string.appointment_forever))
                append(")")
            }
        }
        // A price of 0 or less hides the whole amount row, so free orders show no amount and no
        // refund entry.
        if(itemData.price>0){
            refundLayout.visibility = View.VISIBLE

            // price is taken as hundredths: 2550 becomes 25.5, its text "25.5" goes through
            // NumberFormatUtils.formatString, and "$" is put in front.
            val priceStr = "$"+NumberFormatUtils.formatString((itemData.price/100.0).toString())
            if(itemData.refund_status==2) {
                tvAmount.text = "$priceStr (${this@BookOrderFragAdapter.context.getString(R.string.order_refund)})"
            }else{
                tvAmount.text = priceStr
            }
        }else{
            refundLayout.visibility = View.GONE
        }
        // Joins the doctor name, the specialty names (separated by ";") and the clinic name with
        // blank lines between them; a null part is skipped.
        val sb = StringBuilder()
        if (itemData.doctor?.name != null) {
            sb.append(itemData.doctor?.name).append("\n\n")
        }
        if (itemData.doctor?.specialty_names != null) {
            val names = itemData.doctor?.specialty_names?.joinToString(";")
            if(names!=null) {
                sb.append(names).append("\n\n")
            }
        }
        if (itemData.clinic?.name != null) {
            sb.append(itemData.clinic?.name)
        }
        delInfo.text = sb.toString()

        // Cleared before the status branches so a recycled row never keeps a refund click from an
        // earlier order; only the finished and canceled branches may set it again.
        refundLayout.setOnClickListener(null)

        // 根据不同状态设置UI
        when {
            // 待付款
            itemData.order_status == BookOrderStatus.wait_pay.index -> {
                tvStatus.setTextColor(ContextCompat.getColor(this@BookOrderFragAdapter.context, R.color.c_df2a2a))
                tvStatus.text = this@BookOrderFragAdapter.context.getString(R.string.wait_pay)
                ll_layout.visibility = View.GONE
                tvOpHint.visibility = View.GONE
                btnPay.visibility = View.VISIBLE
                tvTime.setTextColor(ContextCompat.getColor(this@BookOrderFragAdapter.context, R.color.c_df2a2a))
            }
            // Both wait_confirm and coordinating are shown with the same wait_confirm label, and
            // the hint includes end_time formatted as month, day and time.
            itemData.order_status == BookOrderStatus.wait_confirm.index || itemData.order_status == BookOrderStatus.coordinating.index -> {

                tvStatus.setTextColor(ContextCompat.getColor(this@BookOrderFragAdapter.context, R.color.c_df2a2a))
                tvStatus.text = this@BookOrderFragAdapter.context.getString(R.string.wait_confirm)
                tvOpHint.text = this@BookOrderFragAdapter.context.getString(
                    R.string.order_wait_tip,
                    DateFormatUtils.formatMonthDayTime(itemData.end_time)
                )
                tvTime.setTextColor(ContextCompat.getColor(this@BookOrderFragAdapter.context, R.color.c_df2a2a))
                tvOpHint.visibility = View.VISIBLE
                ll_layout.visibility = View.GONE

            }
            // This branch and the two after it differ only in the status text; each shows the
            // prepare code and builds a new QR bitmap from it on every bind.
            itemData.order_status == BookOrderStatus.confirmed.index -> {
                tvStatus.setTextColor(ContextCompat.getColor(this@BookOrderFragAdapter.context, R.color.c_df2a2a))
                tvStatus.text = context.getString(R.string.wait_treatment)
                tvOpHint.text = this@BookOrderFragAdapter.context.getString(R.string.wait_treatmentTip)
                tvTime.setTextColor(ContextCompat.getColor(this@BookOrderFragAdapter.context, R.color.c_df2a2a))
                ll_layout.visibility = View.VISIBLE
                tvOpHint.visibility = View.VISIBLE
                tvPrepareCode.text = itemData.prepare_code
                val qrCodeBitmap = QrCodeUtils.createQrCode(itemData.prepare_code, qrCodeSize, qrCodeSize)
                iv_qr_code.setImageBitmap(qrCodeBitmap)

            }
            itemData.order_status == BookOrderStatus.prepare_medical.index -> {
                tvStatus.setTextColor(ContextCompat.getColor(this@BookOrderFragAdapter.context, R.color.c_df2a2a))
                tvStatus.text = this@BookOrderFragAdapter.context.getString(R.string.order_prepare_medical)
                tvOpHint.text = this@BookOrderFragAdapter.context.getString(R.string.wait_treatmentTip)
                tvTime.setTextColor(ContextCompat.getColor(this@BookOrderFragAdapter.context, R.color.c_df2a2a))
                ll_layout.visibility= View.VISIBLE
                tvOpHint.visibility = View.VISIBLE
                tvPrepareCode.text = itemData.prepare_code
                val qrCodeBitmap = QrCodeUtils.createQrCode(itemData.prepare_code, qrCodeSize, qrCodeSize)
                iv_qr_code.setImageBitmap(qrCodeBitmap)
            }
            itemData.order_status == BookOrderStatus.wait_medical.index -> {
                tvStatus.setTextColor(ContextCompat.getColor(this@BookOrderFragAdapter.context, R.color.c_df2a2a))
                tvStatus.text = this@BookOrderFragAdapter.context.getString(R.string.wait_visit)
                tvOpHint.text = this@BookOrderFragAdapter.context.getString(R.string.wait_treatmentTip)
                tvTime.setTextColor(ContextCompat.getColor(this@BookOrderFragAdapter.context, R.color.c_df2a2a))
                ll_layout.visibility= View.VISIBLE
                tvOpHint.visibility = View.VISIBLE
                tvPrepareCode.text = itemData.prepare_code
                val qrCodeBitmap = QrCodeUtils.createQrCode(itemData.prepare_code, qrCodeSize, qrCodeSize)
                iv_qr_code.setImageBitmap(qrCodeBitmap)
            }
            // 已完成
            itemData.order_status == BookOrderStatus.finished.index -> {
                tvStatus.setTextColor(ContextCompat.getColor(this@BookOrderFragAdapter.context, R.color.c_8db4ff))
                tvStatus.text = this@BookOrderFragAdapter.context.getString(R.string.complete)
                tvTime.setTextColor(ContextCompat.getColor(this@BookOrderFragAdapter.context, R.color.c_8db4ff))
                ll_layout.visibility = View.GONE
                tvOpHint.visibility = View.GONE
                // Refund clicks are set up only for finished and canceled orders, and
                // bindRefundClick still requires refund_status 2.
                bindRefundClick(itemData,refundLayout)
            }
            // 已取消
            itemData.order_status == BookOrderStatus.canceled.index -> {
                tvStatus.setTextColor(ContextCompat.getColor(this@BookOrderFragAdapter.context, R.color.c_8db4ff))
                tvStatus.text = this@BookOrderFragAdapter.context.getString(R.string.cancel)
                tvTime.setTextColor(ContextCompat.getColor(this@BookOrderFragAdapter.context, R.color.c_8db4ff))
                ll_layout.visibility = View.GONE
                tvOpHint.visibility = View.GONE
                bindRefundClick(itemData,refundLayout)
            }
            else -> {
                // An unknown order_status leaves the status text empty and keeps the status text
                // color from the last bind.
                tvStatus.text = ""
                tvTime.setTextColor(ContextCompat.getColor(this@BookOrderFragAdapter.context, R.color.c_8db4ff))
                ll_layout.visibility = View.GONE
                tvOpHint.visibility = View.GONE
            }
        }

        // 设置点击事件
        if (btnPay.visibility == View.VISIBLE) {
            ClickDebouncer.setDebouncedClickListener(btnPay) {
                PayActivity.getPayData(this@BookOrderFragAdapter.context, itemData.order_sn)
            }
        }
        // 整个item点击事件
        ClickDebouncer.setDebouncedClickListener(holder.itemView) {
            BookOrderDetailActivity.start(this.context, itemData.order_sn)
        }
    }

    /**
     * Gives the refund row a click that opens the payment dialog only when refund_status is 2; in
     * any other case it removes the click. If refund is null, the click does nothing.
     */
    private fun bindRefundClick(itemData: BookItemModel, refundLayout: View) {
        if (itemData.refund_status == 2) {
            refundLayout.setOnClickListener {
                val refundInfo = itemData.refund
                refundInfo?.let { info ->
                    val refundPrice = "$" + NumberFormatUtils.formatString((info.actual_refund_price.toDouble()/100.0).toString())
                    // actual_refund_price is turned into text the same way as the order price, so
                    // 1200 becomes "$" plus the formatted "12.0". The context cast requires this
                    // adapter to be built with an Activity.
                    DialogFactory.createPaymentDialog(this@BookOrderFragAdapter.context as Activity, refundPrice, info.refund_order_sn).show()
                }
            }
        } else {
            refundLayout.setOnClickListener(null)
        }
    }
}

/*
 * Shows one booking order, opened by orderSn with an optional payment result. initObjects reads
 * the extras. initData binds two observers and then starts the first load, so the observers exist
 * before any result arrives. The detail result drives showOrder, which binds the card through the
 * list's adapter and sets the pay-result text and the cancel button. A confirmed cancel calls
 * cancelOrder; on success it posts an event and reloads the detail, which runs showOrder again
 * with the new status.
 */
package com.selrazo.eceasy.ui.book

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseVmActivity
import com.selrazo.eceasy.base.LoadStatus
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.dialog.DialogFactory
import com.selrazo.eceasy.model.BookItemModel
import com.library.base.app.EventHelper
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.Navigator
import com.library.base.utils.ToastUtils
import com.library.base.widget.ToolBarTitle

/**
 * One booking: the order card as the list shows it, the payment result after paying, and a cancel
 * button while the order is still waiting for payment or confirmation.
 */
class BookOrderDetailActivity : BaseVmActivity() {

    companion object Launcher {
        val launcher: Launcher get() = this

        /**
         * isFinishSelf is handed on as isFinish, so the calling screen can close when this one
         * opens.
         */
        fun start(context: Context, orderSn: String?, isFinishSelf: Boolean = false, isPaySuccess: Boolean? = null) {
            val bundle = Bundle()
            bundle.putString("orderSn", orderSn)
            // null = not coming from the payment page; true/false = the page reported that result.
            if (isPaySuccess != null) bundle.putBoolean("isPaySuccess", isPaySuccess)
            Navigator.startActivityWithAnimation(context, BookOrderDetailActivity::class.java, bundle = bundle, isFinish = isFinishSelf)
        }
    }

    private val viewModel by viewModels<BookOrderViewModel>()
    private var orderSn: String? = null
    /**
     * The tri-state pay result: null means the screen was not reached from payment. This value
     * also decides whether tv_pay_result is shown.
     */
    private var payResult: Boolean? = null
    private lateinit var cardAdapter: BookOrderFragAdapter

    override fun getLayoutId(): Int = R.layout.activity_book_order_detail

    override fun getAnalyticsPage() = TrackParams(AnalyticsScreen.book_detail)

    override fun initObjects() {
        orderSn = intent.extras?.getString("orderSn")
        // The key is checked first because getBoolean returns false for a missing key. Without the
        // check, an ordinary open would show the pending text.
        if (intent.extras?.containsKey("isPaySuccess") == true) payResult = intent.extras?.getBoolean("isPaySuccess")
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<ToolBarTitle>(R.id.toolbarTitle).setViewTitle(getString(R.string.ui_doctor_order_detail))
        cardAdapter = BookOrderFragAdapter(this)
        // Only SUCCESS with data reaches showOrder, and it also hides the loader. Any status not
        // matched here just dismisses the loading dialog.
        viewModel.orderDetailLiveData.observe(this) { result ->
            when (result.status) {
                LoadStatus.SUCCESS -> result.data?.let { showOrder(it) }
                LoadStatus.NET_ERROR -> findViewById<TextView>(R.id.tv_net_error).visibility = View.VISIBLE
                LoadStatus.ERROR -> ToastUtils.showToastMessage(result.message)
                else -> dismissLoadingDialog()
            }
        }
        viewModel.cancelResultLiveData.observe(this) { result ->
            when (result.status) {
                LoadStatus.SUCCESS -> {
                    // Subscribers of cancelOrderSuccessEvent learn that this order was cancelled.
                    EventHelper.post(EventHelper.createEventBundle(AppUrls.cancelOrderSuccessEvent))
                    // Reloading the detail updates the status, so showOrder hides the cancel
                    // button once the order is no longer cancellable.
                    viewModel.getBookOrderDetail(orderSn, false)
                }
                LoadStatus.ERROR -> ToastUtils.showToastMessage(result.message)
                else -> dismissLoadingDialog()
            }
        }
        // Shown before the first request. showOrder or the observers' other branches dismiss it.
        showLoadingDialog()
        // After paying, the payment state is queried first; that query re-fetches the detail.
        if (payResult != null) viewModel.getPaymentResult(orderSn) else viewModel.getBookOrderDetail(orderSn, true)
    }

    override fun initListeners() {
        findViewById<TextView>(R.id.tv_net_error).setOnClickListener {
            it.visibility = View.GONE
            // Retrying hides the error text first, so it only shows again if the retry also fails.
            viewModel.getBookOrderDetail(orderSn, true)
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            DialogFactory.createConfirmDialog(this, getString(R.string.ui_doctor_cancel_confirm), {
                // The loader appears only after the user confirms. Dismissing the dialog sends no
                // request.
                showLoadingDialog()
                viewModel.cancelOrder(orderSn)
            }).show()
        }
    }

    private fun showOrder(order: BookItemModel) {
        dismissLoadingDialog()
        findViewById<TextView>(R.id.tv_net_error).visibility = View.GONE
        // The card is bound exactly as a row of the order list; its own row click (open this
        // screen) is dropped here.
        val card = findViewById<View>(R.id.order_item)
        // The card is bound as row position 0 of the list adapter, so its look follows the list
        // row.
        cardAdapter.onBindItem(BaseRecyclerAdapter.BaseViewHolder(null, card), 0, order)
        // Cleared after binding, because binding sets the row's own click.
        card.setOnClickListener(null)
        findViewById<TextView>(R.id.tv_pay_result).apply {
            // Visible only when a payment result came in. For example, payResult false makes the
            // line visible with the pending text, and true shows the success text.
            visibility = if (payResult == null) View.GONE else View.VISIBLE
            setText(if (payResult == true) R.string.ui_doctor_pay_success else R.string.ui_doctor_pay_pending)
        }
        // Cancel is offered only in the three statuses wait_pay, wait_confirm and coordinating.
        // Every other status hides it.
        val status = order.order_status
        findViewById<TextView>(R.id.tv_cancel).visibility =
            if (status == BookOrderStatus.wait_pay.index || status == BookOrderStatus.wait_confirm.index ||
                status == BookOrderStatus.coordinating.index) View.VISIBLE else View.GONE
    }
}

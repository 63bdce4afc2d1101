/*
 * Fetches the payment entry for an order and shows it in a web screen, then reports the outcome.
 * getPayData calls ApiService.fetchPayData; on success, startPayActivity packs the model and the
 * make-order flag into a bundle, and initObjects reads them back when the screen opens. initData
 * depends on payDataModel already being set, because it takes the page URL from it. onOrderPaid
 * posts a "payResult" event keyed by order number and closes the screen. In the make-order flow it
 * first opens the order detail screen.
 */
package com.selrazo.eceasy.ui.pay

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.dialog.DialogFactory
import com.selrazo.eceasy.model.PayDataModel
import com.selrazo.eceasy.net.ApiService
import com.selrazo.eceasy.net.BaseObserver
import com.selrazo.eceasy.ui.book.BookOrderDetailActivity
import com.selrazo.eceasy.ui.main.MainActivity
import com.selrazo.eceasy.ui.web.WebActivity
import com.library.base.app.EventHelper
import com.library.base.utils.Navigator
import com.library.base.utils.ToastUtils
import com.library.base.widget.ToolBarTitle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class PayActivity : WebActivity() {
    /**
     * Filled only from the launch extras in initObjects. It stays null when there are no extras or
     * the value is not a PayDataModel.
     */
    var payDataModel: PayDataModel? = null
        private set
    /**
     * Defaults to false. When true, both the back button and a finished payment lead to the order
     * detail screen.
     */
    private var isMakeOrder: Boolean = false

    companion object {
        /**
         * Shared by every call to getPayData. Each callback cancels whichever job this field holds
         * at the moment it runs.
         */
        var payJob: Job? = null
        fun getPayData(context: Context, orderSn: String?, isMakeOrder: Boolean = false) {
            // A null or empty order number returns at once: no request is made and no screen
            // opens.
            if (orderSn == null || orderSn.isEmpty()) return
            // Each call gets its own MainScope and overwrites the shared payJob. The request blocks
            // while it reads, so it runs on IO. Every callback below cancels that job once the
            // result has been handled.
            payJob = MainScope().launch(Dispatchers.IO) {
                ApiService.fetchPayData(
                    orderSn,
                    object : BaseObserver<PayDataModel>() {
                        override fun onSuccess(payDataModel: PayDataModel?) {
                            // In the make-order flow the home tab (index 0) is opened first, so
                            // the pay screen started below sits on top of home.
                            if (isMakeOrder) {
                                //去首页
                                MainActivity.Launcher.startWithIndex(
                                    context,
                                    0
                                )
                            }
                            val payUrl = payDataModel?.payment_entry_url
                            // 支付地址为空字符串时不打开支付页
                            if (payDataModel != null && payUrl != null && payUrl.isNotEmpty())
                            {
                                // The order number is copied onto the model so the pay screen can
                                // later pass it to order detail, from the back button and from
                                // onOrderPaid.
                                payDataModel.orderSn = orderSn
                                startPayActivity(context, payDataModel, isMakeOrder)
                            }
                            payJob?.cancel()
                        }

                        override fun onFailure(code: Int, msg: String) {
                            // When a make-order request fails, home opens first and then order
                            // detail is stacked on top of it.
                            if (isMakeOrder) {
                                //去首页
                                MainActivity.Launcher.startWithIndex(
                                    context,
                                    0
                                )

                                 // 跳转到订单详情
                                BookOrderDetailActivity.launcher.start(
                                    context,
                                    orderSn
                                )
                            }
                            // This code posts the same event as a completed payment. Execution
                            // then continues to the check below, so the message is also shown as a
                            // toast.
                            if (code == 140003) {
                                EventHelper.instance.run {
                                    val bundle = createEventBundle("payResult")
                                    bundle.putString("orderSn", orderSn)
                                    post(bundle)
                                }
                            }

                            if (code == 110030) {
                                // Casting context to Activity requires the caller to pass an
                                // Activity. Here the event is posted only when the dialog's button
                                // is clicked.
                                DialogFactory.createOneLineDialog(
                                    (context) as Activity,
                                    msg,
                                    View.OnClickListener {
                                        EventHelper.instance.run {
                                            val bundle = createEventBundle("payResult")
                                            bundle.putString("orderSn", orderSn)
                                            post(bundle)
                                        }
                                    }
                                ).show()

                            } else {
                                ToastUtils.showToastMessage(msg)
                            }
                            payJob?.cancel()
                        }

                        // On a network error no screen is opened, even in the make-order flow.
                        override fun onNetworkError() {
                            super.onNetworkError()
                            payJob?.cancel()
                        }
                    }
                )
            }
        }

        fun startPayActivity(context: Context, payDataModel: PayDataModel?, isMakeOrder: Boolean) {
            val bundle = Bundle()
            // These keys must match the ones read in initObjects.
            bundle.putBoolean("isMakeOrder", isMakeOrder)
            bundle.putSerializable("PayDataModel", payDataModel)
            Navigator.startActivityWithAnimation(
                context,
                PayActivity::class.java,
                bundle = bundle
            )
        }
    }

    override fun initData(bundle: Bundle?) {
        // url is set before super.initData so it already holds the payment URL when the base
        // class's initData runs.
        url = payDataModel?.payment_entry_url
        super.initData(bundle)

        if (isMakeOrder) {
            val titleView = findViewById<ToolBarTitle>(R.id.toolbarTitle)
            // In the make-order flow, going back opens order detail for this order and closes the
            // pay screen.
            titleView.setBackClickListener {
                //去订单详情
                BookOrderDetailActivity.launcher.start(
                    activity,
                    payDataModel?.orderSn
                )
                finish()
            }
        }
    }

    override fun initObjects() {
        val bundle = intent.extras
        if (bundle != null) {
            // The safe cast yields null for a value of any other type instead of throwing.
            payDataModel = bundle.getSerializable("PayDataModel") as? PayDataModel
            isMakeOrder = bundle.getBoolean("isMakeOrder")
        }
    }

    override fun getAnalyticsPage(): TrackParams {
        return TrackParams(AnalyticsScreen.pay)
    }

    override fun onOrderPaid(orderSn: String, payStatus: String) {
        super.onOrderPaid(orderSn, payStatus)
        // 发送支付结果事件
        EventHelper.instance.run {
            val bundle = createEventBundle("payResult")
            bundle.putString("orderSn", orderSn)
            post(bundle)
        }
        // isPaySuccess is true only when payStatus equals exactly "SUCCESS". The event above is
        // posted and finish is called in every case.
        if (isMakeOrder) {
            BookOrderDetailActivity.launcher.start(
                activity,
                payDataModel?.orderSn,
                isPaySuccess = payStatus == "SUCCESS"
            )
        }
        finish()
    }

    override fun shouldFinishOnLogout(): Boolean {
        return true
    }
}

/*
 * Loads booking orders, order detail and payment results, and cancels orders, each through
 * ApiService inside launchIO. Every call passes an anonymous BaseObserver whose callbacks post a
 * DataResult (success, fail, noNet or loading) to one of the LiveData fields. A failed
 * cancellation and every finished payment query call getBookOrderDetail again with firstReFresh
 * false, so orderDetailLiveData also carries those refreshes. loopGetBookOrderList writes fetched
 * items straight into a given adapter and then posts to its own LiveData, apart from the paged
 * results of getBookOrderList.
 */
package com.selrazo.eceasy.ui.book

import androidx.lifecycle.MutableLiveData
import com.selrazo.eceasy.base.BaseViewModel
import com.selrazo.eceasy.base.DataResult
import com.selrazo.eceasy.model.BookItemModel
import com.selrazo.eceasy.model.PaymentResultModel
import com.selrazo.eceasy.net.ApiService
import com.selrazo.eceasy.net.BaseObserver
import com.library.base.model.WrapListModel

class BookOrderViewModel : BaseViewModel() {


    /**
     * Receives paged list results from getBookOrderList as success, fail or noNet; that method
     * never posts loading.
     */
    val orderListLiveData: MutableLiveData<DataResult<WrapListModel<BookItemModel>?>> = MutableLiveData()


    /**
     * Only loopGetBookOrderList posts here, and only on success.
     */
    val loopOrderListLiveData: MutableLiveData<DataResult<WrapListModel<BookItemModel>?>> = MutableLiveData()


    /**
     * Written by getBookOrderDetail, whether called directly or through cancelOrder and
     * getPaymentResult.
     */
    val orderDetailLiveData:  MutableLiveData<DataResult<BookItemModel>> = MutableLiveData()

    /**取消訂單結果
     * */
    val cancelResultLiveData: MutableLiveData<DataResult<String>> = MutableLiveData()


    fun cancelOrder(orderSn: String?) {
        launchIO {
            ApiService.cancelOrder(orderSn, object : BaseObserver<String>() {
                override fun onFailure(code: Int, message: String) {
                    cancelResultLiveData.postValue(DataResult.fail(message, code))
                    // After the fail result, the order detail is fetched again with firstReFresh
                    // false, so no loading result is posted for that refresh.
                    getBookOrderDetail(orderSn, false)
                }

                override fun onComplete() {
                    super.onComplete()
                    cancelResultLiveData.postValue(DataResult.loading())
                }

                override fun onSuccess(data: String) {
                    cancelResultLiveData.postValue(DataResult.success(data))
                }


            })
        }
    }


    /**
     * 更新列表
     * */
    fun updateAdapter(adapter: BookOrderFragAdapter?, newList: List<BookItemModel>) {
        if (adapter != null) {
            // newList must be an ArrayList at runtime; any other List type makes this cast throw
            // ClassCastException.
            adapter.setItems(newList as ArrayList<BookItemModel>)
            adapter.notifyDataSetChanged()
        }
    }


    /**
     * 獲取訂單详情
     * */
    fun getBookOrderDetail(orderSn: String?, firstReFresh: Boolean) {
        launchIO {
            ApiService.fetchOrderDetail(orderSn, object : BaseObserver<BookItemModel>() {
                override fun onFailure(code: Int, message: String) {
                    orderDetailLiveData.postValue(DataResult.fail(message, code))
                }

                override fun onNetworkError() {
                    super.onNetworkError()
                    // Posts noNet with a fixed message, while the list fetch posts noNet with no
                    // argument.
                    orderDetailLiveData.postValue(DataResult.noNet("net "))
                }

                override fun onComplete() {
                    super.onComplete()
                    // Loading is posted only when firstReFresh is true; the refreshes from
                    // cancelOrder and getPaymentResult pass false and post only the outcome.
                    if (firstReFresh)
                        orderDetailLiveData.postValue(DataResult.loading())
                }

                override fun onSuccess(data: BookItemModel) {
                    orderDetailLiveData.postValue(DataResult.success(data))
                }
            })
        }
    }

    /**
     * 獲取訂单列表
     * */
    fun getBookOrderList(type: Int, page: Int, limitSize: Int? = 10) {
        launchIO {
            ApiService.fetchOrderList(type, page, limitSize, object :
                BaseObserver<WrapListModel<BookItemModel>>() {
                override fun onFailure(code: Int, message: String) {
                    orderListLiveData.postValue(DataResult.fail(message, code))
                }

                override fun onNetworkError() {
                    super.onNetworkError()
                    orderListLiveData.postValue(DataResult.noNet())
                }

                override fun onComplete() {
                    super.onComplete()
                }

                override fun onSuccess(data: WrapListModel<BookItemModel>) {
                    orderListLiveData.postValue(DataResult.success(data))
                }
            })
        }
    }


    //用來獲取支付结果 刷新訂單
    fun getPaymentResult(orderSn: String?) {
        launchIO {
            // A null orderSn makes the call a no-op: no payment request and no detail refresh.
            orderSn?.let {
                ApiService.fetchPaymentResult(it, object : BaseObserver<PaymentResultModel>() {
                    override fun onSuccess(data: PaymentResultModel?) {
                        // Success and failure both fetch the detail again with firstReFresh false,
                        // so the order refreshes whatever the payment query returns; the
                        // PaymentResultModel itself is not read.
                        getBookOrderDetail(orderSn, false)
                    }

                    override fun onFailure(code: Int, message: String) {
                        getBookOrderDetail(orderSn, false)
                    }
                })
            }
        }
    }


    //重新獲取訂單列表並直接更新適配器
    fun loopGetBookOrderList(
        type: Int,
        page: Int,
        limitSize: Int?,
        adapter: BookOrderFragAdapter?
    ) {
        launchIO {
            ApiService.fetchOrderList(type, page, limitSize, object :
                BaseObserver<WrapListModel<BookItemModel>>() {
                override fun onSuccess(data: WrapListModel<BookItemModel>) {
                    data?.let {
                        // A null list leaves the adapter untouched, but the whole result is still
                        // posted below.
                        if (it.list != null) {
                            updateAdapter(adapter, it.list)
                        }
                    }
                    loopOrderListLiveData.postValue(DataResult.success(data))
                }

                // Failures post nothing, so loopOrderListLiveData keeps its last value.
                override fun onFailure(code: Int, message: String) {}
            })
        }
    }
}

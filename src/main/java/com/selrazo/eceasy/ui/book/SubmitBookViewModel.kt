/*
 * Wraps two ApiService calls for the booking submission flow in launchIO and publishes their
 * results through LiveData. loadOrderConfirmPageData puts the confirmation page data into
 * orderDataLiveData. submitBookInfo reports the createOrder outcome as a DataResult in
 * resultLiveData, which the screen observes.
 */
package com.selrazo.eceasy.ui.book

import androidx.lifecycle.MutableLiveData
import com.selrazo.eceasy.base.BaseViewModel
import com.selrazo.eceasy.base.DataResult
import com.selrazo.eceasy.model.BookSubmitModel
import com.selrazo.eceasy.model.SubmitBookResultModel
import com.selrazo.eceasy.model.SubmitOrderDataModel
import com.selrazo.eceasy.net.ApiService
import com.selrazo.eceasy.net.BaseObserver

class SubmitBookViewModel : BaseViewModel() {
    /**
     * Receives DataResult.fail, DataResult.success and DataResult.noNet from the createOrder
     * observer.
     */
    val resultLiveData = MutableLiveData<DataResult<SubmitBookResultModel>>()

    val orderDataLiveData = MutableLiveData<SubmitOrderDataModel>()

    /**
     * A null model still sends the request, with every field passed as null.
     */
    fun loadOrderConfirmPageData(model: BookSubmitModel?) {
        launchIO {
            ApiService.confirmOrder(
                model?.doctorId,
                model?.clinicId,
                model?.prepareDate,
                model?.prepareSlot,
                model?.consultation_type,
                callback = object : BaseObserver<SubmitOrderDataModel>() {
                    override fun onSuccess(model: SubmitOrderDataModel) {
                        orderDataLiveData.value = model
                    }

                    override fun onFailure(code: Int, message: String) {
                    }

                })
        }
    }

    /**
     * Business errors go to the activity's showSubmitError, and its Boolean is returned to
     * BaseObserver. The observer keeps a reference to the passed activity.
     */
    fun submitBookInfo(
        bookSubmitModel: BookSubmitModel,
        submitBookInfoActivity: SubmitBookInfoActivity
    ) {
        launchIO {
            ApiService.createOrder(bookSubmitModel, observer = object :
                BaseObserver<SubmitBookResultModel>() {
                override fun onFailure(code: Int, message: String) {
                    // Both the message and the code are carried into DataResult.fail.
                    resultLiveData.value = DataResult.fail(message, code)
                }

                override fun onBusinessError(code: Int, message: String): Boolean {
                    return submitBookInfoActivity.showSubmitError(code, message)
                }

                override fun onComplete() {
                    super.onComplete()
                    resultLiveData.value = (DataResult.noNet())
                }

                override fun onSuccess(model: SubmitBookResultModel) {
                    resultLiveData.value = (DataResult.success(model))
                }

            })
        }
    }

}

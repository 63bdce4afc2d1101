/*
 * Loads one page of notifications on the IO scope and turns each observer callback into a
 * DataResult. Every result is posted to a single LiveData that the activity observes.
 */
package com.selrazo.eceasy.ui.message

import androidx.lifecycle.MutableLiveData
import com.selrazo.eceasy.base.BaseViewModel
import com.selrazo.eceasy.base.DataResult
import com.selrazo.eceasy.model.MessageItemModel
import com.selrazo.eceasy.net.ApiService
import com.selrazo.eceasy.net.BaseObserver
import com.library.base.model.WrapListModel

class MyMsgViewModel : BaseViewModel() {

    private val messageList = MutableLiveData<DataResult<List<MessageItemModel>>>()

    val messages: MutableLiveData<DataResult<List<MessageItemModel>>>
        get() = messageList

    fun loadMessages(page: Int) {
        launchIO {
            ApiService.fetchNotifications(page, object :
                BaseObserver<WrapListModel<MessageItemModel>>() {

                override fun onSuccess(model: WrapListModel<MessageItemModel>?) {
                    // postValue is used because these callbacks may run off the main thread. If
                    // several posts land before the main thread runs, observers receive only the
                    // last one. A null model yields a success with a null list.
                    messages.postValue(DataResult.success(model?.list))
                }

                override fun onComplete() {
                    super.onComplete()
                    messages.postValue(DataResult.loading())
                }

                override fun onNetworkError() {
                    super.onNetworkError()
                    messages.postValue(DataResult.noNet())
                }

                override fun onFailure(errorCode: Int, errorMessage: String?) {
                    messages.postValue(DataResult.fail(errorMessage, errorCode))
                }
            })
        }
    }
}

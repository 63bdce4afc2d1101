/*
 * Loads the About content list through ApiService and exposes the outcome as LiveData. Success
 * carries the data, server failures carry the message, and network errors post a no-net result.
 * AboutUsActivity turns these into the list, a toast, or a network-error toast.
 */
package com.selrazo.eceasy.ui.about

import androidx.lifecycle.MutableLiveData
import com.selrazo.eceasy.base.BaseViewModel
import com.selrazo.eceasy.base.DataResult
import com.selrazo.eceasy.model.AboutUsContentModel
import com.selrazo.eceasy.net.ApiService
import com.selrazo.eceasy.net.BaseObserver
import com.library.base.model.WrapListModel

class AboutUsViewModel : BaseViewModel() {
    private val contentList = MutableLiveData<DataResult<WrapListModel<AboutUsContentModel>>>()
    fun loadContentList(){
        launchIO{
            ApiService.fetchAboutUsContent(object : BaseObserver<WrapListModel<AboutUsContentModel>>(){
                override fun onSuccess(data: WrapListModel<AboutUsContentModel>) {
                    // postValue is used because, unlike setValue, it may be called from a
                    // background thread. The value is then delivered on the main thread.
                    contentList.postValue(DataResult.success(data))
                }

                override fun onFailure(code: Int, failResult: String?) {
                    contentList.postValue(DataResult.fail(failResult))
                }

                override fun onNetworkError() {
                    super.onNetworkError()
                    contentList.postValue(DataResult.noNet())
                }
            })
        }
    }

    fun getContentList() = contentList
}

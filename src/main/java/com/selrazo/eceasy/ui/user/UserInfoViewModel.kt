/*
 * Loads and updates the user's personal profile through ApiService and exposes each outcome as
 * LiveData. Each public call runs its request inside launchIO and passes a BaseObserver whose
 * callbacks wrap the result in a DataResult. Profile reads go to userInfoResult and edits go to
 * editResult, so a screen observes the field that matches the call it made.
 */
package com.selrazo.eceasy.ui.user

import androidx.lifecycle.MutableLiveData
import com.selrazo.eceasy.base.BaseViewModel
import com.selrazo.eceasy.base.DataResult
import com.selrazo.eceasy.model.PersonalInfoModel
import com.selrazo.eceasy.net.ApiService
import com.selrazo.eceasy.net.BaseObserver

class UserInfoViewModel : BaseViewModel() {
    /**
     * Holds DataResult states from loadUserInfo, each written by one of the observer callbacks
     * below.
     */
    val userInfoResult = MutableLiveData<DataResult<PersonalInfoModel>>()
    /**
     * Holds DataResult states from editUserInfo; on success it carries the String the server
     * returned.
     */
    val editResult = MutableLiveData<DataResult<String>>()

    fun loadUserInfo() {
        launchIO {
            ApiService.fetchPersonalInfo(object : BaseObserver<PersonalInfoModel>() {

                override fun onFailure(code: Int, message: String) {
                    userInfoResult.value = DataResult.fail(message, code)
                }

                override fun onNetworkError() {
                    super.onNetworkError()
                    // The base network-error handling runs first, and only then is the no-network
                    // state posted.
                    userInfoResult.value = DataResult.noNet()
                }

                override fun onComplete() {
                    super.onComplete()
                    userInfoResult.value = DataResult.loading()
                }

                override fun onSuccess(t: PersonalInfoModel) {
                    userInfoResult.value = DataResult.success(t)
                }

            })
        }
    }

    /**
     * The nullable arguments go to updatePersonalInfo unchanged, in the same order.
     */
    fun editUserInfo(
        partitionId: Int?,
        businessId: Int?,
        ageGroup: Int?,
        gender: Int?,
        likes: String?
    ) {
        launchIO {
            ApiService.updatePersonalInfo(
                partitionId,
                businessId,
                ageGroup,
                gender,
                likes,
                object : BaseObserver<String>() {
                    override fun onFailure(code: Int, message: String) {
                        editResult.value = DataResult.fail(message, code)
                    }

                    override fun onNetworkError() {
                        super.onNetworkError()
                        editResult.value = DataResult.noNet()
                    }

                    override fun onComplete() {
                        super.onComplete()
                        editResult.value = DataResult.loading()
                    }

                    override fun onSuccess(t: String) {
                        editResult.value = DataResult.success(t)
                    }

                })
        }
    }

    /**
     * 加载用户兴趣列表
     */
    fun loadUserInterestList() {
        launchIO {
            ApiService.fetchUserLikes()
        }
    }
}

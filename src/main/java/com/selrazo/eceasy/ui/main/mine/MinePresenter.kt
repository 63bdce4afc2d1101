/*
 * Each loader passes an anonymous Callback to one ApiService fetch and registers the returned
 * Disposable with addDisposable, tying the request to the presenter. Callback<T> extends
 * ApiCallback<WrapModel<T>>, and each call fixes T with a concrete type, so the wrapped data
 * arrives typed. Results reach the view through view?, so a result is dropped when no view is
 * attached.
 */
package com.selrazo.eceasy.ui.main.mine

import com.selrazo.eceasy.model.MemberInfoModel
import com.selrazo.eceasy.model.MineModel
import com.selrazo.eceasy.model.SignInInfoModel
import com.selrazo.eceasy.model.SignInListModel
import com.selrazo.eceasy.model.UserWrapModel
import com.selrazo.eceasy.net.ApiService
import com.selrazo.eceasy.util.AccountStore
import com.library.base.base.BasePresenter
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback

/**
 * Loads the profile tab's data and hands each result to MineView. Errors are passed to showError.
 */
class MinePresenter : BasePresenter<MineView>() {

    /** 用户信息：保存后回调界面 */
    fun loadUserInfo() {
        // The stored result from updateUserInfo, not the raw answer, is what the view receives.
        addDisposable(ApiService.fetchUserInfo(object : Callback<UserWrapModel>() {
            override fun onSuccess(data: WrapModel<UserWrapModel>?) {
                // Stored like a login result, so the next visit binds the cached info.
                data?.data?.let { view?.onUserInfoLoaded(AccountStore.updateUserInfo(it)) }
            }
        }))
    }

    /** 会员等级 */
    fun loadMemberInfo() {
        addDisposable(ApiService.fetchMemberInfo(object : Callback<MemberInfoModel>() {
            override fun onSuccess(data: WrapModel<MemberInfoModel>?) {
                // data may be null here, and the view is handed that null.
                view?.showMemberInfo(data?.data)
            }
        }))
    }

    /** 签到状态 */
    fun loadSignInInfo() {
        addDisposable(ApiService.fetchSignInInfo(object : Callback<SignInInfoModel>() {
            override fun onSuccess(data: WrapModel<SignInInfoModel>?) {
                view?.showSignInInfo(data?.data)
            }
        }))
    }

    /** 本月签到记录，日期格式 yyyyMMdd */
    fun loadSignInList(startTime: String, endTime: String) {
        // startTime and endTime are passed through unchanged, with no format check.
        addDisposable(ApiService.fetchSignInList(startTime, endTime, object : Callback<SignInListModel>() {
            override fun onSuccess(data: WrapModel<SignInListModel>?) {
                view?.showSignInDialog(data?.data)
            }
        }))
    }

    /** 签到 */
    fun loadSwitchStatus() {
        // Sends the sign-in request. The Boolean answer is forwarded even when it is null.
        addDisposable(ApiService.signIn(object : Callback<Boolean>() {
            override fun onSuccess(data: WrapModel<Boolean>?) {
                view?.onSignInSuccess(data?.data)
            }
        }))
    }

    /** 动态菜单 */
    fun loadMineData() {
        addDisposable(ApiService.fetchLinkedAccounts(object : Callback<MineModel>() {
            override fun onSuccess(data: WrapModel<MineModel>?) {
                // Only the list field is passed on, and it is null when the answer has no data.
                view?.showMineItems(data?.data?.list)
            }
        }))
    }

    /**
     * An inner class, so it can reach the presenter's view.
     */
    private abstract inner class Callback<T> : ApiCallback<WrapModel<T>>() {
        /**
         * Left empty, so none of these requests shows a loading state.
         */
        override fun onPrepare() {}
        override fun onFinish() {}
        /**
         * Business and network messages alike go to the view's showError.
         */
        override fun showError(errorMsg: String?) {
            view?.showError(errorMsg)
        }
    }
}

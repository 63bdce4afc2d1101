/*
 * Supplies the main screen's data. It registers location listeners that ask the view to refresh or
 * reload the doctor list, and it fetches tips and config. Config handling stores hosts, contact
 * details, policy URLs, uuid and app id in AccountStore, and binds the device when a uuid is
 * present. Network calls are registered through addDisposable, and detachView removes the
 * listeners under the same "lat" and "address" keys used to add them.
 */
package com.selrazo.eceasy.ui.main

import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.location.LocationHelper
import com.selrazo.eceasy.location.LocationInfo
import com.selrazo.eceasy.location.LocationObserver
import com.selrazo.eceasy.location.LocationResultListener
import com.selrazo.eceasy.model.ConfigModel
import com.selrazo.eceasy.model.TipsModel
import com.selrazo.eceasy.net.ApiService
import com.selrazo.eceasy.ui.login.LoginPresenter
import com.selrazo.eceasy.util.AccountStore
import com.library.base.base.BasePresenter
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback
import com.library.base.utils.Logger

class MainPresenter : BasePresenter<MainView>() {

    override fun detachView() {
        super.detachView()
        // These keys must match the ones in observeLocation, or the listeners would still call the
        // view after detach.
        LocationInfo.getInstance().unregisterListener("lat")
        LocationInfo.getInstance().unregisterListener("address")
    }

    fun requestLocation() {
        LocationHelper.getInstance().locate(object : LocationResultListener {
            override fun onLocationSuccess(latitude: Double?, longitude: Double?) {
                // A success with either coordinate null does nothing, so the doctor list is not
                // refreshed in that case.
                if (latitude != null && longitude != null) {
                    LocationHelper.getInstance().reverseGeocode(latitude, longitude)
                    AnalyticsTracker.instance.trackGeoLocation(latitude, longitude)
                }
            }

            override fun onLocationError(err: String?) {
                Logger.debug("===定位fail:$err")
                // On failure the list is still reloaded, so it does not wait for a location.
                view?.refreshDoctorList()
            }
        })
    }

    fun logout() {
        LoginPresenter().fetchUserInfo()
    }

    /**
     * 提示栏数据
     */
    fun fetchTips() {
        addDisposable(ApiService.fetchTips(object : ApiCallback<WrapModel<TipsModel>>() {
            override fun onPrepare() {}
            override fun onSuccess(result: WrapModel<TipsModel>?) {
                // Hands over only the data field, which may be null; the view ignores null tips.
                view?.showTips(result?.data)
            }
            override fun onFinish() {}
            override fun showError(errorMessage: String?) {}
        }))
    }

    /**
     * 上报提示栏点击
     */
    fun reportTipAction(type: Int?, value: String?) {
        addDisposable(ApiService.submitTips(type, value))
    }

    /**
     * 获取配置 + 注册设备
     */
    fun fetchConfig() {
        addDisposable(ApiService.fetchConfig(object : ApiCallback<WrapModel<ConfigModel>>() {
            override fun onPrepare() {}
            override fun onSuccess(wrapModel: WrapModel<ConfigModel>?) {
                val domains = wrapModel?.data?.domains
                if (domains != null) {
                    AppUrls.setH5Host(domains.h5)
                    // The host is saved to AccountStore only when it begins with "http".
                    if (domains.h5 != null && domains.h5!!.startsWith("http")) {
                        AppUrls.setH5Host(domains.h5)
                        AccountStore.putMerchantString("sp_key_h5_host", domains.h5)
                    }
                    AccountStore.setAuthUrls(domains.grant)
                }
                wrapModel?.data?.customer?.let {
                    AccountStore.putMerchantString("service_email", it.email)
                    AccountStore.putMerchantString("service_phone", it.phone)
                }
                // 隐私协议 & 服务条款 URL
                AccountStore.putMerchantString("sp_key_private_url", AppUrls.getBaseUrl() + "/account/pravicy")
                AccountStore.putMerchantString("sp_key_terms_detail_url", AppUrls.getBaseUrl() + "/account/agreement")
                val uuid = wrapModel?.data?.uuid
                // A null or empty uuid is neither stored nor bound to the device.
                if (uuid != null && uuid.isNotEmpty()) {
                    AccountStore.putMerchantString("sp_key_uuid", uuid)
                    bindDevice(uuid)
                }
                val appId = wrapModel?.data?.partner_app_id
                if (appId != null && appId.isNotEmpty()) {
                    AccountStore.putMerchantString("sp_key_app_id", appId)
                }
            }
            override fun onFinish() {}
            override fun showError(errorMessage: String?) {}
        }))
    }

    fun bindDevice(deviceId: String) {
        addDisposable(ApiService.registerDevice(deviceId))
    }

    /**
     * 监听位置变化，向 view 通知重新拉取医师列表
     */
    fun observeLocation() {
        // A coordinate change only reloads doctors, while an address change below also makes the
        // list re-read its location first.
        LocationInfo.getInstance().registerListener("lat", object : LocationObserver {
            override fun onLocationChanged(latitude: Double?, longitude: Double?) {
                view?.refreshDoctorList()
            }

            override fun onAddressChanged(address: String?) {}
        })
        LocationInfo.getInstance().registerListener("address", object : LocationObserver {
            override fun onLocationChanged(latitude: Double?, longitude: Double?) {}
            override fun onAddressChanged(address: String?) {
                view?.reloadDoctorList()
            }
        })
    }
}

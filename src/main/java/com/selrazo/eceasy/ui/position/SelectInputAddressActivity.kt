/*
 * Lets the user choose a location from three sources: the current position passed in at launch,
 * recently used addresses, or live search results from the presenter. initObjects reads the launch
 * extras. initData builds the current-location row and both lists, and initListeners switches
 * between the history list and the results list as the search text changes. Every chosen address
 * is added to AddressHistoryCache and passed to saveAddressAndFinish. That method updates
 * LocationInfo, records the choice, posts a success event and closes the screen. Search results
 * carry no coordinates, so these are looked up by placeId before the address is saved.
 */
package com.selrazo.eceasy.ui.position

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseActivity
import com.selrazo.eceasy.config.AddressHistoryCache
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.dialog.DialogFactory
import com.selrazo.eceasy.location.LocationHelper
import com.selrazo.eceasy.location.LocationInfo
import com.selrazo.eceasy.location.LocationResultListener
import com.selrazo.eceasy.model.AddressHistoryBean
import com.selrazo.eceasy.widget.SearchAddressView
import com.library.base.app.EventHelper
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.KeyboardUtils
import com.library.base.utils.Navigator
import com.library.base.utils.ScreenUtils
import com.library.base.utils.spans.TextViewFormatter
import kotlinx.android.synthetic.main.ac_input_address.*

class SelectInputAddressActivity : BaseActivity<LocationPresenter>(), LocationView {
    // Bundle.getDouble returns 0.0 when the key is missing. These values are null only when the
    // intent has no extras at all.
    var currentLatitude: Double? = null
        private set
    var currentLongitude: Double? = null
        private set
    var currentAddress: String? = null
        private set
    var currentDetailAddress: String? = null
        private set
    // Both lists use the same adapter class but separate instances, so history and search results
    // never share items.
    lateinit var addressHistoryAdapter: AddressHistoryAdapter
    lateinit var searchResultAdapter: AddressHistoryAdapter
    // Created once on first use and then reused by every later call to showLoadingDialog.
    private var loadingDialog2: Dialog? = null

    override fun getLayoutId() = R.layout.ac_input_address

    override fun initData(bundle: Bundle?) {
        TextViewFormatter.setFormattedText(
            tv_history_title,
            getString(R.string.recent_address)
        )
        // Caps the short address at the screen width minus 140dp. For example, if dpToPx(140f)
        // returns 420 on a 1080 px wide screen, the limit is 660 px.
        tv_address_simple.maxWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(140f)

        // The current-location row is hidden when the launch address is null or empty.
        if (TextUtils.isEmpty(currentAddress)) {
            view_current_location.visibility = View.GONE
        } else {
            view_current_location.visibility = View.VISIBLE

            tv_address_simple.text = currentAddress
            tv_address_detail.text = currentDetailAddress

            view_current_location.setOnClickListener {
                val addressHistoryBean = AddressHistoryBean()
                addressHistoryBean.simpleAddress = currentAddress
                addressHistoryBean.detailAddress = currentDetailAddress
                addressHistoryBean.latitude = currentLatitude
                addressHistoryBean.longitude = currentLongitude

                // saveAddressAndFinish never writes to the cache, so each selection path adds the
                // address here first.
                AddressHistoryCache.addAddress(addressHistoryBean)

                saveAddressAndFinish(addressHistoryBean)
            }

        }

        // 历史地址
        recycler_view_history.layoutManager = LinearLayoutManager(activity)
        addressHistoryAdapter = AddressHistoryAdapter(activity)
        recycler_view_history.adapter = addressHistoryAdapter
        addressHistoryAdapter.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Ignores positions beyond the current item count.
                if (position < addressHistoryAdapter.items.size) {
                    val addressHistoryBean: AddressHistoryBean =
                        addressHistoryAdapter.items[position] as AddressHistoryBean
                    AddressHistoryCache.addAddress(addressHistoryBean)

                    saveAddressAndFinish(addressHistoryBean)
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {}
        })
        // Must run after addressHistoryAdapter is assigned, because it writes into that lateinit
        // adapter.
        showAddressHistory()

        // 搜索结果
        recycler_view.layoutManager = LinearLayoutManager(activity)
        searchResultAdapter = AddressHistoryAdapter(activity)
        recycler_view.adapter = searchResultAdapter
        searchResultAdapter.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                if (position < searchResultAdapter.items.size) {
                    val addressHistoryBean: AddressHistoryBean = searchResultAdapter.items[position] as AddressHistoryBean

                    // 从placeId获取经纬度
                    showLoading()
                    LocationHelper.getInstance().fetchPlaceDetail(
                        addressHistoryBean.placeId,
                        object : LocationResultListener {
                            override fun onLocationSuccess(latitude: Double?, longitude: Double?) {
                                addressHistoryBean.latitude = latitude
                                addressHistoryBean.longitude = longitude
                                AddressHistoryCache.addAddress(addressHistoryBean)
                                showContent()

                                saveAddressAndFinish(addressHistoryBean)
                            }

                            // On failure nothing is saved and the screen stays open, showing the
                            // dialog from showLoadingDialog.
                            override fun onLocationError(message: String?) {
                                showContent()
                                showLoadingDialog()
                            }
                        })
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {}
        })

        // Opens the keyboard on the search field as soon as the screen is set up.
        KeyboardUtils.showKeyboard(activity, search_view.etInput)
    }

    override fun initObjects() {
        currentLatitude = intent.extras?.getDouble("currentLatitude")
        currentLongitude = intent.extras?.getDouble("currentLongitude")
        currentAddress = intent.extras?.getString("currentAddress")
        currentDetailAddress = intent.extras?.getString("currentDetailAddress")
    }

    override fun showEmptyState() {
        // An empty search result shows the same dialog as a failed place lookup.
        showLoadingDialog()
    }

    override fun initListeners() {
        search_view.attachKeyboardWatcher(root_view)
        
        search_view.searchViewClickListener = object : SearchAddressView.OnSearchViewClickListener {
            override fun onSearch(content: String) {
                KeyboardUtils.hideKeyboard(activity)
                searchAddress(content)
            }

            override fun onBackClick() {
                KeyboardUtils.hideKeyboard(activity)
                finish()
            }

            override fun onInputChanged(content: String) {
                // Clearing the text brings back the history list. The results adapter is not
                // cleared, so old results stay in it until the next search.
                if (content.isEmpty()) {
                    view_history.visibility = View.VISIBLE
                    recycler_view.visibility = View.GONE
                } else {
                    view_history.visibility = View.GONE
                    recycler_view.visibility = View.VISIBLE
                    // Every non-empty change starts a search, in addition to the explicit search
                    // action.
                    searchAddress(content)
                }
            }
        }
    }

    override fun getAnalyticsPage(): TrackParams {
        return TrackParams(AnalyticsScreen.input_position)
    }

    private fun showAddressHistory() {
        val addressHistoryBeanList = AddressHistoryCache.getHistory()
        // With no history the whole section is hidden and the adapter is left untouched.
        if (addressHistoryBeanList.size == 0) {
            view_address_history.visibility = View.GONE
        } else {
            view_address_history.visibility = View.VISIBLE
            // Clearing before appending keeps repeated calls from duplicating entries.
            addressHistoryAdapter.clear()
            addressHistoryAdapter.appendItems(addressHistoryBeanList)
        }
    }

    fun saveAddressAndFinish(addressHistoryBean: AddressHistoryBean) {
        // 设置当前设置为定位地址
        if (LocationInfo.latitude != addressHistoryBean.latitude
            || LocationInfo.longitude != addressHistoryBean.longitude) {

            // The address texts are copied only when a coordinate differs. Picking a place with
            // the same latitude and longitude but a different name leaves LocationInfo's address
            // text unchanged.
            LocationInfo.latitude = addressHistoryBean.latitude
            LocationInfo.longitude = addressHistoryBean.longitude
            LocationInfo.currentAddress = addressHistoryBean.simpleAddress
            LocationInfo.detailAddress = addressHistoryBean.detailAddress
        }

        AnalyticsTracker.instance
            .trackSelectLocation(addressHistoryBean.simpleAddress)

        EventHelper.instance.run {
            // The event carries no address data, so listeners have to read the new location from
            // LocationInfo.
            val bundle = createEventBundle(AppUrls.Instance.operationSuccessEvent)
            post(bundle)
        }

        finish()
    }

    fun searchAddress(content: String) {
        // With no presenter no search happens; results arrive later through showResults.
        presenter?.searchPlaces(content)
    }

    override fun onDestroy() {
        KeyboardUtils.hideKeyboard(activity)
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        KeyboardUtils.hideKeyboard(activity)
    }

    fun showLoadingDialog() {
        if (loadingDialog2 == null) {
            loadingDialog2 = DialogFactory.createDeleteDialog(activity, null)
        }
        // The dialog is shown, and the keyboard hidden, only when the dialog is not already
        // showing.
        if (loadingDialog2 != null && !loadingDialog2!!.isShowing) {
            loadingDialog2?.show()

            KeyboardUtils.hideKeyboard(activity)
        }
    }

    override fun showResults(resultList: List<AddressHistoryBean>) {
        // Each new result list fully replaces the previous one.
        searchResultAdapter.clear()
        searchResultAdapter.appendItems(resultList)
    }

    companion object Launcher {
        /**
         * Returns the companion itself, so callers can write launcher.launch(...).
         */
        val launcher: Launcher get() = this

        /**
         * A null or empty address hides the current-location row, but the coordinates are still
         * stored.
         */
        fun launch(context: Context, latitude: Double, longitude: Double,
                  address: String?, detailAddress: String?) {
            Navigator.startActivityWithAnimation(
                context,
                SelectInputAddressActivity::class.java,
                bundle = Bundle().apply {
                    putDouble("currentLatitude", latitude)
                    putDouble("currentLongitude", longitude)
                    putString("currentAddress", address)
                    putString("currentDetailAddress", detailAddress)
                }
            )
        }
    }
}

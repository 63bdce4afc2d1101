/*
 * Shows shops from SearchShopViewModel as markers on a Google map and opens a detail card for the
 * marker the user taps. initData adds the map fragment, which calls back into onMapReady; that
 * method finds the device position, moves the camera there, and triggers the first reloadShops.
 * Each successful list result clears the map and shopItems and then redraws one marker per shop,
 * titled with its bizId. A tapped marker's title is matched against shopItems to fill the bottom
 * card. The search box and the option view both edit the shared searchCondition and call
 * reloadShops again.
 */
package com.selrazo.eceasy.ui.map

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseVmActivity
import com.selrazo.eceasy.base.LoadStatus
import com.selrazo.eceasy.location.LocationHelper
import com.selrazo.eceasy.location.LocationInfo
import com.selrazo.eceasy.location.LocationResultListener
import com.selrazo.eceasy.location.MapNavigator
import com.selrazo.eceasy.model.ShopItemModel
import com.selrazo.eceasy.model.ShopSearchConditionBean
import com.selrazo.eceasy.ui.search.SearchShopViewModel
import com.selrazo.eceasy.ui.shop.detail.ShopDetailActivity
import com.selrazo.eceasy.widget.MyLocationMapFragment
import com.selrazo.eceasy.widget.SearchView
import com.selrazo.eceasy.widget.ShopSelectOptionView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.library.base.app.AppGlobals
import com.library.base.helper.PermissionRequester
import com.library.base.helper.PermissionType
import com.library.base.model.WrapListModel
import com.library.base.utils.KeyboardUtils
import com.library.base.utils.Navigator
import com.library.base.utils.NumberFormatUtils
import com.library.base.utils.imagedisplay.ImageLoader
import com.library.base.utils.spans.TextViewFormatter

class MassageMapActivity :
    BaseVmActivity(),
    OnMapReadyCallback {
    /**
     * Stays null until onMapReady runs, and also when Play services is unavailable; every use goes
     * through a null check or safe call, so marker and camera work is skipped while it is null.
     */
    var googleMap: GoogleMap? = null
        private set
    private var mapFragment: MyLocationMapFragment? = null

    /**
     * Set to true only once both fine and coarse location are granted, in onMapReady or
     * onActivityResult; until then a marker tap does nothing.
     */
    var myLocationEnabled: Boolean = false
        private set
    /**
     * The marker currently drawn with the selected icon; it is cleared whenever a new list
     * arrives, because googleMap.clear() removes the old markers.
     */
    private var selectedMarker: Marker? = null
    /**
     * Created on the first tap of the location button and reused afterwards, so permission results
     * are forwarded to the same instance.
     */
    private var locationRequester: PermissionRequester? = null
    /**
     * Fixed zoom level used for every camera move in moveCameraTo.
     */
    private var zoom = 10f
    private val viewModel: SearchShopViewModel by viewModels<SearchShopViewModel>()

    /**
     * Shared filter state: the search box and ShopSelectOptionView write into it, and reloadShops
     * sends it to searchShopList.
     */
    val searchCondition: ShopSearchConditionBean = ShopSearchConditionBean()

    /**
     * Copy of the latest successful list; marker taps look up their shop here by matching bizId to
     * the marker title.
     */
    private val shopItems: ArrayList<ShopItemModel> = ArrayList<ShopItemModel>()
    override fun getLayoutId(): Int {
        return R.layout.activity_massage_map
    }

    override fun getAnalyticsPage(): TrackParams =
        TrackParams(AnalyticsScreen.massage_map)

    /**
     * Sets up the map, asks the view model for search options, and observes the shop list that
     * drives the markers.
     */
    override fun initData(bundle: Bundle?) {
        // 记载地图

        // Check to see if we have the correct Google Play services version
        val connectionStatusCode =
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                this,
            )
        // The map fragment is added only when Play services reports SUCCESS; otherwise no map
        // exists, onMapReady never runs and no camera move or initial load happens from it.
        if (connectionStatusCode == ConnectionResult.SUCCESS) {
            val mapFragment = MyLocationMapFragment.newInstance()
            this.mapFragment = mapFragment
            if (mapFragment != null) {
                supportFragmentManager.beginTransaction()
                    .add(R.id.map, mapFragment)
                    .commit()
                // Registers this activity so that onMapReady receives the map once the fragment
                // has it ready.
                mapFragment.getMapAsync(this)
            }
        }

        viewModel.loadSearchOptions(36)

        viewModel.shopListLiveData.observe(
            this,
        ) { listWrapData ->
            when (listWrapData.status) {
                // A new result replaces the old one: markers, cached shops, the bottom card, the
                // distance label and the selection are all reset before the new markers are added.
                LoadStatus.Success -> {
                    googleMap?.clear()
                    shopItems.clear()
                    // 框体隐藏
                    findViewById<LinearLayout>(R.id.ll_bottom).visibility =
                        View.GONE
                    findViewById<TextView>(R.id.tv_location_meters)
                        .visibility =
                        View.GONE
                    selectedMarker = null
                    // 成功
                    val wrapListModel =
                        listWrapData.data
                    if (wrapListModel != null) {
                        val list = wrapListModel.getList()
                        if (list != null) {
                            shopItems.addAll(
                                list,
                            )
                            // 遍历数组，标点
                            for (shopItem in list) {
                                val lat = shopItem.lat
                                val lot = shopItem.lon
                                val destLatLng = LatLng(lat, lot)
                                // Each marker's title holds the shop's bizId, which is the only
                                // link onMarkerClick uses to find the matching ShopItemModel.
                                googleMap?.addMarker(
                                    MarkerOptions().icon(
                                        BitmapDescriptorFactory.fromResource(
                                            R.drawable.ic_map_unselect,
                                        ),
                                    ).flat(true)
                                        .position(destLatLng).title(shopItem.bizId),
                                )
                            }
                        }
                    }
                }

                // Only Success changes the map; on Fail the current markers stay and a message is
                // shown, and any other status is ignored.
                LoadStatus.Fail -> showMessage(listWrapData.message)
                LoadStatus.NoNet -> hideSkeletons()
                else -> Unit
            }
        }
    }

    override fun initObjects() {
        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            val merchantName = extras.getString("merchantName", "")
            val merchantAddress = extras.getString("merchantAddress", "")
            val merchantLatitude = extras.getDouble("merchantLatitude")
            val merchantLongitude = extras.getDouble("merchantLongitude")
        }
    }

    /**
     * Wires the search box, the location button and the filter view to searchCondition and
     * reloadShops.
     */
    override fun initListeners() {
        val searchView = findViewById<SearchView>(R.id.search_view)
        searchView.setInputHint(AppGlobals.getString(R.string.yiliao_keyword_hint))
        searchView.hideDivider()
        searchView.setSearchViewClickListener(
            object : SearchView.SearchViewListener {
                // Editing the text does nothing until it becomes empty; then the name filter is
                // cleared and the list reloads without it.
                override fun onSearchTextChanged(content: String) {
                    if (content.isEmpty()) {
                        KeyboardUtils.hideKeyboard(activity)
                        searchCondition.merchantName = null
                        reloadShops()
                    }
                }

                override fun onSearchSubmitted(content: String) {
                    KeyboardUtils.hideKeyboard(activity)
                    searchCondition.merchantName = content
                    reloadShops()
                }

                // Tapping the search view closes this screen instead of searching here.
                override fun onSearchClicked() {
                    finish()
                }
            })
        // Asks for location permission; when it is granted, the callback locates the device, which
        // moves the camera and reloads shops.
        findViewById<ImageView>(R.id.iv_location).setOnClickListener {
            // 申请权限定位
            if (locationRequester == null) {
                locationRequester =
                    PermissionRequester(
                        activity,
                        PermissionType.LOCATION,
                        null,
                        getString(R.string.permission_rational_location),
                        grantedCallback = { locateCurrentPosition() },
                    )
            }
            if (locationRequester != null) {
                locationRequester!!.requestPermissions()
            }
        }
        val selectShopOptionView =
            findViewById<ShopSelectOptionView>(
                R.id.view_select_option,
            )
        selectShopOptionView.listener =
            object : ShopSelectOptionView.ShopSelectListener {
                override fun onCategorySelected(
                    categoryName: String?,
                    category: String?,
                ) {
                    // cateId is stored as given, even when empty, while an empty name is stored as
                    // null so that no label is shown for it.
                    searchCondition.cateId = category
                    if (TextUtils.isEmpty(categoryName)) {
                        searchCondition.selectedCategoryName = null
                    } else {
                        searchCondition.selectedCategoryName = categoryName
                    }
                    // Each filter change resets page to 1 before reloading, so results start from
                    // the first page.
                    page = 1
                    reloadShops()
                }

                override fun getCategory(): String? =
                    searchCondition.cateId

                override fun onRegionSelected(
                    regionName: String?,
                    regionCode: String?,
                ) {
                    searchCondition.businessId = regionCode
                    if (TextUtils.isEmpty(regionName)) {
                        searchCondition.selectedBusinessName = null
                    } else {
                        searchCondition.selectedBusinessName = regionName
                    }
                    page = 1
                    reloadShops()
                }

                override fun getRegion(): String? =
                    searchCondition.businessId

                override fun onBookTypeSelected(
                    bookType: String?,
                    bookTypeId: Int?,
                ) {
                    searchCondition.tag = bookTypeId
                    if (TextUtils.isEmpty(bookType)) {
                        searchCondition.consultationTypeName = null
                    } else {
                        searchCondition.consultationTypeName = bookType
                    }
                    page = 1
                    reloadShops()
                }

                override fun getBookTypeId(): Int? =
                    searchCondition.tag
            }
        // Shows the stored category, region and booking-type names when the screen opens.
        selectShopOptionView.bindClickListeners(activity)
        selectShopOptionView.displayValues(
            searchCondition.selectedCategoryName,
            searchCondition.selectedBusinessName,
            searchCondition.consultationTypeName,
        )
    }

    @SuppressLint("MissingPermission")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // For the location request code, the request is run again, and the my-location layer is
        // turned on only if both fine and coarse permissions are now granted; if either is missing
        // it returns without changing state.
        if (requestCode == PermissionType.LOCATION.num) {
            if (locationRequester != null) {
                locationRequester!!.requestPermissions()
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            if (googleMap != null) {
                googleMap!!.isMyLocationEnabled = true
            }
            if (mapFragment != null) {
                mapFragment!!.hideMyLocationButton()
            }
            myLocationEnabled = true
        }
    }

    /**
     * Stores the map, turns on the my-location layer when both location permissions are already
     * granted, starts locating, and installs the marker tap handler.
     */
    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap?) {
        this.googleMap = googleMap

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            // Both fine and coarse permissions must be granted; with only one of them,
            // myLocationEnabled stays false and marker taps are ignored.
            if (ContextCompat
                    .checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                    ) == PackageManager.PERMISSION_GRANTED
            ) {
                myLocationEnabled = true
                googleMap?.isMyLocationEnabled = true
                if (mapFragment != null) {
                    mapFragment!!.hideMyLocationButton()
                }
            }
        }
        // 获取到本地经纬度
        locateCurrentPosition()
        googleMap?.setOnMarkerClickListener(
            object : GoogleMap.OnMarkerClickListener {
                override fun onMarkerClick(marker: Marker): Boolean {
                    // When location is not enabled the tap is still consumed by returning true, so
                    // the map's default camera move and info window do not happen.
                    if (myLocationEnabled) {
                        // 当前选中marker和上一个不相等，上一个更换成未选中图标
                        if (selectedMarker != null) {
                            val title = selectedMarker!!.title
                            // Markers are compared by title (bizId); tapping the already selected
                            // marker keeps its selected icon instead of resetting it.
                            if (title != marker.title) {
                                selectedMarker!!.setIcon(
                                    BitmapDescriptorFactory.fromResource(
                                        R.drawable.ic_map_unselect,
                                    ),
                                )
                            }
                        }
                        // 当前选中marker更换成选中图标
                        marker.setIcon(
                            BitmapDescriptorFactory.fromResource(
                                R.drawable.ic_map_selected,
                            ),
                        )
                        marker.hideInfoWindow()
                        // Linear search of shopItems for the first shop whose bizId equals the
                        // marker title; if none matches, no card is shown but the marker still
                        // becomes selected.
                        var shopItemModel: ShopItemModel? = null
                        for (itemModel in shopItems) {
                            if (itemModel.bizId == marker.title) {
                                shopItemModel = itemModel
                                break
                            }
                        }
                        if (shopItemModel != null) {
                            showShopCard(
                                shopItemModel,
                            )
                        }
                        selectedMarker = marker
                        return true
                    }
                    return true
                }
            },
        )
    }

    /**
     * Always returns false for any permission, overriding the Activity's own answer.
     */
    override fun shouldShowRequestPermissionRationale(permission: String): Boolean {
        return false
    }

    /**
     * Passes location permission results to the shared requester; results for other request codes
     * only reach the superclass.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PermissionType.LOCATION.num) {
            if (locationRequester != null) {
                locationRequester!!.onRequestPermissionsResult(
                    requestCode,
                    permissions,
                    grantResults,
                )
            }
        }
    }

    /**
     * 加载店铺
     */
    fun reloadShops() {
        // Requests the current page with a page size of 50 using the shared searchCondition;
        // markers are redrawn when the result reaches the observer in initData.
        viewModel.searchShopList(page, 50, searchCondition)
    }

    /**
     * The second argument to locate is passed as false.
     */
    private fun locateCurrentPosition() {
        LocationHelper.getInstance().locate(object : LocationResultListener {
            override fun onLocationSuccess(lat: Double?, lng: Double?) {
                // If either coordinate is null, the camera is not moved and shops are not
                // reloaded.
                if (lat != null && lng != null) {
                    moveCameraTo(lat, lng)
                }
            }

            // On error the camera falls back to LocationInfo's last stored latitude and longitude,
            // which also reloads shops.
            override fun onLocationError(errorCode: String?) {
                val locationInfo = LocationInfo
                moveCameraTo(locationInfo.lastLatitude, locationInfo.lastLongitude)
            }
        }, false)
    }

    /**
     * Shops are reloaded even when the map is null, so a search still runs without a camera move.
     */
    private fun moveCameraTo(lat: Double, lng: Double) {
        val latLng = LatLng(lat, lng)
        if (googleMap != null) {
            val update = CameraUpdateFactory.newLatLngZoom(latLng, zoom)
            googleMap!!.moveCamera(update)
        }
        reloadShops()
    }

    /**
     * 选中的marker咨询弹框点击展示出来
     *
     * @param shop 数据源
     */
    private fun showShopCard(shop: ShopItemModel) {
        // Fills the bottom card for one shop and makes it and the distance label visible; the next
        // successful list hides them again.
        findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
        val tvLocationMeters =
            findViewById<TextView>(R.id.tv_location_meters)
        tvLocationMeters.visibility = View.VISIBLE
        val locationInfo = LocationInfo
        // Uses the current fix when there is one, and the last stored coordinates otherwise.
        val myLocationLongitude =
            locationInfo.longitude ?: locationInfo.lastLongitude
        val myLocationLatitude =
            locationInfo.latitude ?: locationInfo.lastLatitude
        // The result is treated as meters, measured from the user's position to the shop.
        val m =
            MapNavigator.calculateDistance(
                myLocationLatitude,
                myLocationLongitude,
                shop.lat,
                shop.lon,
            )
        // 大于等于1000米转化成 km
        val oneKM = 1000.0
        // For example 2350 m gives 2.35, formatted into the km string, while 640 m stays in the
        // meter string.
        if (m >= oneKM) {
            val valuekm = m / oneKM
            tvLocationMeters.text = activity.getString(
                R.string.text_distance_km_book,
                NumberFormatUtils.formatOneDecimal(valuekm),
            )
        } else {
            tvLocationMeters.text = activity.getString(
                R.string.text_distance_meter_book,
                NumberFormatUtils.formatOneDecimal(m),
            )
        }

        val ivSearchShop =
            findViewById<ImageView>(R.id.iv_shop)
        ImageLoader.loadDoctorAvatar(shop.merchantCover, ivSearchShop)
        val tvShopName = findViewById<TextView>(R.id.tv_shop_name)
        TextViewFormatter.setFormattedText(tvShopName, shop.merchantName)
        val tvPrice = findViewById<TextView>(R.id.tv_price)
        // A feeRange of exactly 0.0 hides the price while keeping its space in the layout; any
        // other value is divided by 100 before formatting, so 15000.0 becomes 150.0.
        if (shop.feeRange == 0.0) {
            tvPrice.visibility = View.INVISIBLE
        } else {
            tvPrice.visibility = View.VISIBLE
            val price =
                NumberFormatUtils.formatString((shop.feeRange / 100).toString()).toString()
            tvPrice.text = activity.getString(R.string.format_from_x_per_hour, price)
        }

        // 堆叠展示
        val decTv =
            findViewById<TextView>(R.id.tv_dec)
        // Example: partition "P", business "B" and categories ["X","Y"] give "P | B | X | Y"; null
        // categories give "P | B"; an empty list still adds a trailing " | ".
        val cateNames = shop.cateNames
        val cateNameJoin = if (cateNames == null) null else cateNames.joinToString(" | ")
        val dec = shop.partitionName + " | " + shop.businessName +
            (if (cateNameJoin == null) "" else " | " + cateNameJoin)
        decTv.text = dec

        // 展示预约标识
        if ((shop.tag and 0x1) == 1) {
            // This branch runs only when the lowest bit of tag is set; otherwise the booking label
            // is hidden.
            val tvBookType =
                findViewById<TextView>(R.id.tv_book_type)
            tvBookType.visibility = View.VISIBLE
            TextViewFormatter.applyFormattedText(tvBookType)
        } else {
            findViewById<TextView>(R.id.tv_book_type).visibility = View.GONE
        }

        // 绑定点击事件，跳详情
        findViewById<LinearLayout>(R.id.ll_bottom).setOnClickListener {
            // The listener captures this shop, and the next showShopCard call replaces it, so the
            // card always opens the shop shown last.
            val bizId = shop.bizId
            val merchantName = shop.merchantName
            ShopDetailActivity.launcher.open(activity, bizId, merchantName)
        }
    }

    /**
     * Entry point for opening this screen with optional shop details passed as extras.
     */
    companion object {
        /**
         * 跳转到按摩店定位地图，指定店铺进入地图
         *
         * @param context         context
         * @param merchantName    店铺名称
         * @param merchantAddress 店铺地址
         * @param latitude        纬度
         * @param longitude       经度
         */
        fun start(
            context: Context,
            merchantName: String? = null,
            merchantAddress: String? = null,
            latitude: Double? = null,
            longitude: Double? = null,
        ) {
            // Null names are stored as null values, while null coordinates are stored as 0.0
            // because putDouble needs a primitive value.
            val extras =
                Bundle()
            extras.putString("merchantName", merchantName)
            extras
                .putString("merchantAddress", merchantAddress)
            extras.putDouble("merchantLatitude", latitude ?: 0.0)
            extras.putDouble("merchantLongitude", longitude ?: 0.0)
            Navigator.startActivityWithAnimation(
                context,
                MassageMapActivity::class.java,
                bundle = extras,
            )
        }
    }
}

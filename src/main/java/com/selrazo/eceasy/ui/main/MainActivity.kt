/*
 * Hosts the five bottom-tab fragments of the main screen and acts as MainView for MainPresenter,
 * which pushes doctor-list refreshes and tips back into it. A target tab can arrive in launch
 * extras, a new intent or an app event. It is parked in pendingCheckIndex, applied on resume or at
 * once, and then reset to -1. Startup creates the fragments, shows tab 0, starts the presenter's
 * requests and a token check, and asks for location permission 500 ms later. Branch sessions start
 * in onStart and are re-initialised in onNewIntent, and their parameters go to DeepLinkHandler.
 */
package com.selrazo.eceasy.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsButtonType
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseActivity
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.config.DeepLinkHandler
import com.selrazo.eceasy.dialog.DgOrder
import com.selrazo.eceasy.dialog.DialogFactory
import com.selrazo.eceasy.dialog.DialogQueue
import com.selrazo.eceasy.location.LocationHelper
import com.selrazo.eceasy.model.TipsModel
import com.selrazo.eceasy.net.DisposableManager
import com.selrazo.eceasy.ui.login.LoginWebHelper
import com.selrazo.eceasy.ui.main.doctor.DoctorListFragment
import com.selrazo.eceasy.ui.main.article.HomeFragment
import com.selrazo.eceasy.ui.main.home.HomeFragment as ArticleFragment
import com.selrazo.eceasy.ui.main.massage.MassageFragment
import com.selrazo.eceasy.ui.main.mine.MineFragment
import com.selrazo.eceasy.util.AccountStore
import com.selrazo.eceasy.widget.MainNavigationView
import com.library.base.app.ActivityFilter
import com.library.base.helper.PermissionRequester
import com.library.base.helper.PermissionType
import com.library.base.utils.Logger
import com.library.base.utils.NotificationHelper
import com.library.base.utils.Navigator
import com.library.base.utils.ToastUtils
import io.branch.referral.Branch

class MainActivity : BaseActivity<MainPresenter>(), MainView {

    lateinit var homeFragment: HomeFragment
    lateinit var doctorListFragment: DoctorListFragment
    lateinit var massageFragment: MassageFragment
    lateinit var articleFragment: ArticleFragment
    lateinit var mineFragment: MineFragment
    private var loginHelper: LoginWebHelper? = null
    /**
     * Index of the tab last chosen through selectFragment or the back key; the back key reads it
     * to decide between returning to tab 0 and exiting.
     */
    var currentTab = 0
        private set
    private var gpsPermissionHelper: PermissionRequester? = null
    /**
     * -1 means no tab switch is waiting; any other value is a tab index to select once and then
     * clear.
     */
    private var pendingCheckIndex = -1
    /**
     * Time of the last back press that showed the exit toast; 0 makes the first press always show
     * it.
     */
    private var lastBackPressTime = 0L

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun getAnalyticsPage(): TrackParams = TrackParams(AnalyticsScreen.main)

    override fun initObjects() {
        setSwipeBackEnabled(false)
        // Bundle.getInt returns 0 when the key is absent, so any extras without "check_index"
        // still queue tab 0.
        intent?.extras?.let { pendingCheckIndex = it.getInt("check_index") }
    }

    override fun initData(savedInstanceState: Bundle?) {
        AnalyticsTracker.instance.trackPlayerId()
        homeFragment = HomeFragment.create()
        doctorListFragment = DoctorListFragment.newInstance()
        massageFragment = MassageFragment.create()
        articleFragment = ArticleFragment.newInstance()
        mineFragment = MineFragment.create()

        // The fragments are lateinit, so they must be assigned above before any selectFragment
        // call.
        selectFragment(0)

        presenter?.observeLocation()
        presenter?.fetchConfig()
        presenter?.fetchTips()
        checkLogin(false)
        checkUpgrade()

        // Deferred 500 ms on the main looper, so the permission request comes after the first
        // screen is set up.
        Handler(Looper.getMainLooper()).postDelayed({ checkGps() }, 500L)

        // 通知权限提示
        val isCanSendNotification = AccountStore.getMerchantBooleanOrDefault("sp_key_notification", false)
        if (!NotificationHelper.instance.areNotificationsEnabled(activity) && !isCanSendNotification) {
            AccountStore.putMerchantBoolean("sp_key_notification", true)
            DialogFactory.createNotificationDialog(activity).show()
        }
    }

    override fun initListeners() {
        val navigation = findViewById<MainNavigationView>(R.id.main_navigation)
        navigation.setListener(object : MainNavigationView.OnTabSelectListener {
            override fun onTabSelected(tabIndex: Int) {
                selectFragment(tabIndex)
            }
        })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later reads of intent, such as in onStart, see the
        // new one.
        setIntent(intent)
        val sessionBuilder = Branch.sessionBuilder(this)
        sessionBuilder.withCallback(branchInitListener)
        sessionBuilder.reInit()
        // Only queued here; onResume, which follows onNewIntent, applies it.
        intent?.extras?.let { pendingCheckIndex = it.getInt("check_index") }
    }

    override fun onResume() {
        super.onResume()
        loginHelper?.resumeWebView()
        // Applying the index and resetting it to -1 makes each queued switch happen only once.
        if (pendingCheckIndex != -1) {
            selectTab(pendingCheckIndex)
            pendingCheckIndex = -1
        }
    }

    override fun onPause() {
        super.onPause()
        loginHelper?.pauseWebView()
    }

    override fun onEventReceived(event: String?, bundle: Bundle?) {
        super.onEventReceived(event, bundle)
        when (event) {
            // A successful login needs no action on this screen.
            AppUrls.loginSuccessEvent -> {}
            AppUrls.tokenRefreshEvent -> checkLogin(true)
            AppUrls.checkIndexEvent -> {
                // A missing bundle or key gives 0, the home tab, while an explicit -1 leaves the
                // tab unchanged.
                pendingCheckIndex = bundle?.getInt(AppUrls.indexEvent, 0) ?: 0
                if (pendingCheckIndex != -1) {
                    selectTab(pendingCheckIndex)
                    pendingCheckIndex = -1
                }
            }
            AppUrls.checkLoginStatusEvent -> {
                // Shares the lazily created helper with checkLogin, so at most one LoginWebHelper
                // exists.
                if (loginHelper == null) {
                    loginHelper = LoginWebHelper(this)
                }
                loginHelper?.loadLoginPage(object : LoginWebHelper.LoginCallback {
                    override fun onSuccess() {
                        // On success this runs the presenter's logout, which re-fetches user info
                        // through a new LoginPresenter.
                        presenter?.logout()
                    }

                    override fun onFailure() {}
                })
            }
            AppUrls.showCommentAppDialogEvent -> {
                ActivityFilter.getInstance().currentActivity?.let {
                    DialogFactory.createLoginPromptDialog(it).show()
                }
            }
        }
    }

    /**
     * Builds the requester once and reuses it, so a repeat from onActivityResult asks again with
     * the same callbacks. One callback starts a location request through the presenter, and the
     * other only reloads the doctor list.
     */
    private fun checkGps() {
        if (gpsPermissionHelper == null) {
            gpsPermissionHelper = PermissionRequester(
                activity,
                PermissionType.LOCATION,
                null,
                null,
                { presenter?.requestLocation() },
                { refreshDoctorList() }
            )
        }
        gpsPermissionHelper?.requestPermissions()
    }

    /**
     * Selects the tab through the navigation view rather than calling selectFragment directly.
     */
    private fun selectTab(index: Int) {
        val navigation = findViewById<MainNavigationView>(R.id.main_navigation)
        navigation.selectTab(index)
    }

    private fun checkLogin(isForceCheck: Boolean) {
        // With no stored token there is nothing to verify, so no helper is created.
        if (TextUtils.isEmpty(AccountStore.getToken())) return
        if (loginHelper == null) {
            loginHelper = LoginWebHelper(this)
        }
        // isForceCheck is true only for the token-refresh event; startup passes false.
        loginHelper?.loadPageWithToken(isForceCheck)
    }

    /**
     * Each case swaps the fragment in flFragmentContainer and logs both a tab view and a
     * navigation-bar click. A position outside 0..4 still updates currentTab but shows nothing
     * new.
     */
    fun selectFragment(position: Int) {
        currentTab = position
        val analyticsTracker = AnalyticsTracker.instance
        when (position) {
            0 -> {
                switchFragment(R.id.flFragmentContainer, homeFragment)
                analyticsTracker.trackTabView(AnalyticsScreen.home)
                analyticsTracker.trackClick(AnalyticsScreen.home, AnalyticsButtonType.navigation_bar)
            }
            1 -> {
                switchFragment(R.id.flFragmentContainer, doctorListFragment)
                analyticsTracker.trackTabView(AnalyticsScreen.doctor_list)
                analyticsTracker.trackClick(AnalyticsScreen.doctor_list, AnalyticsButtonType.navigation_bar)
            }
            2 -> {
                switchFragment(R.id.flFragmentContainer, massageFragment)
                analyticsTracker.trackTabView(AnalyticsScreen.massage_and_service)
                analyticsTracker.trackClick(AnalyticsScreen.massage_and_service, AnalyticsButtonType.navigation_bar)
            }
            3 -> {
                switchFragment(R.id.flFragmentContainer, articleFragment)
                // Only the article tab restores its own inner tab selection after it is shown
                // again.
                articleFragment.restoreSelectedTab()
                analyticsTracker.trackTabView(AnalyticsScreen.information)
                analyticsTracker.trackClick(AnalyticsScreen.information, AnalyticsButtonType.navigation_bar)
            }
            4 -> {
                switchFragment(R.id.flFragmentContainer, mineFragment)
                analyticsTracker.trackTabView(AnalyticsScreen.profile)
                analyticsTracker.trackClick(AnalyticsScreen.profile, AnalyticsButtonType.navigation_bar)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only location results are forwarded, because that helper is the only requester this
        // activity owns.
        if (requestCode == PermissionType.LOCATION.num) {
            gpsPermissionHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Always false, so the system is never told to show a rationale for any permission.
     */
    override fun shouldShowRequestPermissionRationale(permission: String): Boolean = false

    override fun isPageTrackingOnCreate(): Boolean = true

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back from the location request flow starts the permission request again. Code 513
        // runs the full checkGps path instead.
        if (requestCode == PermissionType.LOCATION.num) {
            gpsPermissionHelper?.requestPermissions()
        } else if (requestCode == 513) {
            // GPS 请求码
            checkGps()
        }
    }

    /**
     * Used both by the first Branch init and by reInit, so every session result goes to the same
     * deep-link handling.
     */
    private val branchInitListener = Branch.BranchReferralInitListener { referringParams, _ ->
        Logger.debug("======BranchReferralInitListener = " + activity.localClassName)
        DeepLinkHandler.handleLinkProperties(activity, referringParams)
    }

    override fun onStart() {
        super.onStart()
        val sessionBuilder = Branch.sessionBuilder(this)
        sessionBuilder.withCallback(branchInitListener)
        // Passes the launching URI, which may be null, so Branch can resolve the link that opened
        // the activity.
        sessionBuilder.withData(intent?.data)
        sessionBuilder.init()
    }

    override fun refreshDoctorList() {
        doctorListFragment.reloadDoctors()
    }

    /**
     * Unlike refreshDoctorList, this also makes the fragment re-read its location before
     * reloading.
     */
    override fun reloadDoctorList() {
        doctorListFragment.initLocation()
        doctorListFragment.reloadDoctors()
    }

    override fun showTips(tips: TipsModel?) {
        tips?.let {
            // Only a type above 0 produces a dialog; null tips or type 0 or lower show nothing.
            if (it.type > 0) {
                val dialog = DialogFactory.createMultiActionDialog(activity, it.content, View.OnClickListener { _ ->
                    if (it.need_ok == 1) {
                        presenter?.reportTipAction(it.type, it.value)
                    }
                })
                // Queued under DgOrder.TIPS instead of shown directly, so DialogQueue decides when
                // it appears relative to other dialogs.
                DialogQueue.enqueue(DgOrder.TIPS, dialog)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first down event acts, so key repeats and the matching up event do nothing
            // but are still consumed.
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                if (currentTab != 0) {
                    currentTab = 0
                    val navigation = findViewById<MainNavigationView>(R.id.main_navigation)
                    navigation.selectTab(0)
                    switchFragment(R.id.flFragmentContainer, homeFragment)
                } else {
                    // Exit needs two presses within 2000 ms: a press at 10000 shows the toast, and
                    // one at 11500 (a 1500 ms gap) finishes all activities.
                    if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                        ToastUtils.showToastMessage(getString(R.string.hint_back_exit))
                        lastBackPressTime = System.currentTimeMillis()
                    } else {
                        ActivityFilter.getInstance().finishAll()
                    }
                }
            }
            // Every back key event is consumed here, so the default finish never runs.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the network subscriptions, the login web view and location updates that this
        // screen started.
        DisposableManager.dispose()
        loginHelper?.destroy()
        LocationHelper.getInstance().stopLocationUpdates()
    }

    companion object Launcher {
        fun start(context: Context, bundle: Bundle? = null) {
            Navigator.startActivityWithAnimation(context, MainActivity::class.java, ".ui.main.MainActivity", bundle, true)
        }

        /**
         * The default -1 reaches pendingCheckIndex unchanged, so the tab is left as it is.
         * needClear picks a clear-top start instead of an animated one.
         */
        fun startWithIndex(context: Context, index: Int = -1, needClear: Boolean = false) {
            val bundle = Bundle()
            bundle.putInt("check_index", index)
            if (needClear) {
                Navigator.startActivityClearTop(context, MainActivity::class.java, ".ui.main.MainActivity", bundle)
            } else {
                Navigator.startActivityWithAnimation(context, MainActivity::class.java, ".ui.main.MainActivity", bundle)
            }
        }
    }
}

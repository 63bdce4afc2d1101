/*
 * About screen that shows a version label and a list of content items loaded by AboutUsViewModel,
 * and opens a tapped item in WebActivity. initData builds the adapter and starts the load.
 * initListeners observes the view model's LiveData: on success it refills the list, and on failure
 * or no network it shows a toast.
 */
package com.selrazo.eceasy.ui.about

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseVmActivity
import com.selrazo.eceasy.base.LoadStatus
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.ui.web.WebActivity
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.Navigator
import com.library.base.utils.ToastUtils
import com.library.base.widget.ToolBarTitle

class AboutUsActivity : BaseVmActivity() {
    companion object AboutUsLauncher{
        fun start(context: Context) {
            Navigator.instance.startActivityWithAnimation(context, AboutUsActivity::class.java)
        }
    }

    private val viewModel : AboutUsViewModel by viewModels()
    /**
     * Created in initData. The click listener and the observer reach it through safe calls.
     */
    var adapter: AboutUsAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }


    override fun initData(savedInstanceState: Bundle?) {
        val versionTv = findViewById<TextView>(R.id.tv_version)
        versionTv.text = "V0.9.0"

        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(activity)
        adapter = AboutUsAdapter(activity)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter?.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int) {
                val model = adapter?.getItems()?.get(position)
                // Tapping an item whose url is null or empty does nothing.
                if(model != null &&  !model.url.isNullOrEmpty() ){
                    // Values starting with "http", which includes "https", are used as given. Any
                    // other value is appended to the base URL, so a url of "about/terms" becomes
                    // getBaseUrl() followed by "about/terms".
                    val url= if(model.url.startsWith("http")){
                        model.url
                    }else{
                        AppUrls.getBaseUrl()+model.url
                    }
                    WebActivity.open(activity,url,model.title,true)
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {

            }
        })
        viewModel.loadContentList()
    }
    override fun initListeners() {
        findViewById<ToolBarTitle>(R.id.toolbarTitle).setViewLineVisible(true)
        findViewById<ToolBarTitle>(R.id.toolbarTitle).setEndImage(0)
        findViewById<ToolBarTitle>(R.id.toolbarTitle).setEndImageListener{
            ToastUtils.showToastMessage("125")
        }
        // With this activity as lifecycle owner, results arrive only while it is started, and the
        // observer is dropped on destroy.
        viewModel.getContentList().observe(this, Observer {
            when(it.status){
                LoadStatus.Success ->{
                    // Clearing before appending makes a repeated load replace the items rather
                    // than duplicate them.
                    adapter?.clear()
                    adapter?.appendItems(it.data?.list)
                }
                LoadStatus.Fail ->{
                    ToastUtils.showToastMessage(it.message)
                }
                LoadStatus.NoNet ->{
                    // Only the no-network case hides the skeletons here.
                    hideSkeletons()
                    ToastUtils.showToastMessage(getString(R.string.labelNetworkError))
                }
                else -> {}
            }
        })
    }

    override fun initObjects() {

    }

    override fun getAnalyticsPage(): TrackParams? {
        return TrackParams(AnalyticsScreen.about_eceasy)
    }
}

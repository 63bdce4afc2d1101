/*
 * A shop search form. The user types text and picks a category, a region and a book type from
 * three dialogs. Each pick updates its label TextView and writes into one shared
 * ShopSearchConditionBean. Submitting from the keyboard or the debounced button fills in the typed
 * name, rebuilds a keyword list from the text and the labels, and opens SearchShopResultActivity
 * with both. A bean returned in onActivityResult overwrites all three selections. The click
 * handlers use safe calls, so they do nothing until initDialogs has created the dialogs.
 */
package com.selrazo.eceasy.ui.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.transition.Fade
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseVmActivity
import com.selrazo.eceasy.dialog.AreaFilterDialog
import com.selrazo.eceasy.dialog.BookTypeDialog
import com.selrazo.eceasy.dialog.ShopTypeDialog
import com.selrazo.eceasy.model.AreaItemModel
import com.selrazo.eceasy.model.ShopSearchConditionBean
import com.selrazo.eceasy.widget.SearchView
import com.library.base.app.AppGlobals
import com.library.base.utils.KeyboardUtils
import com.library.base.utils.click.ClickDebouncer

class SearchShopActivity : BaseVmActivity() {

    companion object {
        /**
         * Pairs shareView with the transition name from resources so the scene transition can
         * animate it as a shared element. The options are built against the calling Activity's
         * window, which is why an Activity is required here rather than a plain Context.
         */
        fun startWithTransition(shareView: View, context: Activity) {
            val p1: Pair<View, String> =
                Pair(shareView, context.getString(R.string.transition_share_search_view))
            val options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(context, p1)
            context.startActivity(Intent(context, SearchShopActivity::class.java), options.toBundle())
        }
    }

    private var categoryDialog: ShopTypeDialog? = null
    private var regionDialog: AreaFilterDialog? = null
    private var bookTypeDialog: BookTypeDialog? = null
    private val viewModel by viewModels<SearchShopViewModel>()

    /**
     * One mutable instance shared by the dialog listeners, onActivityResult and performSearch. It
     * is never replaced, so earlier selections stay in effect for every later search.
     */
    private var searchCondition = ShopSearchConditionBean()

    /**
     * Rebuilt from scratch by collectSearchConditions on each search and then passed to the result
     * screen along with searchCondition.
     */
    private val keywords = ArrayList<String>()

    override fun getLayoutId(): Int {
        return R.layout.activity_search_shop
    }

    override fun initObjects() {
        setSwipeBackEnabled(false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        initDialogs()
        viewModel.loadSearchOptions(36)
    }

    override fun initListeners() {
        // 设置进入和退出过渡动画
        window.enterTransition = Fade()
        window.exitTransition = Fade()

        // 设置搜索视图
        val searchView = findViewById<SearchView>(R.id.search_view)
        searchView.setInputHint(AppGlobals.getString(R.string.home_search_shop_hint))

        // 为SearchView添加键盘监听
        val llRoot = findViewById<LinearLayout>(R.id.ll_root)
        searchView.attachKeyboardListener(llRoot)

        // 设置搜索视图点击监听器
        searchView.setSearchViewClickListener(object : SearchView.SearchViewListener {
            override fun onSearchClicked() {
                // Tapping the search bar closes this screen with the reverse shared-element
                // transition instead of starting a search.
                ActivityCompat.finishAfterTransition(activity)
            }

            override fun onSearchTextChanged(content: String) {
                // no-op
            }

            override fun onSearchSubmitted(content: String) {
                KeyboardUtils.hideKeyboard(activity)
                performSearch()
            }
        })

        // 设置分类选择点击事件
        findViewById<LinearLayout>(R.id.ll_select_category).setOnClickListener {
            // Hands the current cateId to the dialog before showing it, so reopening the dialog
            // reflects the last choice.
            categoryDialog?.setSelectedId(searchCondition.cateId)
            categoryDialog?.show()
        }

        // 设置地区选择点击事件
        findViewById<LinearLayout>(R.id.ll_select_region).setOnClickListener {
            regionDialog?.setSelectedId(searchCondition.businessId)
            regionDialog?.show()
        }

        // 设置问诊类型选择点击事件
        findViewById<LinearLayout>(R.id.ll_book_type).setOnClickListener {
            bookTypeDialog?.selectType(searchCondition.tag)
            bookTypeDialog?.show()
        }

        // 设置搜索按钮点击事件
        val tvSearch = findViewById<TextView>(R.id.tv_search)
        // The debounce keeps rapid repeated taps from launching several result screens.
        ClickDebouncer.setDebouncedClickListener(tvSearch) {
            performSearch()
        }
    }

    override fun getAnalyticsPage(): TrackParams {
        return TrackParams(AnalyticsScreen.search_doctor)
    }

    /**
     * 执行搜索操作，收集搜索条件并跳转到结果页面
     */
    fun performSearch() {
        // This must run before start because it fills merchantName and the keyword list that start
        // receives.
        collectSearchConditions()
        SearchShopResultActivity.start(activity, searchCondition, keywords, AnalyticsScreen.shop_list)
    }

    /**
     * 收集用户输入的搜索条件和关键词
     */
    private fun collectSearchConditions() {
        // Clearing first keeps keywords from piling up across repeated submits on the same screen.
        keywords.clear()

        // 获取搜索框内容
        val searchView = findViewById<SearchView>(R.id.search_view)
        val content = searchView.inputContent

        // Empty input adds no keyword but is still written to merchantName, so submitting an empty
        // box clears any earlier name filter.
        if (content.isNotEmpty()) {
            keywords.add(content)
        }
        searchCondition.merchantName = content

        // 获取分类关键词
        val categoryView = findViewById<TextView>(R.id.tv_category)
        // The category label is taken whole, while the region label is split on commas. The book
        // type label is never added to keywords; it reaches the result only through
        // searchCondition.tag.
        addKeywordsFrom(categoryView, false)

        // 获取地区关键词
        val regionView = findViewById<TextView>(R.id.tv_select_region)
        addKeywordsFrom(regionView, true)
    }

    /**
     * 从TextView获取关键词并添加到列表中
     * @param textView 要获取文本的TextView
     * @param isSplitByComma 是否按逗号分割文本
     */
    private fun addKeywordsFrom(textView: TextView, isSplitByComma: Boolean) {
        val text = textView.text.toString()
        if (text.isNotEmpty()) {
            if (isSplitByComma) {
                // The split does not trim. "A, B" gives "A" and " B", and "A,,B" also adds an
                // empty string between them.
                text.split(",").forEach { keywords.add(it) }
            } else {
                keywords.add(text)
            }
        }
    }

    /**
     * 初始化各种选择对话框
     */
    private fun initDialogs() {
        // 初始化分类对话框
        if (categoryDialog == null) {
            categoryDialog = ShopTypeDialog(activity)
            categoryDialog?.setListener(object : ShopTypeDialog.OnItemSelectedListener {
                override fun onSelected(name: String?, id: String?) {
                    val categoryView = findViewById<TextView>(R.id.tv_category)
                    categoryView.text = name
                    searchCondition.cateId = id
                    searchCondition.selectedCategoryName = name
                }
            })
        }

        // 初始化地区对话框
        if (regionDialog == null) {
            regionDialog = AreaFilterDialog(activity)
            regionDialog?.setListener(object : AreaFilterDialog.OnAreaSelectedListener {
                override fun onAreaSelected(cityGroup: AreaItemModel?, areaGroup: AreaItemModel?) {
                    // A null areaGroup leaves the current region unchanged. When areaGroup is
                    // unchecked, the label, businessId and name are cleared to empty strings, so
                    // the next search adds no region keyword.
                    if (areaGroup != null) {
                        val isChecked = areaGroup.isCheck
                        if (isChecked) {
                            val regionView = findViewById<TextView>(R.id.tv_select_region)
                            regionView.text = areaGroup.areaName
                            searchCondition.businessId = areaGroup.id
                            searchCondition.selectedBusinessName = areaGroup.areaName
                        } else {
                            val regionView = findViewById<TextView>(R.id.tv_select_region)
                            regionView.text = ""
                            searchCondition.businessId = ""
                            searchCondition.selectedBusinessName = ""
                        }
                    }
                }
            })
        }

        // 初始化问诊类型对话框
        if (bookTypeDialog == null) {
            bookTypeDialog = BookTypeDialog(activity)
            bookTypeDialog?.addDefaultTypes()
            bookTypeDialog?.setListener(object : BookTypeDialog.OnBookTypeSelectedListener {
                override fun onSelected(name: String?, typeId: Int?) {
                    val bookTypeView = findViewById<TextView>(R.id.tv_book_type)
                    bookTypeView.text = name
                    searchCondition.tag = typeId
                    searchCondition.consultationTypeName = name
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The safe cast gives null for a missing intent, a missing extra or an extra of another
        // type, and in each case the form is left untouched.
        val bean = data?.getSerializableExtra("shopSearchConditionBean") as? ShopSearchConditionBean ?: return
        val categoryView = findViewById<TextView>(R.id.tv_category)
        // All three selections are overwritten from the bean, even when its fields are null; the
        // search box text and merchantName are not restored here.
        categoryView.text = bean.selectedCategoryName
        searchCondition.cateId = bean.cateId
        searchCondition.selectedCategoryName = bean.selectedCategoryName

        val regionView = findViewById<TextView>(R.id.tv_select_region)
        regionView.text = bean.selectedBusinessName
        searchCondition.businessId = bean.businessId
        searchCondition.selectedBusinessName = bean.selectedBusinessName

        val bookTypeView = findViewById<TextView>(R.id.tv_book_type)
        bookTypeView.text = bean.consultationTypeName
        searchCondition.tag = bean.tag
        searchCondition.consultationTypeName = bean.consultationTypeName
    }

    override fun onDestroy() {
        // 清理SearchView监听器
        val searchView = findViewById<SearchView>(R.id.search_view)
        searchView?.detachKeyboardListener()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up navigation plays the reverse transition, but execution still falls through to
            // super, which receives the same item.
            supportFinishAfterTransition()
        }
        return super.onOptionsItemSelected(item)
    }
}

/*
 * Shows a two-pane category screen: a left list of categories and a right list of grouped entries,
 * both loaded by the presenter for the parent id given in the launch bundle. initObjects reads the
 * bundle, initListeners creates both adapters and wires the clicks, and initData attaches the
 * adapters and asks for the data. Because the lateinit adapters are created in initListeners but
 * used in initData, initListeners has to run first. Clicking a left category scrolls the right
 * list to that group. Scrolling the right list by hand moves the left selection to match, using
 * clickSelecting to tell the two apart.
 */
package com.selrazo.eceasy.ui.articlecategory

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseActivity
import com.selrazo.eceasy.model.ArticleCategoryItemModel
import com.selrazo.eceasy.model.ArticleDetailModel
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.model.HomeBannerModel
import com.selrazo.eceasy.widget.TopLinearLayoutManager
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.Navigator
import com.library.base.utils.ScreenUtils
import kotlinx.android.synthetic.main.article_category_activity.*

class ArticleCategoryActivity : BaseActivity<ArticleCategoryPresenter>(),
        ArticleDescriptionView {
    companion object {
        /**
         * Stores both values under the same keys that initObjects reads back; a null titleName
         * leaves the toolbar title unset until showCategories runs.
         */
        fun start(ctx: Context, parentId: Int, titleName: String?) {
            val bundle = Bundle()
            bundle.putInt("parentId", parentId)
            bundle.putString("titleName", titleName)
            Navigator.startActivityWithAnimation(ctx, ArticleCategoryActivity::class.java, bundle = bundle)
        }
    }

    override fun getAnalyticsPage(): TrackParams {
        // The item id is parentId as a string, so a launch without extras reports "0".
        return TrackParams(AnalyticsScreen.primary_channel_all_type, itemId = parentId.toString())
    }
    override fun getLayoutId(): Int = R.layout.article_category_activity
    override fun initObjects() {
        // Without extras, parentId stays 0 and titleName stays null, so categories are then
        // requested for parent 0.
        intent?.extras?.let { extra ->
            parentId = extra.getInt("parentId")
            titleName = extra.getString("titleName")
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        titleName?.let { toolbarTitle.setViewTitle(it) }
        toolbarTitle.setViewLineVisible(true)
        recycler_view_category.layoutManager = TopLinearLayoutManager(activity)
        recycler_view_category.adapter = leftAdapter
        // The right layout manager is kept in a local so the decoration below can look up adapter
        // positions with it.
        val rightLayoutManager = TopLinearLayoutManager(activity)
        recycler_view_content.layoutManager = rightLayoutManager
        recycler_view_content.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val smallSpacing = ScreenUtils.dpToPx(4f)
            private val largeSpacing = ScreenUtils.dpToPx(8f)
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = rightLayoutManager.getPosition(view)
                // View type 1 starts a new group: larger gap above it, except at the very top
                if (rightAdapter.getItemViewType(position) == 1) {
                    if (position != 0) {
                        outRect.top = largeSpacing
                    }
                } else {
                    // For items that are not type 1, only the first item gets a 4dp top gap and
                    // only the last gets a 4dp bottom gap. Example with types [1,0,0,1,0]:
                    // position 3 gets 8dp on top, position 4 gets 4dp below, and the others get
                    // nothing.
                    if (position == 0) {
                        outRect.top = smallSpacing
                    } else
                        if (position == rightLayoutManager.itemCount - 1) {
                            outRect.bottom = smallSpacing
                        }
                }
            }
        })
        recycler_view_content.adapter = rightAdapter
        // If presenter is null, nothing is loaded.
        presenter?.loadCategories(parentId)
    }

    override fun initListeners() {
        leftAdapter = ArticleCategoryAdapter(activity)
        rightAdapter = ArticleCategoryMultiAdapter(activity)
        rightAdapter.setItemClickListener2(object : ArticleCategoryMultiAdapter.OnItemClickListener {
            override fun onItemClick(v: View, index: Int) {
                // The value passed as index is matched against left category ids, not positions. A
                // match replays the left click listener, so selection and scrolling behave as if
                // that category were tapped. An id with no match is ignored.
                val resultIndex = leftAdapter.itemList.indexOfFirst { it.id == index }
                if (resultIndex != -1) {
                    leftAdapter.itemClickListener?.onItemClick(v, resultIndex)
                }
            }
        })
        leftAdapter.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // This flag makes onScrolled ignore the smooth scroll started below. Otherwise,
                // the items passing by during that scroll would keep moving the left selection
                // away from the tapped category.
                clickSelecting = true
                leftAdapter.itemList.forEachIndexed { index, articleCategoryItemModel ->
                    articleCategoryItemModel.isCheck = (index == position)
                }
                leftAdapter.notifyDataSetChanged()
                val id = leftAdapter.itemList[position].id
                // Example: left ids [5,7] and a tap on position 1 give id 7, and the right list
                // scrolls to its first entry whose parent_id is 7. If no entry matches, only the
                // highlight changes.
                val selectPosition = rightAdapter.itemList.indexOfFirst { it.parent_id == id }
                if (selectPosition != -1) {
                    (recycler_view_content.layoutManager as TopLinearLayoutManager).apply {
                        smoothScrollToPosition(recycler_view_content, null, selectPosition)
                    }
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {

            }
        })
        // Keeps the selected left category in sync with the group shown on the right
        recycler_view_content.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // A user drag ends click mode, so scroll events from then on drive the left
                // selection again.
                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    clickSelecting = false
                }
                if (clickSelecting) {
                    return
                }

                val manager = recycler_view_content.layoutManager as TopLinearLayoutManager
                //第一个可视Item
                val firstPosition = manager.findFirstVisibleItemPosition()
                val model = rightAdapter.itemList[firstPosition]
                val selectedPosition = leftAdapter.selectedPosition
                // The return exits onScrolled itself, because forEachIndexed is inline. This skips
                // the refresh and scroll when the highlighted category already owns the first
                // visible right item.
                leftAdapter.itemList.forEachIndexed { index, articleCategoryItemModel ->
                    if (articleCategoryItemModel.id == model.parent_id && index == selectedPosition) {
                        return
                    }
                }
                // If no left id matches, every isCheck is cleared and the left list scrolls back
                // to the previous selectedPosition.
                var currentPosition = selectedPosition
                leftAdapter.itemList.forEachIndexed { index, articleCategoryItemModel ->
                    if (articleCategoryItemModel.id == model.parent_id) {
                        currentPosition = index
                        articleCategoryItemModel.isCheck = true
                    } else {
                        articleCategoryItemModel.isCheck = false
                    }
                }

                (recycler_view_category.layoutManager as TopLinearLayoutManager).apply {
                    smoothScrollToPosition(recycler_view_category, null, currentPosition)
                }
                leftAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun showRefreshResult(result: Boolean?) {
    }

    override fun showCategories(leftList: ArrayList<ArticleCategoryItemModel>?,
                                rightList: ArrayList<ArticleCategoryItemModel>?, parent_name: String?) {
        // The parent_name from the loaded data takes precedence over the title passed in at
        // launch.
        toolbarTitle.setViewTitle(parent_name ?: titleName)
        tv_net_error.visibility = View.GONE
        ll_content.visibility = View.VISIBLE
        // Both pane lists are handed to their adapters only after the content view has been made
        // visible.
        leftAdapter.appendItems(leftList)
        rightAdapter.appendItems(rightList)
    }

    override fun showArticleDetail(detailModel: ArticleDetailModel?) {
    }

    override fun dismissLoading() {
        super.dismissLoading()
        // If loading ends with no left categories, the error text replaces the content, whether
        // the request failed or returned nothing.
        if (leftAdapter.items.isEmpty()) {
            tv_net_error.visibility = View.VISIBLE
            ll_content.visibility = View.GONE
        }
    }

    override fun showTotalCount(total: Int?) {
    }

    override fun showBanner(bannerModel: HomeBannerModel?) {
    }

    override fun showLoadMoreState(state: Boolean?) {
    }

    override fun showArticleList(list: List<ArticleListItemModel>?) {
    }


    private var parentId: Int = 0
    private var titleName: String? = null
    lateinit var leftAdapter: ArticleCategoryAdapter
    lateinit var rightAdapter: ArticleCategoryMultiAdapter
    // Set by a left tap and cleared only when the user drags the right list.
    var clickSelecting = false
}

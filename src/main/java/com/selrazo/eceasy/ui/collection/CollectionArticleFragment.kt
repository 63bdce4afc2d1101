/*
 * Hosts the article part of the collection screen by swapping one content area between a directory
 * view and an all-articles view. loadData creates both child fragments once and keeps them in
 * fields, so each toggle reuses the same instances instead of building new ones. The mode field
 * records which view is showing, sets the toggle label and decides which count updateArticleCount
 * is allowed to write to the shared header.
 */
package com.selrazo.eceasy.ui.collection

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseVmFragment
import com.library.base.base.BasePresenter

class CollectionArticleFragment : BaseVmFragment<BasePresenter<*>>() {

    /**
     * Both fields are lateinit and are only assigned in loadData, so touching them before it runs
     * throws.
     */
    lateinit var directoryFragment: ArticleDirectoryFragment
    lateinit var contentFragment: ArticleContentFragment

    companion object {
        fun createInstance(): CollectionArticleFragment {
            return CollectionArticleFragment()
        }
    }

    override fun getAnalyticsPage() =
        TrackParams(screen = AnalyticsScreen.collection_article)

    override fun getLayoutId(): Int = R.layout.fragment_my_collection_article

    override fun initViews(savedInstanceState: Bundle?) {

    }

    override fun initData() {
    }

    var mode = 0 //0目录，1全部文章

    override fun loadData() {
        directoryFragment = ArticleDirectoryFragment()
        contentFragment = ArticleContentFragment()
        switchFragment(R.id.idContent, directoryFragment)
        // Starts in directory mode with a count of 0, so the header shows the directory string
        // before any data arrives.
        updateArticleCount(0, null)

        requireView().findViewById<AppCompatTextView>(R.id.tv_change).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mode == 0) {
                    mode = 1
                    requireView().findViewById<TextView>(R.id.tv_change).text = getString(R.string.collection_part)
                    switchFragment(R.id.idContent, contentFragment)
                } else {
                    mode = 0
                    requireView().findViewById<TextView>(R.id.tv_change).text = getString(R.string.collection_total)
                    switchFragment(R.id.idContent, directoryFragment)

                }
            }
        })
    }

    /**
     * Only the count matching the current mode is written, and a null for that count leaves the
     * header unchanged; in mode 1 a call with (5, 12) shows 12 through
     * mine_collection_article_content_num and ignores the 5.
     */
    fun updateArticleCount(directoryNum: Int? = null, contentNum: Int? = null) {
        if (mode == 0) {
            directoryNum?.let {
                val tv = requireView().findViewById<TextView>(R.id.tv_collection_article_num)
                tv.text = getString(R.string.mine_collection_article_num, it)
            }
        } else {
            contentNum?.let {
                val tv = requireView().findViewById<TextView>(R.id.tv_collection_article_num)
                tv.text = getString(R.string.mine_collection_article_content_num, it)
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Lists a doctor's tags one per row in a vertical RecyclerView. setTags splits a pipe-separated
 * string and refreshes the adapter at once when the fragment is initialized. Otherwise onVisible
 * fills the adapter on first visibility.
 */
package com.selrazo.eceasy.ui.doctordetail

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.library.base.base.BaseFragment

class TagListFragment : BaseFragment() {

    /**
     * Null until loadData runs, so the ?. calls skip any refresh made before that.
     */
    private var tagAdapter: StringListAdapter? = null
    private var tagItems: List<String>? = null
    private var firstLoad = true

    /**
     * "a|b|c" gives three tags and "a||b" gives an empty middle entry. A null string keeps the
     * previous tags.
     */
    fun setTags(tagStr: String?) {
        if (tagStr != null) {
            tagItems = tagStr.split("|")
        }
        if (isInitialized) {
            tagAdapter?.clear()
            tagAdapter?.appendItems(tagItems)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_tag_list

    override fun initViews(savedInstanceState: Bundle?) {}

    override fun initData() {}

    override fun loadData() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.setLayoutManager(LinearLayoutManager(commonActivity))
        tagAdapter = StringListAdapter(commonActivity)
        recyclerView.setAdapter(tagAdapter)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Fills the list from stored tags only on the first visibility, covering a setTags call made
     * before the adapter existed.
     */
    override fun onVisible() {
        super.onVisible()
        if (firstLoad) {
            firstLoad = false
            tagAdapter?.clear()
            tagAdapter?.appendItems(tagItems)
        }
    }
}

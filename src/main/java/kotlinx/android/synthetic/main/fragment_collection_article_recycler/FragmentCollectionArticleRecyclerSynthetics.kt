/*
 * Fragment properties for fragment_collection_article_recycler views. Every read goes through
 * requireView(), so it works only while the fragment's view exists.
 */
package kotlinx.android.synthetic.main.fragment_collection_article_recycler

import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrazo.eceasy.R

// Views of layout fragment_collection_article_recycler, looked up on the fragment.
val Fragment.fl_parent: FrameLayout get() = requireView().findViewById(R.id.fl_parent)
/**
 * Each getter repeats findViewById on every read and casts to the declared type, so a mismatch
 * with the layout fails at the read.
 */
val Fragment.refreshLayout: SmartRefreshLayout get() = requireView().findViewById(R.id.refreshLayout)
val Fragment.recycler_view: RecyclerView get() = requireView().findViewById(R.id.recycler_view)
val Fragment.view_empty: TextView get() = requireView().findViewById(R.id.view_empty)
val Fragment.tv_net_error: TextView get() = requireView().findViewById(R.id.tv_net_error)

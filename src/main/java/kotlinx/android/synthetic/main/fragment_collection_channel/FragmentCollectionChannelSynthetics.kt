/*
 * Fragment properties for fragment_collection_channel views, each found by id under requireView()
 * whenever it is read.
 */
package kotlinx.android.synthetic.main.fragment_collection_channel

import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrazo.eceasy.R

// Views of layout fragment_collection_channel, looked up on the fragment.
val Fragment.tv_collection_channel_num: TextView get() = requireView().findViewById(R.id.tv_collection_channel_num)
/**
 * requireView() throws IllegalStateException before the fragment's view exists or after it is
 * destroyed, so these reads fit the span from onCreateView returning to onDestroyView.
 */
val Fragment.fl_content: FrameLayout get() = requireView().findViewById(R.id.fl_content)
val Fragment.refreshLayout: SmartRefreshLayout get() = requireView().findViewById(R.id.refreshLayout)
val Fragment.recycler_view: RecyclerView get() = requireView().findViewById(R.id.recycler_view)
val Fragment.view_empty: TextView get() = requireView().findViewById(R.id.view_empty)
val Fragment.tv_net_error: TextView get() = requireView().findViewById(R.id.tv_net_error)

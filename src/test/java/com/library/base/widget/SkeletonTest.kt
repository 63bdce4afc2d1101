/*
 * Checks the Skeleton placeholder helpers under Robolectric with native graphics. A view skeleton
 * is tested by reading drawn pixels, and a RecyclerView skeleton by which adapter the list holds
 * before and after the real content comes back.
 */
package com.library.base.widget

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.library.base.R
import com.library.base.widget.skeleton.Skeleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SkeletonTest {
    /**
     * One activity set up per test instance gives the views a context and, in the first test, a
     * window to attach to.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Draws the view into an ARGB bitmap of its own size and reads pixel (1,1) near the top-left,
     * so the result is whatever covers that corner. The view's width and height must be nonzero
     * when this is called.
     */
    private fun cornerColor(view: View): Int {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap.getPixel(1, 1)
    }

    /** The placeholder covers the view once built and is gone after hide(); the view's children stay. */
    @Test
    fun viewSkeletonShowsThenHides() {
        val content = View(activity).apply { setBackgroundColor(Color.RED) }
        val root = FrameLayout(activity).apply { addView(content) }
        activity.setContentView(FrameLayout(activity).apply { addView(root, 100, 100) })
        // An explicit measure and layout give root its 100 by 100 size at once, without waiting
        // for a layout pass.
        root.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 100, 100)

        val skeleton = Skeleton.createBuilder(root).setLayoutRes(R.layout.fresh_footer).setSkeletonCount(2).build()
        // White at the corner means the placeholder now draws over the red child, and the next
        // check shows that child is still attached to root.
        assertEquals(Color.WHITE, cornerColor(root))
        assertSame(root, content.parent)

        skeleton.hide()
        assertEquals(Color.RED, cornerColor(root))
    }

    /** A list shows skeleton rows (no more than a page) until hide() gives back its adapter. */
    @Test
    fun recyclerSkeletonSwapsTheAdapter() {
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 0
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        list.adapter = adapter

        // frameCount is 10 but pageSize is 4. The expected itemCount of 4 shows the skeleton
        // adapter holds at most a page of rows, while the real adapter has 0 items.
        val skeleton = Skeleton.createRecyclerBuilder(list).setAdapter(adapter).setLayoutRes(R.layout.fresh_footer)
            .setFrameCount(10).setPageSize(4).build()
        assertNotSame(adapter, list.adapter)
        assertEquals(4, list.adapter!!.itemCount)

        // showContent() is the call expected to give the original adapter instance back to the
        // list.
        skeleton.showContent()
        assertSame(adapter, list.adapter)
    }
}

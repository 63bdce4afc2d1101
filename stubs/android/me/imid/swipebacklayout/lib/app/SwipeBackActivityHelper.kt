// Stand-in for SwipeBackLayout's SwipeBackActivityHelper (not the real library): wraps the
// activity's content in a SwipeBackLayout once the content exists.
package me.imid.swipebacklayout.lib.app

import android.app.Activity
import android.view.ViewGroup
import me.imid.swipebacklayout.lib.SwipeBackLayout

class SwipeBackActivityHelper(private val activity: Activity) {
  lateinit var swipeBackLayout: SwipeBackLayout
    private set

  fun onActivityCreate() {
    swipeBackLayout = SwipeBackLayout(activity)
  }

  /** Moves the decor view's content into the swipe layout. */
  fun onPostCreate() {
    val decor = activity.window.decorView as ViewGroup
    val content = decor.getChildAt(0) ?: return
    if (content === swipeBackLayout) return
    decor.removeView(content)
    swipeBackLayout.addView(content)
    decor.addView(swipeBackLayout)
  }
}

// Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib), not the real library: a swipe that
// starts at the left edge and travels far enough to the right closes the activity.
package me.imid.swipebacklayout.lib

import android.app.Activity
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

class SwipeBackLayout(private val activity: Activity) : FrameLayout(activity) {
  private var enabled = true
  private var startX = -1f
  private val edge = 24 * resources.displayMetrics.density
  private val slop = ViewConfiguration.get(activity).scaledTouchSlop

  /** Turns the edge swipe on or off. */
  fun setEnableGesture(enable: Boolean) {
    enabled = enable
  }

  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    if (!enabled) return false
    when (ev.actionMasked) {
      MotionEvent.ACTION_DOWN -> startX = if (ev.x <= edge) ev.x else -1f
      MotionEvent.ACTION_MOVE -> return startX >= 0 && ev.x - startX > slop
    }
    return false
  }

  override fun onTouchEvent(ev: MotionEvent): Boolean {
    if (!enabled || startX < 0) return false
    when (ev.actionMasked) {
      MotionEvent.ACTION_MOVE -> translationX = (ev.x - startX).coerceAtLeast(0f)
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        if (ev.actionMasked == MotionEvent.ACTION_UP && ev.x - startX > width / 3f) activity.finish() else translationX = 0f
        startX = -1f
      }
    }
    return true
  }
}

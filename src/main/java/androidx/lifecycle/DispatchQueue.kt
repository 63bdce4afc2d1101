package androidx.lifecycle

import android.annotation.SuppressLint
import java.util.ArrayDeque
import java.util.Queue
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * By default, a [DispatchQueue] starts in a paused state.
 *
 * Runnables are kept in the queue and are only run by [drain] while dispatching is allowed,
 * that is after [resume] or [finish] has been called.
 */
class DispatchQueue {
    private val queue: Queue<Runnable> = ArrayDeque()

    private var draining = false

    private var paused = true

    private var finished = false

    /**
     * @param runnable runnable to be enqueued.
     */
    private fun enqueue(runnable: Runnable) {
        if (!queue.offer(runnable)) {
            throw IllegalStateException("cannot enqueue any more runnables")
        }
        // Drains at once so a queue that already allows dispatching runs the runnable now.
        drain()
    }

    /**
     * @return `true` if dispatch is allowed
     */
    fun isDispatchAllowed(): Boolean {
        // Finishing overrides pausing: once finished, runnables run even if pause() is called
        // later.
        return finished || !paused
    }

    /**
     * Enqueues [runnable] right away when the immediate main dispatcher does not need to
     * dispatch for [context] and dispatching is not allowed. Otherwise the runnable is handed
     * to the immediate main dispatcher, which enqueues it.
     *
     * @param context [CoroutineContext] the runnable belongs to.
     * @param runnable [Runnable] to execute.
     */
    @SuppressLint("WrongThread")
    fun dispatch(context: CoroutineContext, runnable: Runnable) {
        val job = Dispatchers.Main.immediate
        // Inline path: already on the main dispatcher's thread but paused, so the runnable is only
        // stored.
        if (!job.isDispatchNeeded(context) && !isDispatchAllowed()) {
            // No thread switch is needed, but the queue may not run it yet.
            enqueue(runnable)
            return
        }

        // Let the main dispatcher enqueue the runnable.
        job.dispatch(context, Runnable { enqueue(runnable) })
    }

    fun drain() {
        // Guards against re-entry: a runnable that calls enqueue, resume or finish must not start
        // a nested loop, because the outer loop picks up new items anyway.
        if (draining) {
            // ignore since we are already draining.
            return
        }
        try {
            draining = true
            // Checked on every pass so a runnable that calls pause() stops the loop; the remaining
            // runnables stay queued.
            while (queue.isNotEmpty() && isDispatchAllowed()) {
                val runnable = queue.poll() ?: break
                runnable.run()
            }
        } finally {
            // Reset in finally so an exception from a runnable does not leave the queue stuck in
            // the draining state.
            draining = false
        }
    }

    fun finish() {
        // Allows dispatching for good and runs whatever is queued.
        finished = true
        drain()
    }

    /**
     * Pauses the queue. Runnables passed while the queue is paused are kept until dispatching
     * is allowed again.
     */
    fun pause() {
        paused = true
    }

    /**
     * Resumes a paused queue and drains it.
     *
     * Throws an [IllegalStateException] if the queue is paused and has already been finished
     * (via [DispatchQueue.finish]).
     */
    fun resume() {
        // Resuming a queue that is not paused does nothing, even after finish.
        if (!paused) {
            return
        }
        if (finished) {
            throw IllegalStateException("Cannot resume a finished dispatcher")
        }
        paused = false
        drain()
    }
}

package androidx.lifecycle

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class PausingDispatcher : CoroutineDispatcher() {
    /**
     * Exposed to Java as a plain field, with no getter.
     */
    @JvmField
    val dispatchQueue = DispatchQueue()

    /**
     * Every dispatched block goes through the queue, so blocks wait while it is paused.
     */
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        dispatchQueue.dispatch(context, block)
    }

    override fun isDispatchNeeded(context: CoroutineContext): Boolean {
        return if (Dispatchers.Main.immediate.isDispatchNeeded(context)) {
            // Always dispatch to the appropriate context if the destination is different
            true
        } else {
            // Blocks have to go through the queue while it does not allow dispatching.
            !dispatchQueue.isDispatchAllowed()
        }
    }
}

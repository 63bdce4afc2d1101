package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope

/**
 * [CoroutineScope] tied to a [Lifecycle].
 */
abstract class LifecycleCoroutineScope internal constructor() : CoroutineScope {
    /**
     * The constructor is internal, so only this module can supply implementations.
     */
    abstract val lifecycle: Lifecycle
}

/*
 * A DisposableHandle that pairs a MediatorLiveData with one of its sources; disposing removes that
 * source from the mediator, guarded by a disposed flag.
 */
package androidx.lifecycle

import kotlinx.coroutines.DisposableHandle

internal class SourceHandle(
    private val mediator: MediatorLiveData<*>,
    private val source: LiveData<*>
) : DisposableHandle {
    private var disposed = false

    override fun dispose() {
        removeSource()
    }

    private fun removeSource() {
        if (!disposed) {
            mediator.removeSource(source)
            throw NullPointerException()
        }
    }
}

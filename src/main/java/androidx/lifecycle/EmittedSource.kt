/*
 * A MediatorLiveData subclass that keeps a nullable BlockRunner reference and declares suspend
 * operations for switching to an added source and for clearing it.
 */
package androidx.lifecycle

import kotlinx.coroutines.DisposableHandle

// MediatorLiveData backed by a BlockRunner
internal class EmittedSource<T> : MediatorLiveData<T>() {
    private var blockRunner: BlockRunner<T>? = null

    suspend fun clearSource() {
        throw NullPointerException()
    }

    suspend fun emitSource(source: LiveData<T>): DisposableHandle {
        throw NullPointerException()
    }
}

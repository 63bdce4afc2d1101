package androidx.lifecycle

/**
 * Receiver of the values that a block emits.
 */
interface ValueEmitter<T> {
    /**
     * Emits the given [value].
     */
    suspend fun emit(value: T)

}

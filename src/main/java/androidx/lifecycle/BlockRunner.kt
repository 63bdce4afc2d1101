package androidx.lifecycle

import kotlinx.coroutines.Job

/**
 * Holds what is needed to run [block] for [liveData]: the running job, a timeout and a
 * completion callback.
 */
internal class BlockRunner<T>(
    private val liveData: EmittedSource<T>,
    private val block: suspend ValueEmitter<T>.() -> Unit,
    private val timeoutInMs: Long,
    private val onDone: () -> Unit
) {
    /**
     * The job that currently runs the block, if any.
     */
    private var runningJob: Job? = null
}

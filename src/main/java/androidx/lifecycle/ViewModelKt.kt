@file:JvmName("ViewModelKt")
package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

private const val JOB_KEY = "androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY"

/**
 * [CoroutineScope] stored as a tag on this [ViewModel].
 *
 * It is created on first access with a [SupervisorJob] on the immediate
 * [Dispatchers.Main] dispatcher.
 */
public val ViewModel.viewModelScope: CoroutineScope
    get() {
        // Reuses the stored scope; on first access setTagIfAbsent keeps whichever scope was stored
        // first, so callers share one.
        return getTag<CoroutineScope>(JOB_KEY)
            ?: setTagIfAbsent(
                JOB_KEY,
                ContextScope(SupervisorJob() + Dispatchers.Main.immediate)
            )
    }

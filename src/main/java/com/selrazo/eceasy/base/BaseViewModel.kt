package com.selrazo.eceasy.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel(), LifecycleObserver {
    /**
     * Runs on viewModelScope's default dispatcher. Both launchers' jobs are cancelled when the
     * ViewModel is cleared.
     */
    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch {
        block()
    }

    /**
     * Same as launchUI, but the block runs on Dispatchers.IO.
     */
    fun launchIO(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch(Dispatchers.IO) {
        block()
    }

    /**
     * A request block: ApiService's suspend calls block while they read, so it runs as launchIO does.
     */
    fun launchRequest(block: suspend CoroutineScope.() -> Unit): Job = launchIO(block)
}

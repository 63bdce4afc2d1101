package com.selrazo.eceasy.base

/**
 * 加载状态
 */
enum class LoadStatus {
    /**
     * Ordinals follow this declaration order, so reordering changes them.
     */
    Loading, NoNet, Fail, Success;

    /** The names screens match a DataResult's status with; each stands for one of the four. */
    companion object {
        val LOADING = Loading
        val SUCCESS = Success
        val SHOW_RESULT = Success
        val FAIL = Fail
        val ERROR = Fail
        val FINISH = Fail
        val SHOW_EMPTY = Fail
        val NO_NET = NoNet
        val NET_ERROR = NoNet
        val NETWORK_ERROR = NoNet
    }
}

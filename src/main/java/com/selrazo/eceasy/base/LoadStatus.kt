package com.selrazo.eceasy.base

/**
 * 加载状态
 */
enum class LoadStatus {
    /**
     * Ordinals follow this declaration order, so reordering changes them.
     */
    Loading, NoNet, Fail, Success
}

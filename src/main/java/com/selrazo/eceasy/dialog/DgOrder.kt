package com.selrazo.eceasy.dialog

/**
 * Declaration order fixes each constant's ordinal and compareTo result.
 */
enum class DgOrder {
    /** 升级 */
    UPGRADE,

    /** 个人方案 */
    USER_SCHEME,

    /** 消息提示 */
    TIPS
}

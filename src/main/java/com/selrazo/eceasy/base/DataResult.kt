/*
 * Pairs a loaded value with a LoadStatus, an optional message and a numeric code; the Factory
 * methods build each status so callers need not pass every field.
 */
package com.selrazo.eceasy.base

/**
 * 數據結果
 */
data class DataResult<T>(
    val status: LoadStatus,
    val data: T?,
    val message: String?,
    val code: Int? = -1
) {
    companion object Factory {
        //加載中
        fun <T> loading(msg: String? = null, data: T? = null): DataResult<T> {
            return DataResult(LoadStatus.Loading, data, msg)
        }

        fun <T> success(data: T?): DataResult<T> {
            // Only success sets code 0; fail and noNet default to -1, and loading takes the
            // constructor default of -1.
            return DataResult(LoadStatus.Success, data, null, 0)
        }

        fun <T> fail(msg: String? = null, code: Int? = -1, data: T? = null): DataResult<T> {
            return DataResult(LoadStatus.Fail, data, msg, code)
        }

        fun <T> noNet(msg: String? = null, code: Int? = -1, data: T? = null): DataResult<T> {
            return DataResult(LoadStatus.NoNet, data, msg, code)
        }
    }
}

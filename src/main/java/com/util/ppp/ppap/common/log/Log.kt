/*
 * Thin wrapper over android.util.Log that fixes the tag, so callers pass only a message and an
 * optional throwable.
 */
package com.util.ppp.ppap.common.log

/**
 * 应用日志，统一使用同一个 TAG 输出到 logcat
 */
object Log {
    private const val TAG = "PPAP"

    /**
     * A null throwable is the default and adds no stack trace.
     */
    fun d(message: String, throwable: Throwable? = null) {
        android.util.Log.d(TAG, message, throwable)
    }

    fun i(message: String, throwable: Throwable? = null) {
        android.util.Log.i(TAG, message, throwable)
    }

    fun w(message: String, throwable: Throwable? = null) {
        android.util.Log.w(TAG, message, throwable)
    }
}

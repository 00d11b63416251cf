package com.util.ppp.ppap.common

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

/**
 * 应用的全局状态/实例：Application 实例、全局协程空间等
 */
object Global : CoroutineScope by CoroutineScope(Dispatchers.IO) {

    /**
     * 获取 Application 实例。
     */
    val application: Application
        get() = application_

    /**
     * 内部用变量，由 [init] 设置，
     * 外界应该通过 [application] 获取
     */
    private lateinit var application_: Application

    /**
     * 初始化这个单例，设置 Application 实例
     */
    fun init(application: Application) {
        // Must run before anything reads application. Until then the lateinit getter throws
        // UninitializedPropertyAccessException.
        application_ = application
    }

    /**
     * 取消全局协程空间
     */
    fun destroy() {
        // This cancels the scope's Job, so coroutines launched on Global afterwards are cancelled
        // instead of running.
        cancel()
    }
}

/*
 * Scopes a lifecycle to one suspending block, so that ActivityResult callbacks registered against
 * it live no longer than that block.
 */
package com.quaralia.ppap.ppap.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * 一次性的 LifecycleOwner，用于在 Activity 之外注册 ActivityResult 回调：
 * use 期间为 CREATED，调用 start() 后进入 STARTED（结果才会分发），结束后销毁并注销回调。
 * 须在主线程使用。
 */
class ActivityResultLifecycle : LifecycleOwner {
    private val registry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = registry

    suspend fun <T> use(block: suspend (lifecycle: ActivityResultLifecycle, start: () -> Unit) -> T): T {
        // Registrations made in CREATED are kept, but results wait until the block calls start.
        registry.currentState = Lifecycle.State.CREATED
        return try {
            block(this) { registry.currentState = Lifecycle.State.STARTED }
        } finally {
            // Runs on return, exception or cancellation alike, so callbacks registered during the
            // block are torn down with it.
            registry.currentState = Lifecycle.State.DESTROYED
        }
    }
}

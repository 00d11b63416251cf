/*
 * Runs getNodes with the result and isInit, and if it throws, replies with NODES_ERROR and the
 * exception message.
 */
package com.quaralia.ppap.ppap

import kotlinx.coroutines.launch

suspend fun runConfigureNodes(
    scope: kotlinx.coroutines.CoroutineScope,
    activity: MainActivity,
    result: io.flutter.plugin.common.MethodChannel.Result,
    isInit: Boolean?
) {
    try {
        activity.getNodes(result, isInit)
    } catch (e: Exception) {
        // The error reply is launched on Dispatchers.Main, because Flutter replies belong on the
        // main thread.
        scope.launch(kotlinx.coroutines.Dispatchers.Main) {
            result.error("NODES_ERROR", "Failed to get nodes: ${e.message}", null)
        }
    }

}

/*
 * Runs getInstalledApps with the Flutter result, and if it throws, replies with APPS_ERROR and the
 * exception message.
 */
package com.quaralia.ppap.ppap

import kotlinx.coroutines.launch

suspend fun runConfigureApps(
    scope: kotlinx.coroutines.CoroutineScope,
    activity: MainActivity,
    result: io.flutter.plugin.common.MethodChannel.Result
) {
    try {
        activity.getInstalledApps(result)
    } catch (e: Exception) {
        // The error reply is launched on Dispatchers.Main in the given scope, because Flutter
        // replies belong on the main thread.
        scope.launch(kotlinx.coroutines.Dispatchers.Main) {
            result.error("APPS_ERROR", "Failed to get installed apps: ${e.message}", null)
        }
    }
}

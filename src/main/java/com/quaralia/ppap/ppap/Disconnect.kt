/*
 * Sends Flutter whatever stopCService returns, as a success reply.
 */
package com.quaralia.ppap.ppap

import io.flutter.plugin.common.MethodChannel

suspend fun runDisconnect(result: MethodChannel.Result) {
    result.success(MainActivity.serviceManager.stopCService())
}

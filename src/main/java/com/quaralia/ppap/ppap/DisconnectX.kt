/*
 * Sends Flutter whatever stopXService returns, as a success reply.
 */
package com.quaralia.ppap.ppap

import io.flutter.plugin.common.MethodChannel

suspend fun runDisconnectX(result: MethodChannel.Result) {
    result.success(MainActivity.serviceManager.stopXService())
}

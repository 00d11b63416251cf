/*
 * Sends Flutter whatever toggleService returns, as a success reply.
 */
package com.quaralia.ppap.ppap

import io.flutter.plugin.common.MethodChannel

suspend fun runConnect(result: MethodChannel.Result) {
    result.success(MainActivity.serviceManager.toggleService())
}

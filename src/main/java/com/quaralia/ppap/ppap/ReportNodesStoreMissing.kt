/*
 * Fails the Dart call with NODES_ERROR, reporting that serStore is null.
 */
package com.quaralia.ppap.ppap

import io.flutter.plugin.common.MethodChannel

suspend fun reportNodesStoreMissing(result: MethodChannel.Result) {
    result.error("NODES_ERROR", "Failed to get getNodes: serStore is null", null)
}

/*
 * Fails the Dart call with NODES_ERROR, reporting that updateProfile type is false.
 */
package com.quaralia.ppap.ppap

import io.flutter.plugin.common.MethodChannel

suspend fun reportNodesTypeFalse(result: MethodChannel.Result) {
    result.error("NODES_ERROR", "Failed to get getNodes: updateProfile type is false", null)
}

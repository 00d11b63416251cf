/*
 * Fails the Dart call with NODES_ERROR, reporting that nodes is null.
 */
package com.quaralia.ppap.ppap

import io.flutter.plugin.common.MethodChannel

suspend fun reportNodesMissing(result: MethodChannel.Result) {
    result.error("NODES_ERROR", "Failed to get getNodes: nodes is null", null)
}

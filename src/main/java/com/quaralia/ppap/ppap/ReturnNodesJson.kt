/*
 * Completes the Dart call successfully with the given JSON string unchanged.
 */
package com.quaralia.ppap.ppap

import io.flutter.plugin.common.MethodChannel

suspend fun returnNodesJson(result: MethodChannel.Result, json: String) {
    result.success(json)
}

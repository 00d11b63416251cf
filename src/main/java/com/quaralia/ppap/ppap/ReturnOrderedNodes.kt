/*
 * Sends the ordered list of node maps back as the call's success value.
 */
package com.quaralia.ppap.ppap

import io.flutter.plugin.common.MethodChannel

suspend fun returnOrderedNodes(result: MethodChannel.Result, orderedList: List<Map<String, Any?>>) {
    result.success(orderedList)
}

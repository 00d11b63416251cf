/*
 * Sends the given list of string-keyed maps to Flutter as a success reply.
 */
package com.quaralia.ppap.ppap

fun sendInstalledApps(
    result: io.flutter.plugin.common.MethodChannel.Result,
    list: List<Map<String, Any>>
) {
    result.success(list)
}

// Stand-in for the Flutter embedding (not served). Messages stay objects instead of codec bytes:
// Dart's side calls call(); the app's invokeMethod reaches Dart through dartReceiver.
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /** Dart's side of invokeMethod: channel, method, arguments. */
    var dartReceiver: ((String, String, Any?) -> Unit)? = null

    internal fun setHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    internal fun toDart(channel: String, method: String, arguments: Any?) {
        dartReceiver?.invoke(channel, method, arguments)
    }

    /** A call from Dart; like Flutter, a channel with no handler answers notImplemented. */
    fun call(channel: String, method: String, arguments: Any?, result: MethodChannel.Result) {
        val handler = handlers[channel] ?: return result.notImplemented()
        handler.onMethodCall(MethodCall(method, arguments), result)
    }
}

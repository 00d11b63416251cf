package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.quaralia.ppap.ppap.MainActivity

/**
 * Forwards the VPN service's broadcasts to Dart: "vpn_state_update" as onVpnStateChanged and
 * "vpn_speed_update" as onSpeedUpdate, each with the broadcast's extras as a map.
 */
class VpnStateReceiver(private val activity: MainActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val method = when (intent.action) {
            "vpn_state_update" -> "onVpnStateChanged"
            "vpn_speed_update" -> "onSpeedUpdate"
            else -> return
        }
        val extras = intent.extras
        @Suppress("DEPRECATION")
        val args = extras?.keySet()?.associateWith { extras.get(it) } ?: emptyMap()
        activity.methodChannel?.invokeMethod(method, args)
    }
}

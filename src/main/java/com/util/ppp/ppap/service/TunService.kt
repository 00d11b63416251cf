/*
 * Runs a foreground VPN service that does all of its start-up in onCreate. It registers the stop
 * broadcast and posts its notification. It then loads the active imported profile into the engine.
 * Finally it builds the tunnel with per-app rules from ServiceStore and hands the descriptor to
 * the engine. Any exception during tunnel setup is logged and stops the service. onDestroy
 * unregisters the receiver, stops the engine's tunnel and removes the notification.
 */
package com.util.ppp.ppap.service

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import androidx.core.content.ContextCompat
import com.util.ppp.ppap.common.compat.ServicesKt
import com.util.ppp.ppap.common.constants.Intents
import com.util.ppp.ppap.common.log.Log
import com.util.ppp.ppap.core.Clash
import com.util.ppp.ppap.service.model.AccessControlMode
import com.util.ppp.ppap.service.store.ServiceStore
import unnamed.ApiOutlines
import unnamed.NotificationBuilder
import java.io.File

/**
 * 内核的 VPN 服务：加载当前配置，按分应用设置建立隧道并交给内核；收到 ACTION_CLASH_REQUEST_STOP 时停止
 */
class TunService : VpnService() {
    /**
     * Any delivery of the stop action ends the service, which then runs onDestroy.
     */
    private val stopReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            stopSelf()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The receiver is not exported, so broadcasts from other apps do not reach it.
        ContextCompat.registerReceiver(
            this, stopReceiver, IntentFilter(Intents.ACTION_CLASH_REQUEST_STOP), ContextCompat.RECEIVER_NOT_EXPORTED
        )

        val channel = ApiOutlines.createVpnChannel()
        ApiOutlines.configureChannel(channel)
        ApiOutlines.finishChannel(channel)
        // The channel has to exist before the notification is shown for foreground use.
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
        val notification = NotificationBuilder(this, ApiOutlines.VPN_CHANNEL_ID).apply {
            contentTitle = "PPAP VPN"
            notification.icon = android.R.drawable.ic_lock_lock
        }.build()
        // Entered before the tunnel setup, so the service is already foreground if that setup
        // fails and stops it.
        ServicesKt.startForegroundCompat(this, 1, notification)

        val store = ServiceStore(this)
        try {
            // With no active profile, nothing is loaded before the tunnel starts.
            store.activeProfile?.let { Clash.load(File(filesDir, "imported/$it")) }
            val tun = Builder().setSession("PPAP").setMtu(9000)
                .addAddress("172.19.0.1", 30).addRoute("0.0.0.0", 0).addDnsServer("172.19.0.2")
            val packages = store.accessControlPackages
            when (store.accessControlMode) {
                // Excludes this app, so its own connections bypass the tunnel.
                AccessControlMode.AcceptAll -> tun.addDisallowedApplication(packageName)
                // Failures for single packages, such as one that is not installed, are ignored,
                // and the app itself is left out of the allowed set.
                AccessControlMode.AcceptSelected -> (packages - packageName).forEach { runCatching { tun.addAllowedApplication(it) } }
                // The app is denied here too, so in every mode its own traffic stays outside the
                // tunnel.
                AccessControlMode.DenySelected -> (packages + packageName).forEach { runCatching { tun.addDisallowedApplication(it) } }
            }
            // establish() returns null when the app is not prepared for VPN use; that case becomes
            // the failure path.
            val fd = tun.establish() ?: throw IllegalStateException("establish() returned null")
            // detachFd gives ownership of the descriptor to the engine, so the
            // ParcelFileDescriptor no longer closes it.
            Clash.startTun(fd.detachFd())
        } catch (e: Exception) {
            Log.w("TunService start failed: $e", e)
            stopSelf()
        }
    }

    override fun onDestroy() {
        unregisterReceiver(stopReceiver)
        Clash.stopTun()
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }
}

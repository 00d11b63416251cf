/*
 * Robolectric tests of the VPN services and the consent flow. They cover TunService being started
 * by connect and stopped by disconnect, consent asked through the dialog that Host answers, failed
 * starts, per-app access control on the tunnel builder, XVpnService with its config file,
 * PPAPVpnService's state broadcasts, and VpnStateReceiver forwarding to Dart. Host.run steps the
 * main looper and starts or destroys the services the app asked for, so each check waits some host
 * time after a call. ShadowVpnBuilder.last holds the package lists of the last tunnel established.
 */
package com.quaralia.ppap.ppap

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.quaralia.ppap.ppap.services.XVpnService
import com.util.ppp.ppap.service.TunService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    @Test
    fun connectRunsTunServiceAndDisconnectStopsIt() = SubServer().use { server ->
        val host = Host()
        host.grantConsent()
        host.call("vpn_service", "initialize", mapOf("subUrl" to server.url, "isExpired" to false))
        assertEquals("success" to true, host.call("vpn_service", "connect"))
        // 0.3 s of host time lets Host start the requested TunService before it is looked up.
        host.run(0.3)
        assertTrue(TunService::class.java in host.services)
        assertEquals(listOf("Proxy", "Auto"), MainActivity.clashBinder!!.chaXunDaiLiZuMing(false))
        assertEquals("success" to "connected", host.call("vpn_service", "getStatus"))

        assertEquals("success" to true, host.call("vpn_service", "disconnect"))
        host.run(0.3)
        // After disconnect the service has been destroyed and dropped from Host's map.
        assertFalse(TunService::class.java in host.services)
        assertEquals("success" to "disconnected", host.call("vpn_service", "getStatus"))
    }

    @Test
    fun consentIsAskedThroughTheDialog() {
        val host = Host()
        // A new Host has no consent, so connect fails with NO_PERMISSION.
        assertEquals("error" to "NO_PERMISSION: VPN permission not granted", host.call("vpn_service", "connect"))
        assertEquals("success" to false, host.call("vpn_service", "hasVPNPermission"))
        // From here Host answers the consent dialog with the given choice. A refusal makes
        // requestVPNPermission reply false. An acceptance makes it reply true, after which
        // hasVPNPermission is true as well.
        host.consent(false)
        assertEquals("success" to false, host.call("vpn_service", "requestVPNPermission"))
        host.consent(true)
        assertEquals("success" to true, host.call("vpn_service", "requestVPNPermission"))
        assertEquals("success" to true, host.call("vpn_service", "hasVPNPermission"))
    }

    @Test
    fun aStartFailsWhenConsentIsDeniedOrNoScreenCanAskForIt() {
        val host = Host()
        host.call("vpn_service", "initialize", mapOf("subUrl" to "", "isExpired" to false))
        val manager = MainActivity.serviceManager
        // Runs a suspending start on GlobalScope while Host steps for 1.5 s. The job must be
        // finished by then, so a start that waits on consent would fail the test.
        fun started(start: suspend () -> Boolean): Boolean {
            val job = GlobalScope.async { start() }
            host.run(1.5)
            assertTrue(job.isCompleted)
            return runBlocking { job.await() }
        }
        host.consent(false)
        assertFalse(started { manager.startCService() })
        assertFalse(started { manager.startXService("{}") })
        assertFalse(manager.isServiceRunning())
        // With activityRef cleared, no screen can show the dialog, so toggleService must fail as
        // well.
        MainActivity.activityRef = null
        assertFalse(started { manager.toggleService() })
        // None of the failed starts left a service running.
        assertTrue(host.services.isEmpty())
    }

    @Test
    fun accessControlIsAppliedToTheTunnel() {
        val host = Host()
        host.grantConsent()
        host.call("vpn_service", "initialize", mapOf("subUrl" to "", "isExpired" to false))
        val self = host.activity.packageName
        // Each expected pair is allowed to disallowed packages. AcceptSelected allows only the
        // listed package. DenySelected and AcceptAll also disallow the app's own package, which
        // keeps its traffic outside the tunnel.
        for ((mode, expected) in listOf(
            "AcceptSelected" to (listOf("com.example.a") to emptyList()),
            "DenySelected" to (emptyList<String>() to listOf("com.example.a", self)),
            "AcceptAll" to (emptyList<String>() to listOf(self)),
        )) {
            host.call("vpn_service", "setAccessControlMode", mapOf("mode" to mode, "packages" to listOf("com.example.a")))
            host.call("vpn_service", "connect")
            host.run(0.2)
            // The lists come from the establish done by this round's connect.
            assertEquals(mode, expected, ShadowVpnBuilder.last)
            host.call("vpn_service", "disconnect")
            host.run(0.2)
        }
    }

    @Test
    fun xServiceStartsWithItsConfigAndStops() {
        val host = Host()
        host.grantConsent()
        val manager = MainActivity.serviceManager
        assertTrue(runBlocking { manager.startXService("{\"inbounds\":[]}") })
        // The start intent is only peeked, not taken, so Host can still start XVpnService from it
        // later.
        val started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()
        val config = File(started.getStringExtra("configPath")!!)
        // The config string is written to a file, and datDir names that file's folder.
        assertEquals("{\"inbounds\":[]}", config.readText())
        assertEquals(File(started.getStringExtra("datDir")!!), config.parentFile)
        host.run(0.2)
        assertTrue(XVpnService::class.java in host.services)
        assertTrue(runBlocking { manager.stopXService() })
        host.run(0.2)
        assertFalse(XVpnService::class.java in host.services)
    }

    @Test
    fun ppapVpnServiceBroadcastsItsStates() {
        val host = Host()
        val app = RuntimeEnvironment.getApplication()
        val states = mutableListOf<String?>()
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                states += intent.getStringExtra("state")
            }
        }, IntentFilter("vpn_state_update"), Context.RECEIVER_EXPORTED)
        // The action extra picks what PPAPVpnService does. A connect is announced first as
        // connecting and then as connected.
        app.startService(Intent(app, PPAPVpnService::class.java).putExtra("action", "connect"))
        host.run(0.3)
        // take and takeLast are used because more state broadcasts can arrive between the two
        // checks.
        assertEquals(listOf("connecting", "connected"), states.take(2))
        app.startService(Intent(app, PPAPVpnService::class.java).putExtra("action", "disconnect"))
        host.run(0.3)
        assertEquals(listOf("disconnecting", "disconnected"), states.takeLast(2))
        // The disconnect also stops the service, so Host destroys it and removes it from its map.
        assertFalse(PPAPVpnService::class.java in host.services)
    }

    @Test
    fun receiverForwardsBroadcastsToDart() {
        val toDart = mutableListOf<String>()
        // Keeps only the lines Host writes for calls into Dart.
        val host = Host { if (it.startsWith("dart")) toDart += it }
        val app = RuntimeEnvironment.getApplication()
        // setPackage addresses both broadcasts to this app, as sendBroadcastSelf does.
        app.sendBroadcast(Intent("vpn_state_update").putExtra("state", "connected").putExtra("virtualIP", "10.0.0.2").setPackage(app.packageName))
        app.sendBroadcast(Intent("vpn_speed_update").putExtra("totalUpload", 5L).setPackage(app.packageName))
        host.run(0.1)
        assertEquals(2, toDart.size)
        // The order of the state extras in the map is not fixed, so each entry is checked
        // separately. The single-extra speed reply is compared whole.
        assertTrue(toDart[0], toDart[0].startsWith("dart <- vpn_service onVpnStateChanged {"))
        assertTrue(toDart[0], "state=connected" in toDart[0] && "virtualIP=10.0.0.2" in toDart[0])
        assertEquals("dart <- vpn_service onSpeedUpdate {totalUpload=5}", toDart[1])
    }
}

/*
 * Robolectric tests of what the app sets up when it starts: the copied geo assets, the three
 * method channels, the device-info fallback, the installed-app list and two fixed replies. Each
 * test builds a Host, which starts MainActivity and answers channel calls with a pair of reply
 * kind and value.
 */
package com.quaralia.ppap.ppap

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startUpCopiesGeoFilesAndRegistersChannels() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is PpapApplication)
        val host = Host()
        // Each asset must be copied byte for byte under files/clash.
        for (name in listOf("geoip.metadb", "geosite.dat")) {
            val copy = File(app.filesDir, "clash/$name")
            assertArrayEquals(app.assets.open(name).readBytes(), copy.readBytes())
        }
        // An unknown method name replies notImplemented on all three channels.
        assertEquals("notImplemented" to null, host.call("vpn_service", "noSuchMethod"))
        assertEquals("notImplemented" to null, host.call("com.quaralia.ppap/vpn", "noSuchMethod"))
        assertEquals("notImplemented" to null, host.call("com.quaralia.ppap/device_info", "noSuchMethod"))
    }

    @Test
    fun deviceInfoFallsBackToAHexId() {
        val (kind, info) = Host().call("com.quaralia.ppap/device_info", "getDeviceInfo")
        assertEquals("success", kind)
        info as Map<*, *>
        // The fallback id is expected as exactly 8 lowercase hex digits. With no OAID set, the
        // oaid field is empty.
        assertTrue(info["deviceId"].toString().matches(Regex("[0-9a-f]{8}")))
        assertEquals("", info["oaid"])
        assertTrue(info["deviceModel"].toString().startsWith("androidVersion:"))
    }

    @Test
    fun installedAppsAreSortedWithoutTheAppItself() {
        val host = Host()
        host.install("com.example.zed", "zed")
        host.install("com.example.alpha", "Alpha")
        val (_, reply) = host.call("vpn_service", "getInstalledApps")
        val apps = (reply as Map<*, *>)["apps"] as List<*>
        // Only the two installed launcher apps appear, in name order. The test app itself is left
        // out.
        assertEquals(listOf("Alpha", "zed"), apps.map { (it as Map<*, *>)["appName"] })
        val first = apps[0] as Map<*, *>
        assertEquals("com.example.alpha", first["packageName"])
        assertEquals(false, first["isSystem"])
        // The icon arrives as non-empty bytes.
        assertTrue((first["icon"] as ByteArray).isNotEmpty())
    }

    @Test
    fun statsAndApiDomainsReplyAsWritten() {
        val host = Host()
        val stats = host.call("vpn_service", "getNetworkStats").second as Map<*, *>
        // Rates come back as doubles and totals as longs, all zero here.
        assertEquals(mapOf("upload" to 0.0, "download" to 0.0, "totalUpload" to 0L, "totalDownload" to 0L), stats)
        assertEquals("success" to true, host.call("vpn_service", "setApiDomains", mapOf("domains" to listOf("a.example"))))
    }
}

/*
 * Robolectric tests of how the activity drives the Clash engine through MainActivity.clashBinder:
 * switching nodes in rule and global mode, reading the node name from the engine log, and patching
 * a selector. The connected helper serves a subscription from a SubServer, grants consent and
 * connects. After that the engine holds the groups Proxy and Auto with the nodes node-a and
 * node-b. Tests wait some host time with run before they query the tunnel state.
 */
package com.quaralia.ppap.ppap

import com.util.ppp.ppap.core.model.LogMessage
import com.util.ppp.ppap.core.model.ProxySort
import com.util.ppp.ppap.core.model.TunnelState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.KernelNodeLogObserver

@RunWith(RobolectricTestRunner::class)
class ClashTest {
    /**
     * Consent must be granted first; otherwise connect replies with the NO_PERMISSION error
     * instead of true.
     */
    private fun connected(server: SubServer) = Host().apply {
        grantConsent()
        call("vpn_service", "initialize", mapOf("subUrl" to server.url, "isExpired" to false))
        assertEquals("success" to true, call("vpn_service", "connect"))
    }

    @Test
    fun switchNodeInSmartModeSelectsTheSavedNodeInTheFirstGroup() = SubServer().use { server ->
        val host = connected(server)
        assertEquals("success" to true, host.call("vpn_service", "switchNode", mapOf("nodeName" to "node-b")))
        // Gives 4.5 s of host time so the switch has taken effect before the engine is queried.
        host.run(4.5)
        val clash = MainActivity.clashBinder!!
        assertEquals(TunnelState.Mode.Rule, clash.chaXunSuiDaoZhuangTai().mode)
        assertEquals(listOf("Proxy", "Auto"), clash.chaXunDaiLiZuMing(false))
        // In rule mode the saved node is selected in the first group, Proxy.
        assertEquals("node-b", clash.chaXunDaiLiZu("Proxy", ProxySort.Default).now)
        assertEquals("success" to true, host.call("vpn_service", "disconnect"))
    }

    @Test
    fun switchModeGlobalSelectsTheFirstNodeWhenNoneIsSaved() = SubServer().use { server ->
        val host = connected(server)
        assertEquals("success" to true, host.call("com.quaralia.ppap/vpn", "switchMode", mapOf("mode" to "global")))
        host.run(5.5)
        val clash = MainActivity.clashBinder!!
        assertEquals(TunnelState.Mode.Global, clash.chaXunSuiDaoZhuangTai().mode)
        // Global mode puts GLOBAL ahead of the subscription's groups. With no saved node, the
        // first node, node-a, is selected there.
        assertEquals(listOf("GLOBAL", "Proxy", "Auto"), clash.chaXunDaiLiZuMing(false))
        assertEquals("node-a", clash.chaXunDaiLiZu("GLOBAL", ProxySort.Default).now)
        assertEquals("success" to "global", host.call("com.quaralia.ppap/vpn", "getCurrentMode"))
        // An unknown mode name is rejected with an error and leaves the current mode unchanged, as
        // the next check shows.
        assertEquals("error", host.call("com.quaralia.ppap/vpn", "switchMode", mapOf("mode" to "fast")).first)
        assertEquals("success" to "global", host.call("com.quaralia.ppap/vpn", "getCurrentMode"))
        assertEquals("success" to true, host.call("vpn_service", "disconnect"))
    }

    @Test
    fun switchNodesWithoutCachedNodesChangesNothing() {
        val host = Host()
        host.call("vpn_service", "initialize", mapOf("subUrl" to "", "isExpired" to false))
        // An empty cached node list makes switchNodes return without changing the engine, so the
        // mode stays Rule.
        MainActivity.serStore!!.nodes = "[]"
        runBlocking { host.activity.switchNodes() }
        assertEquals(TunnelState.Mode.Rule, MainActivity.clashBinder!!.chaXunSuiDaoZhuangTai().mode)
    }

    @Test
    fun kernelNodeNameComesFromTheEngineLog() = SubServer().use { server ->
        val host = Host()
        host.call("vpn_service", "initialize", mapOf("subUrl" to server.url, "isExpired" to false))
        assertEquals("success" to "", host.call("vpn_service", "getKernelNodeName"))
        host.dial("www.gstatic.com", 443)
        assertEquals("success" to "node-a", host.call("vpn_service", "getKernelNodeName"))
    }

    @Test
    fun kernelLogParserBranches() {
        val observer = KernelNodeLogObserver()
        fun line(text: String) = observer.newItem(LogMessage(LogMessage.Level.Info, text, 0))
        // lastKernelNodeName is shared static state, so it is reset before the parser is fed any
        // lines.
        MainActivity.lastKernelNodeName = ""
        line("[TCP] a --> www.gstatic.com:443 match Match using Proxy[node x]")
        assertEquals("node x", MainActivity.lastKernelNodeName)
        // An empty bracketed name is ignored, and the last name is kept.
        line("[TCP] a --> www.gstatic.com:443 match Match using Proxy[]")
        assertEquals("node x", MainActivity.lastKernelNodeName)
        // Without brackets, the text after "using" is taken with its surrounding spaces trimmed.
        line("[TCP] a --> www.gstatic.com:443 match Match using  direct-node ")
        assertEquals("direct-node", MainActivity.lastKernelNodeName)
        line("[TCP] a --> example.com:443 match Match using Proxy[other]")
        assertEquals("direct-node", MainActivity.lastKernelNodeName)
    }

    @Test
    fun selectorPatchRefusesUnknownOrUnselectable() = SubServer().use { server ->
        Host().call("vpn_service", "initialize", mapOf("subUrl" to server.url, "isExpired" to false))
        val clash = MainActivity.clashBinder!!
        // The patch fails for a node the group lacks, for an unknown group and for Auto. It
        // succeeds only for Proxy with a node it contains.
        assertFalse(clash.xiuGaiXuanZeQi("Proxy", "node-z"))
        assertFalse(clash.xiuGaiXuanZeQi("Nope", "node-a"))
        assertFalse(clash.xiuGaiXuanZeQi("Auto", "node-b"))
        assertTrue(clash.xiuGaiXuanZeQi("Proxy", "node-b"))
        assertEquals("node-b", clash.chaXunDaiLiZu("Proxy", ProxySort.Default).now)
    }
}

/*
 * Robolectric tests of subscription handling and the stored settings: initialize creating the
 * profile, getNodes following the subscription server, parsing of the cached node list, the kept
 * access-control mode, and logOut clearing profiles and keys. profiles() reads the profile store
 * directly through MainActivity.profileBinder. nodes() asks over the vpn_service channel with
 * isInit false, and its reply follows the server's current body. With isInit true, getNodes reads
 * the cached ping_nodes, as the third test sets them.
 */
package com.quaralia.ppap.ppap

import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfilesTest {
    private fun profiles() = runBlocking { MainActivity.profileBinder!!.chaXunQuanBu() }

    private fun nodes(host: Host) = host.call("vpn_service", "getNodes", mapOf("isInit" to false)).second as Map<*, *>

    @Test
    fun initializeSetsUpTheSubscriptionAndGetNodesFollowsTheServer() = SubServer().use { server ->
        val host = Host()
        assertEquals("success" to true, host.call("vpn_service", "initialize", mapOf("subUrl" to server.url, "isExpired" to false)))
        // A successful initialize leaves exactly one profile, pointing at the served URL.
        val profile = profiles().single()
        assertEquals("XMY" to server.url, profile.name to profile.source)
        assertTrue(profile.active && profile.imported)

        val first = nodes(host)
        // State "1" marks success. The list starts with a fixed 自动选择 entry that has an empty
        // address and port 80, then one entry per served node with its server and port.
        assertEquals("1", first["state"])
        assertEquals(
            listOf(mapOf("name" to "自动选择", "address" to "", "port" to 80),
                mapOf("name" to "node-a", "address" to "node-a.example", "port" to 8000),
                mapOf("name" to "node-b", "address" to "node-b.example", "port" to 8001)),
            first["nodes"])

        // Changing the served config changes the next reply, so getNodes fetches again instead of
        // reusing the earlier list.
        server.body = SubServer.config("node-c")
        assertEquals(listOf("自动选择", "node-c"), (nodes(host)["nodes"] as List<*>).map { (it as Map<*, *>)["name"] })

        // With no body the fetch fails: getNodes replies state "0" with null nodes, and a new
        // initialize replies false.
        server.body = null
        assertEquals(mapOf("state" to "0", "message" to "ArrayList<NodeInfo>", "nodes" to null), nodes(host))
        assertEquals("success" to false, host.call("vpn_service", "initialize", mapOf("subUrl" to server.url, "isExpired" to false)))
    }

    @Test
    fun expiredOrEmptySubscriptionTouchesNoProfile() {
        val host = Host()
        // An expired subscription and an empty URL both still reply true, but neither creates a
        // profile, so no node cache exists afterwards.
        assertEquals("success" to true, host.call("vpn_service", "initialize", mapOf("subUrl" to "http://localhost:1/x", "isExpired" to true)))
        assertEquals("success" to true, host.call("vpn_service", "initialize", mapOf("subUrl" to "", "isExpired" to false)))
        assertTrue(profiles().isEmpty())
        val reply = host.call("vpn_service", "getNodes", mapOf("isInit" to true)).second as Map<*, *>
        assertEquals("没有缓存节点信息", reply["message"])
    }

    @Test
    fun getNodesSkipsEntriesLackingAField() {
        val host = Host()
        val gson = Gson()
        // The first element stands for the group and is skipped. Of the rest, b lacks server, the
        // third lacks name and d lacks port, so only a is kept.
        MainActivity.serStore!!.ping_nodes = gson.toJson(listOf("{}",
            gson.toJson(mapOf("name" to "a", "server" to "a.example", "port" to 1)),
            gson.toJson(mapOf("name" to "b", "port" to 2)),
            gson.toJson(mapOf("server" to "c.example", "port" to 3)),
            gson.toJson(mapOf("name" to "d", "server" to "d.example"))))
        val reply = host.call("vpn_service", "getNodes", mapOf("isInit" to true)).second as Map<*, *>
        // The fixed 自动选择 entry comes first even when it is built from the cache.
        assertEquals(listOf("自动选择", "a"), (reply["nodes"] as List<*>).map { (it as Map<*, *>)["name"] })
    }

    @Test
    fun accessControlModeIsKeptAcrossActivities() {
        var host = Host()
        val packages = listOf("com.example.a", "com.example.b")
        host.call("vpn_service", "setAccessControlMode", mapOf("mode" to "DenySelected", "packages" to packages))
        // The mode is set, the activity is finished, and a new Host is built, which shows the mode
        // is read back from storage and not held by the old activity.
        host.activity.finish()
        host = Host()
        val reply = host.call("vpn_service", "getAccessControlMode").second as Map<*, *>
        assertEquals("DenySelected", reply["mode"])
        assertEquals(packages.toSet(), (reply["packages"] as List<*>).toSet())

        // After an unknown mode name, the reply is AcceptAll with an empty package list.
        host.call("vpn_service", "setAccessControlMode", mapOf("mode" to "Sideways", "packages" to null))
        assertEquals(mapOf("mode" to "AcceptAll", "packages" to emptyList<String>()), host.call("vpn_service", "getAccessControlMode").second)
    }

    @Test
    fun logOutDeletesProfilesAndSavedKeys() = SubServer().use { server ->
        val host = Host()
        host.call("vpn_service", "initialize", mapOf("subUrl" to server.url, "isExpired" to false))
        host.call("vpn_service", "switchNode", mapOf("nodeName" to "node-b"))
        // The switch-mode flag is set by hand so that the test can see logOut clear it.
        MMKV.defaultMMKV().encode("SwichNodeMode_MMKV_KEY", true)
        assertEquals("success" to true, host.call("vpn_service", "logOut"))
        assertTrue(profiles().isEmpty())
        // logOut empties both the cached nodes and the eTag. It also removes the node name saved
        // by the earlier switchNode.
        assertEquals("" to "", MainActivity.serStore!!.nodes to MainActivity.serStore!!.eTag)
        assertNull(MMKV.defaultMMKV().decodeString("SelectNodeName_MMKV_KEY", null))
        assertEquals(false, MMKV.defaultMMKV().decodeBool("SwichNodeMode_MMKV_KEY", false))
    }
}

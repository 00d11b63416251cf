/*
 * Drives the service's profile and Clash managers through their Binder delegates under
 * Robolectric, so every call is marshalled into Parcels and back. The profile test walks one
 * profile through its life against a local SubServer: create, point at the URL, commit, select,
 * update after the served body changes, then delete. The Clash test loads a configuration straight
 * into Clash and sends hand-built parcels, checking the argument and reply layout of each
 * transaction code.
 */
package com.util.ppp.ppap.service.remote

import android.os.IBinder
import android.os.Parcel
import com.quaralia.ppap.ppap.SubServer
import com.util.ppp.ppap.core.Clash
import com.util.ppp.ppap.core.bridge.Engine
import com.util.ppp.ppap.core.model.ConfigurationOverride
import com.util.ppp.ppap.core.model.TunnelState
import com.util.ppp.ppap.service.ClashManager
import com.util.ppp.ppap.service.ProfileManager
import com.util.ppp.ppap.service.model.Profile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BinderTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun profileManagerCallsCrossTheBinder() = SubServer().use { server ->
        val manager = ProfileManager(app)
        // The proxy on top of the delegate makes each call run both the client and the server
        // marshalling.
        val proxy = IProfileManagerProxy(IProfileManagerDelegate(manager))
        runBlocking {
            val uuid = proxy.chuangJian(Profile.Type.Url, "p")
            proxy.xiuGai(uuid, "p", server.url, 0)
            val progress = mutableListOf<Int>()
            proxy.tiJiao(uuid) { progress += it.progress }
            // Three reports are expected, in order; Engine.fetchAndValid reports done counts 0, 1
            // and 2 over its fetch and check steps.
            assertEquals(listOf(0, 1, 2), progress)
            val profile = proxy.chaXunByUUID(uuid)!!
            // The list read back through the binder must equal the manager's own answer.
            assertEquals(manager.chaXunQuanBu(), proxy.chaXunQuanBu())
            assertTrue(profile.imported)
            // An unknown UUID must come back as null across the binder.
            assertNull(proxy.chaXunByUUID(UUID.randomUUID()))
            proxy.sheZhiDangQian(profile)
            assertEquals(uuid, proxy.chaXunDangQian()!!.uuid)
            // After the served body changes to a single node, the update must refetch it, so the
            // Proxy group lists only node-z.
            server.body = SubServer.config("node-z")
            proxy.gengXin(uuid)
            assertEquals(listOf("node-z"), Clash.queryGroup("Proxy", com.util.ppp.ppap.core.model.ProxySort.Default).proxies)
            proxy.shanChu(uuid)
            assertTrue(proxy.chaXunQuanBu().isEmpty())
        }
    }

    @Test
    fun aThrowingServerCallThrowsAtTheCaller() {
        val proxy = IProfileManagerProxy(IProfileManagerDelegate(ProfileManager(app)))
        // IllegalArgumentException is one of the kinds Parcel carries, so the server's exception
        // is rethrown here as itself rather than wrapped in IllegalStateException.
        val e = assertThrows(IllegalArgumentException::class.java) { runBlocking { proxy.tiJiao(UUID.randomUUID()) } }
        assertTrue(e.message!!.contains("nothing to commit"))
    }

    /**
     * Sends one raw call to the Clash delegate: it writes the interface token, then the arguments.
     * It asserts that the code was handled and rewinds the reply. readException rethrows anything
     * the server wrote before read parses the result.
     */
    private fun transact(binder: IBinder, code: Int, write: Parcel.() -> Unit, read: Parcel.() -> Unit = {}) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        data.writeInterfaceToken(IClashManagerDelegate.DESCRIPTOR)
        data.write()
        assertTrue(binder.transact(code, data, reply, 0))
        reply.setDataPosition(0)
        reply.readException()
        reply.read()
        data.recycle()
        reply.recycle()
    }

    @Test
    fun clashManagerCallsCrossTheBinder() {
        val dir = File(app.filesDir, "profile").apply { mkdirs() }
        File(dir, "config.yaml").writeText(SubServer.config("node-a", "node-b"))
        Clash.load(dir)
        val binder = IClashManagerDelegate(ClashManager(app))
        val c = IClashManagerDelegate.Companion
        transact(binder, c.TRANSACTION_chaXunDaiLiZuMing, { writeInt(0) }) {
            // The reply is a count followed by that many names; the 0 argument keeps Auto, a
            // url-test group, in the list.
            assertEquals(listOf("Proxy", "Auto"), List(readInt()) { readString() })
        }
        transact(binder, c.TRANSACTION_xiuGaiXuanZeQi, { writeString("Proxy"); writeString("node-b") }) { assertEquals(1, readInt()) }
        // nope is not a member of Proxy, so the selector is left as it is and the reply is 0.
        transact(binder, c.TRANSACTION_xiuGaiXuanZeQi, { writeString("Proxy"); writeString("nope") }) { assertEquals(0, readInt()) }

        val global = ConfigurationOverride().apply { mode = TunnelState.Mode.Global }
        // The slot goes as its ordinal, followed by the parcelled override; this call has no reply
        // to read.
        transact(binder, c.TRANSACTION_xiuGaiFuGai, { writeInt(Clash.OverrideSlot.Session.ordinal); global.writeToParcel(this, 0) })
        transact(binder, c.TRANSACTION_chaXunFuGai, { writeInt(Clash.OverrideSlot.Session.ordinal) }) {
            assertEquals(TunnelState.Mode.Global, ConfigurationOverride.CREATOR.createFromParcel(this).mode)
        }
        // Clears the session override before the dials below, whose expected line is a rule match
        // rather than global routing.
        Clash.clearOverride(Clash.OverrideSlot.Session)

        val lines = mutableListOf<String>()
        // 1 marks an observer binder that follows; the later 0 removes the observer, so only the
        // first dial is logged.
        transact(binder, c.TRANSACTION_sheZhiRiZhiJianTingQi, { writeInt(1); writeStrongBinder(wrap(ILogObserver { lines += it.message })) })
        Engine.dial("www.gstatic.com", 443)
        transact(binder, c.TRANSACTION_sheZhiRiZhiJianTingQi, { writeInt(0) })
        Engine.dial("www.gstatic.com", 443)
        assertEquals(1, lines.size)
        assertTrue(lines[0], lines[0].endsWith("--> www.gstatic.com:443 match DOMAIN-SUFFIX(gstatic.com) using Proxy[node-b]"))
    }
}

package com.quaralia.ppap.ppap

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import com.util.ppp.ppap.core.Clash
import com.util.ppp.ppap.core.bridge.Engine
import com.quaralia.ppap.ppap.services.CServiceManager
import sun.misc.Unsafe
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowParcelFileDescriptor
import org.robolectric.shadows.ShadowVpnService
import java.io.File

/**
 * The host's part that Android plays for the app under Robolectric, and Dart's side of the
 * channels: starts MainActivity, sends calls, runs and stops the services the app asks for,
 * answers the VPN consent dialog, installs launcher apps. Replies and calls to Dart go to [out].
 */
class Host(private val out: (String) -> Unit = {}) {
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val app = RuntimeEnvironment.getApplication()
    val services = LinkedHashMap<Class<*>, ServiceController<out Service>>()
    private var consentAnswer = false

    init {
        freshProcess()
        // A fresh install has no VPN consent yet.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.CONSENT"))
        messenger().dartReceiver = { channel, method, args -> out("dart <- $channel $method $args") }
    }

    /**
     * Android gives each run a new process; this JVM keeps MainActivity's companion from the last
     * test, bound to that test's Application. Set it up as a new process would have it.
     */
    private fun freshProcess() {
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        val manager = MainActivity::class.java.getDeclaredField("serviceManager")
        unsafe.putObject(unsafe.staticFieldBase(manager), unsafe.staticFieldOffset(manager), CServiceManager(app))
        MainActivity::class.java.getDeclaredField("subUrl").apply { isAccessible = true }.set(null, "")
        MainActivity.profileBinder = null
        MainActivity.clashBinder = null
        MainActivity.lastKernelNodeName = ""
        Clash.OverrideSlot.values().forEach { Clash.clearOverride(it) }
    }

    private fun messenger() = activity.flutterEngine!!.dartExecutor.binaryMessenger

    /** Sends a call from Dart; the returned list fills with the reply once it arrives. */
    fun send(channel: String, method: String, args: Any?): MutableList<Any?> {
        val reply = mutableListOf<Any?>()
        messenger().call(channel, method, args, object : MethodChannel.Result {
            override fun success(result: Any?) = answer(reply, "success", result)
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                answer(reply, "error", "$errorCode: $errorMessage")
            override fun notImplemented() = answer(reply, "notImplemented", null)
            private fun answer(reply: MutableList<Any?>, kind: String, value: Any?) {
                synchronized(reply) { reply += kind; reply += value }
                out("$channel $method -> $kind ${value ?: ""}".trimEnd())
            }
        })
        return reply
    }

    /** Sends a call and lets the host run until the reply arrives (at most [seconds]). */
    fun call(channel: String, method: String, args: Any? = null, seconds: Double = 20.0): Pair<String, Any?> {
        val reply = send(channel, method, args)
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        while (synchronized(reply) { reply.isEmpty() } && System.currentTimeMillis() < end) step()
        return synchronized(reply) { if (reply.isEmpty()) "none" to null else reply[0] as String to reply[1] }
    }

    /** Keeps the main looper and the services running for the given time. */
    fun run(seconds: Double) {
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        do step() while (System.currentTimeMillis() < end)
    }

    private fun step() {
        shadowOf(Looper.getMainLooper()).idle()
        val shadowApp = shadowOf(app)
        while (true) {
            val intent = shadowApp.nextStartedService ?: break
            val cls = Class.forName(intent.component!!.className)
            @Suppress("UNCHECKED_CAST")
            val controller = services.getOrPut(cls) {
                Robolectric.buildService(cls as Class<Service>, intent).create()
            }
            controller.withIntent(intent).startCommand(0, 1)
        }
        while (true) {
            val intent = shadowApp.nextStoppedService ?: break
            services.remove(Class.forName(intent.component!!.className))?.destroy()
        }
        services.entries.removeIf { (_, c) -> shadowOf(c.get()).isStoppedBySelf.also { if (it) c.destroy() } }
        val shadowActivity = shadowOf(activity)
        while (true) {
            val request = shadowActivity.nextStartedActivityForResult ?: break
            if (consentAnswer) ShadowVpnService.setPrepareResult(null)
            shadowActivity.receiveResult(request.intent, if (consentAnswer) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
        }
        Thread.sleep(10)
    }

    /** How the user answers the VPN consent dialog from now on. */
    fun consent(yes: Boolean) {
        consentAnswer = yes
    }

    /** Gives the consent without the dialog, as after an earlier session. */
    fun grantConsent() {
        consentAnswer = true
        ShadowVpnService.setPrepareResult(null)
    }

    fun install(packageName: String, label: String) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        })
        val component = ComponentName(packageName, "$packageName.MainActivity")
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /** A connection some app on the device opens, carried by the engine. */
    fun dial(host: String, port: Int) = Engine.dial(host, port)
}

/**
 * The tunnel the platform gives a VpnService once consent is there; it records what the builder
 * was told, so that the tunnel's settings can be seen.
 */
@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    private val allowed = mutableListOf<String>()
    private val disallowed = mutableListOf<String>()

    @Implementation
    fun addAllowedApplication(packageName: String): VpnService.Builder? {
        allowed += packageName
        return builderSelf
    }

    @Implementation
    fun addDisallowedApplication(packageName: String): VpnService.Builder? {
        disallowed += packageName
        return builderSelf
    }

    // The platform parses these with libcore's parseNumericAddress, which the JVM lacks.
    @Implementation
    fun addAddress(address: String, prefixLength: Int): VpnService.Builder = builderSelf

    @Implementation
    fun addRoute(address: String, prefixLength: Int): VpnService.Builder = builderSelf

    @Implementation
    fun addDnsServer(address: String): VpnService.Builder = builderSelf

    @Implementation
    fun establish(): ParcelFileDescriptor {
        last = allowed.toList() to disallowed.toList()
        val file = File.createTempFile("tun", null).apply { deleteOnExit() }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE)
    }

    @field:RealObject
    private lateinit var builderSelf: VpnService.Builder

    companion object {
        /** Allowed and disallowed packages of the last tunnel established. */
        var last: Pair<List<String>, List<String>>? = null
    }
}

/** The tunnel's descriptor: the engine takes it over with detachFd, which libcore cannot do here. */
@Implements(ParcelFileDescriptor::class)
class ShadowTunFd : ShadowParcelFileDescriptor() {
    @Implementation
    protected fun detachFd(): Int = getFd()
}

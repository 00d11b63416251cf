/*
 * Connects a Flutter UI to a Clash-based VPN core through three method channels: one for
 * connection, nodes, installed apps and access control, one for smart or global mode, and one for
 * device info. State is shared through companion-object statics (binders, serStore,
 * serviceManager, the cached subscription URL) and through the MMKV keys SelectNodeName_MMKV_KEY
 * and SwichNodeMode_MMKV_KEY. onCreate must create serStore before node or access-control calls
 * can succeed, and initialize creates the binders that switchNodes and startLog use. Slow work
 * runs in coroutines that post replies back on Main. Several handlers pass their Result to a
 * coroutine and return without replying.
 */
package com.quaralia.ppap.ppap

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.quaralia.ppap.ppap.bean.NodesGourup.NodesGroupBean
import com.quaralia.ppap.ppap.services.CServiceManager
import com.quaralia.ppap.ppap.util.Utils
import com.tencent.mmkv.MMKV
import com.util.ppp.ppap.common.log.Log
import com.util.ppp.ppap.core.Clash
import com.util.ppp.ppap.core.model.TunnelState
import com.util.ppp.ppap.service.ClashManager
import com.util.ppp.ppap.service.ProfileManager
import com.util.ppp.ppap.service.model.AccessControlMode
import com.util.ppp.ppap.service.remote.IClashManager
import com.util.ppp.ppap.service.remote.IProfileManager
import com.util.ppp.ppap.service.store.ServiceStore

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.Result

import java.io.ByteArrayOutputStream
import java.util.HashSet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.KernelNodeLogObserver
import unnamed.VpnStateReceiver
import unnamed.OaidSupport
import unnamed.AppUtil

/**
 * activityRef points at the latest created instance. onDestroy clears it only while it still
 * points at this one.
 */
class MainActivity : FlutterFragmentActivity() {
    private val CHANNEL = "vpn_service"
    private val DEVICE_INFO_CHANNEL = "com.quaralia.ppap/device_info"
    /**
     * Request code for the VPN consent screen. onActivityResult matches on it to find
     * pendingResult.
     */
    private val VPN_REQUEST_CODE = 100

    var methodChannel: MethodChannel? = null
    private var deviceInfoChannel: MethodChannel? = null
    /**
     * Holds one outstanding permission reply. requestVPNPermission sets it, and onActivityResult
     * replies once and then sets it back to null.
     */
    private var pendingResult: Result? = null
    /**
     * Registered in configureFlutterEngine for the two VPN broadcast actions and unregistered in
     * onDestroy.
     */
    private val vpnStateReceiver = VpnStateReceiver(this)

    /**
     * The pre-33 branch below calls registerReceiver without an export flag, which this
     * suppression allows.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
        // Each branch must reply exactly once. It replies either directly or by handing result to
        // a method or coroutine that owns the reply.
        methodChannel!!.setMethodCallHandler { call, result ->
            when (call.method) {
                "initialize" -> {
                    val subUrl = call.argument<String>("subUrl")
                    val isExpired = call.argument<Boolean>("isExpired")

                    // A non-null subUrl is cached even when it is an empty string. The getNodes
                    // branch below caches only non-empty values.
                    if (subUrl != null) {
                        MainActivity.subUrl = subUrl
                    }

                    initialize(result, subUrl, isExpired)
                }

                // 控制VPN连接
                "connect" -> {
                    connect(call, result)
                }

                "disconnect" -> {
                    disconnect(result)
                }

                "getStatus" -> {
                    getStatus(result)
                }

                "hasVPNPermission" -> {
                    hasVPNPermission(result)
                }

                "requestVPNPermission" -> {
                    requestVPNPermission(result)
                }

                "getNetworkStats" -> {
                    getNetworkStats(result)
                }

                "getNodes" -> {
                    val subUrl = call.argument<String>("subUrl")
                    val isInit = call.argument<Boolean>("isInit")


                    if (subUrl != null && subUrl.isNotEmpty()) {
                        MainActivity.subUrl = subUrl
                    }

                    // getNodes does profile updates and JSON parsing on IO, then switches to Main
                    // to reply.
                    GlobalScope.launch(Dispatchers.IO) {
                        getNodes(result, isInit)
                    }
                }

                "switchNode" -> {
                    val nodeName = call.argument<String>("nodeName")
                    Log.d("nodeName:$nodeName")
                    // TextUtils.isEmpty is true for both null and "". In those cases the
                    // previously saved node name stays in MMKV, and switchNode still runs.
                    if (!TextUtils.isEmpty(nodeName)) {
                        MMKV.defaultMMKV().encode("SelectNodeName_MMKV_KEY", nodeName)
                    }
                    // Replies true as soon as checkGlo has launched its coroutine, so the reply
                    // does not mean the switch succeeded.
                    switchNode(result)
                }


                "getKernelNodeName" -> {
                    // Returns whatever lastKernelNodeName holds when called; companion init starts
                    // it as an empty string.
                    result.success(lastKernelNodeName)
                }


                "getInstalledApps" -> {
                    GlobalScope.launch(Dispatchers.IO) {
                        getInstalledApps(result)
                    }
                }

                "getAccessControlMode" -> {
                    getAccessControlMode(result)
                }

                "setAccessControlMode" -> {
                    val mode = call.argument<String>("mode")
                    val packages = call.argument<List<String>>("packages")
                    setAccessControlMode(mode, packages, result)
                }

                "logOut" -> {
                    logOut(result)
                }

                "setApiDomains" -> {
                    // Acknowledges with true and reads no arguments.
                    result.success(true)
                }

                else -> {
                    result.notImplemented()
                }
            }
        }

        // The second channel only carries smart/global mode, which is stored under
        // SwichNodeMode_MMKV_KEY.
        val vpnChannelName = "com.quaralia.ppap/vpn"
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, vpnChannelName)
            .setMethodCallHandler { call, result ->
                when (call.method) {
                    "switchMode" -> {
                        val mode = call.argument<String>("mode")
                        switchVpnMode(mode, result)
                    }

                    "getCurrentMode" -> {
                        getCurrentVpnMode(result)
                    }

                    else -> {
                        result.notImplemented()
                    }
                }
            }

        // deviceInfoChannel answers only getDeviceInfo; any other method gets notImplemented.
        deviceInfoChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, DEVICE_INFO_CHANNEL)
        deviceInfoChannel!!.setMethodCallHandler { call, result ->
            when (call.method) {
                "getDeviceInfo" -> {
                    getDeviceInfo(result)
                }


                else -> {
                    result.notImplemented()
                }
            }
        }

        // Both actions go to the same vpnStateReceiver.
        val filter = IntentFilter().apply {
            addAction("vpn_state_update")
            addAction("vpn_speed_update")
        }

        // On API 33 and above, ContextCompat registers with RECEIVER_NOT_EXPORTED, so only
        // broadcasts from this app reach the receiver. Older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(
                this, vpnStateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(vpnStateReceiver, filter)
        }
    }


    /**
     * These statics outlive any single activity and are read from coroutines on IO and Default
     * threads as well as from Main.
     */
    companion object {
        @JvmField
        var activityRef: FlutterFragmentActivity? = null

        var clashBinder: IClashManager? = null

        var profileBinder: IProfileManager? = null

        var serStore: ServiceStore? = null

        /**
         * Built once in the companion init from the application singleton.
         * PpapApplication.application() must therefore be available the first time the companion
         * is touched.
         */
        val serviceManager: CServiceManager
        var lastKernelNodeName: String

        var selectServerName: String = ""

        // 缓存的订阅地址
        private var subUrl: String? = ""

        /**
         * Runs on first access to the companion. lastKernelNodeName starts empty here, before any
         * kernel node name is known.
         */
        init {

            val application: PpapApplication = PpapApplication.application()
            serviceManager = CServiceManager(application)
            lastKernelNodeName = ""
        }
    }

    /**
     * 读取节点模式后在后台协程中处理切换
     */
    private fun checkGlo() {

        // The Global/smart flag is read on the caller's thread. runCheckGlo then gets it on IO, so
        // the switch finishes after the Flutter call has already been answered.
        val isGlobal =
            MMKV.defaultMMKV().decodeBool("SwichNodeMode_MMKV_KEY", false)

        // runCheckGlo gets the flag already read and the activity. Nothing here waits for the
        // coroutine.
        GlobalScope.launch(Dispatchers.IO) {
            runCheckGlo(isGlobal, this@MainActivity)
        }
    }

    /**
     * Both binders are created before the coroutine starts, so startLog inside it sees the new
     * clashBinder. An empty or null subUrl skips the profile update and the log registration
     * entirely.
     */
    private fun init_core(subUrl: String?) {
        profileBinder = ProfileManager(PpapApplication.application())
        clashBinder = ClashManager(PpapApplication.application())

        if (subUrl != null && subUrl.isNotEmpty()) {
            GlobalScope.launch(Dispatchers.IO) {
                // startLog runs only after updateProfile returns, in the same IO coroutine.
                serviceManager.updateProfile(subUrl)
                startLog()
            }
        }
    }

    /**
     * Replies true right away for an empty or null subUrl, and for an expired one. Otherwise
     * initializeProfile gets result. Each call replaces the previous ProfileManager and
     * ClashManager binders.
     */
    private fun initialize(result: Result, subUrl: String?, isExpired: Boolean?) {
        try {

            profileBinder = ProfileManager(PpapApplication.application())
            clashBinder = ClashManager(PpapApplication.application())

            if (!subUrl.isNullOrEmpty()) {
                if (isExpired == true) {
                    result.success(true)
                    return // 直接返回，不执行初始化任务
                }

                // initializeProfile owns the reply in this path, so nothing is sent from here.
                CoroutineScope(Dispatchers.IO).launch {
                    initializeProfile(subUrl, this@MainActivity, result)
                }
                // Returning here keeps the success(true) below from sending a second reply.
                return
            }

            result.success(true)
        } catch (e: Exception) {
            // Only the synchronous part is covered. Exceptions thrown inside the launched
            // coroutine do not reach this catch.
            result.error("INIT_ERROR", "Failed to initialize VPN service: ${e.message}", null)
        }
    }


    /**
     * 链接
     */
    private fun connect(call: MethodCall, result: Result) {
        try {
            val serverName: String? = call.argument("serverName")
            val configJson: String? = call.argument("configJson")
            
            // prepare returns null once the user has granted VPN consent. A non-null intent means
            // consent is missing, and connect refuses rather than prompting; Flutter has to call
            // requestVPNPermission first.
            val intent = VpnService.prepare(this)
            if (intent != null) {
                result.error("NO_PERMISSION", "VPN permission not granted", null)
                return
            }

            // Without a dispatcher argument, GlobalScope.launch runs on Dispatchers.Default.
            // runConnect gets result, and nothing is sent from here.
            GlobalScope.launch {
                runConnect(result)
            }

        } catch (e: Exception) {
            result.error("CONNECT_ERROR", "Failed to connect VPN: ${e.message}", null)
        }
    }

    // 获取VPN连接状态
    private fun getStatus(result: Result) {
        try {
            // Maps the boolean to the two strings Flutter expects: "connected" or "disconnected".
            val isRunning = serviceManager.isServiceRunning()
            result.success(if (isRunning) "connected" else "disconnected")
        } catch (e: Exception) {
            result.error("STATUS_ERROR", "Failed to get VPN status: ${e.message}", null)
        }
    }
    
    // 检查VPN权限
    private fun hasVPNPermission(result: Result) {
        try {
            val intent = VpnService.prepare(this)
            // true only when prepare needs no consent screen, that is when the intent is null.
            result.success(intent == null)
        } catch (e: Exception) {
            result.error("PERMISSION_ERROR", "Failed to check VPN permission: ${e.message}", null)
        }
    }
    
    // 请求VPN权限
    private fun requestVPNPermission(result: Result) {
        try {
            val intent = VpnService.prepare(this)
            if (intent != null) {
                // 需要用户授权
                pendingResult = result
                // The reply is deferred to onActivityResult, which answers true or false depending
                // on the user's choice.
                startActivityForResult(intent, VPN_REQUEST_CODE)
            } else {
                // 已经有权限
                result.success(true)
            }
        } catch (e: Exception) {
            result.error("PERMISSION_ERROR", "Failed to request VPN permission: ${e.message}", null)
        }
    }

    
    // 获取网络统计信息
    private fun getNetworkStats(result: Result) {
        try {
            // The reply map always holds the same four keys: rates as doubles and totals as longs,
            // all zero.
            val stats = mapOf(
                "upload" to 0.0,
                "download" to 0.0,
                "totalUpload" to 0L,
                "totalDownload" to 0L
            )
            result.success(stats)
        } catch (e: Exception) {
            result.error("STATS_ERROR", "Failed to get network stats: ${e.message}", null)
        }
    }



    /**
     * Replies with a map whose "state" is "0" when serStore is missing or a forced profile update
     * fails, and "1" otherwise. "nodes" is a list only when the cached ping_nodes parse cleanly.
     * It is called on IO and switches to Main for every reply.
     */
    suspend fun getNodes(result: Result, isInit: Boolean?) {

        if (serStore == null) {
            withContext(Dispatchers.Main) {
                result.success(
                    mapOf("state" to "0", "message" to "ArrayList<NodeInfo>", "nodes" to null)
                )
            }
            return
        }

        var success: Boolean? = null

        // The profile is refreshed only when isInit is explicitly false. A null or true isInit
        // skips the update, and success stays null.
        if (isInit == false) {
            val sub = subUrl
            if (sub != null) {
                success = serviceManager.updateProfile(sub)
            }
        }


        // A null success means no update was attempted, so the code goes on to read the cache.
        if (success != null) {
            if (!success) {
                withContext(Dispatchers.Main) {
                    result.success(
                        mapOf("state" to "0", "message" to "ArrayList<NodeInfo>", "nodes" to null)
                    )
                }
                return
            }
        }

        // 优先立即返回本地缓存节点
        val cachedNodes = serStore?.ping_nodes
        Log.d("getNodes:$cachedNodes")
        // ping_nodes is expected to be a JSON array of strings, each string itself a JSON object.
        // For example, a three-element array yields the fixed first entry plus up to two nodes
        // from indices 1 and 2.
        if (!TextUtils.isEmpty(cachedNodes)) {
            try {
                val elements = mutableListOf<Map<String, Any>>()

                // cachedNodes is non-null here because TextUtils.isEmpty returned false.
                val json = AppUtil.parseJson(cachedNodes!!).asJsonArray
                // A fixed first entry with an empty address and port 80 is always placed before
                // the parsed nodes.
                elements.add(mapOf("name" to "自动选择", "address" to "", "port" to 80))
                val jsonLength = json.size()
                // 从索引1开始遍历，跳过第0个元素
                for (i in 1..<jsonLength) {
                    val mNode = AppUtil.parseJson(json[i].asString)
                    if (mNode is JsonObject) {
                        // A node missing name, server or port is skipped, but the loop continues
                        // with the next one.
                        val name = mNode.get("name")?.asString ?: continue
                        val address = mNode.get("server")?.asString ?: continue
                        val port = mNode.get("port")?.asInt ?: continue
                        elements.add(
                            mapOf(
                                "name" to name,
                                "address" to address,
                                "port" to port
                            )
                        )
                    } else {
                        // A non-object element aborts the whole parse. The catch below then
                        // replies state "1" with nodes null and the raw cache string.
                        throw IllegalStateException("Not a JSON Object: $mNode")
                    }
                }

                withContext(Dispatchers.Main) {
                    result.success(
                        mapOf(
                            "state" to "1",
                            "message" to elements.toString(),
                            "nodes" to elements
                        )
                    )
                }

                return
            } catch (e: Exception) {
                Log.d("getNodes parse error: ${e.message}")
                withContext(Dispatchers.Main) {
                    result.success(
                        mapOf(
                            "state" to "1",
                            "message" to "解析缓存节点失败",
                            "nodes" to null,
                            "rawData" to cachedNodes
                        )
                    )
                }
                return
            }
        }

        // An empty or missing cache still gives state "1", but with nodes null and a different
        // message from the parse-failure case.
        withContext(Dispatchers.Main) {
            result.success(mapOf("state" to "1", "message" to "没有缓存节点信息", "nodes" to null))
        }
    }

    private fun disconnect(result: Result) {
        try {
            // When the service is not running, the call replies true at once. Otherwise
            // runDisconnect must send the reply.
            if (serviceManager.isServiceRunning()) {
                // runDisconnect runs on Dispatchers.Default and gets result.
                GlobalScope.launch {
                    runDisconnect(result)
                }
                return
            }


            result.success(true)

        } catch (e: Exception) {
            result.error("DISCONNECT_ERROR", "Failed to disconnect VPN: ${e.message}", null)
        }
    }


    /**
     * Same reply rule as disconnect: true at once when the service is not running, otherwise
     * runDisconnectX gets result.
     */
    private fun disconnectX(result: Result) {
        try {
            if (serviceManager.isServiceRunning()) {
                GlobalScope.launch {
                    runDisconnectX(result)
                }
                return
            }


            result.success(true)

        } catch (e: Exception) {
            result.error("DISCONNECT_ERROR", "Failed to disconnect VPN: ${e.message}", null)
        }
    }


    /**
     * Returns an empty list for null, blank or non-array input. Elements that fail to parse one by
     * one are dropped, so a partly bad array still returns its good groups.
     */
    private fun getNodesInfo(response: String?): List<NodesGroupBean> {
        if (response == null || response.isBlank()) {
            return emptyList()
        }

        val gson = Gson()

        return try {
            val json = AppUtil.parseJson(response).asJsonArray
            val result = mutableListOf<NodesGroupBean>()
            for (item in json) {
                try {
                    // Each element must be a JSON string holding a group object. A non-string
                    // element throws on asString and is skipped by the inner catch.
                    val bean = gson.fromJson(item.asString, NodesGroupBean::class.java)
                    if (bean != null) {
                        result.add(bean)
                    }
                } catch (e: Exception) {
                    // 跳过无法解析的项
                }
            }
            result
        } catch (e: Exception) {
            emptyList()
        }
    }


    /**
     * checkGlo only launches its coroutine, so an error inside the switch itself does not reach
     * this catch.
     */
    private fun switchNode(result: Result) {
        try {
            checkGlo()
            result.success(true)
        } catch (e: Exception) {
            result.error("SwitchNode_ERROR", "Failed to get switchNode: ${e.message}", null)
        }
    }


    /**
     * With a saved node name, it puts the Session override into Global mode, waits 3s, then polls
     * up to four times, one second apart, for "GLOBAL" to be the first group name before selecting
     * the saved node. Otherwise it falls back to the first proxy of the first group parsed from
     * serStore.nodes.
     */
    suspend fun switchNodes() {
        val nodes = MMKV.defaultMMKV().decodeString("SelectNodeName_MMKV_KEY", "")

        if (!TextUtils.isEmpty(nodes)) {
            // A null clashBinder ends the call here, so the fallback path below is not tried
            // either.
            val clash = clashBinder ?: return

            // The override is read, changed to Global mode and written back to the same slot, so
            // only the mode changes.
            val slot = Clash.OverrideSlot.Session

            val clashOverride = clash.chaXunFuGai(slot)
            clashOverride.setMode(TunnelState.Mode.Global)
            clash.xiuGaiFuGai(slot, clashOverride)

            delay(3000)

            // 等待 GLOBAL selector 就绪
            for (i in 0..3) {
                // The loop stops early when GLOBAL appears, but the selector is set even after
                // four misses. The worst-case wait is 3s plus four 1s delays, or 7s.
                val proxies = clash.chaXunDaiLiZuMing(false)
                if (proxies.isNotEmpty() && proxies[0] == "GLOBAL") {
                    break
                }
                delay(1000)
            }

            // 选择已保存的节点
            clash.xiuGaiXuanZeQi("GLOBAL", nodes!!)

            return
        }

        // With no saved node name, a null subUrl ends the call without touching Clash.
        val sub = subUrl

        if (sub == null) {
            return
        }

        val node = serStore?.nodes

        // Only an empty string returns here. A null node passes this check, but getNodesInfo(null)
        // returns an empty list, so the call returns at the next check.
        if (node != null && node.isEmpty()) {
            return
        }

        val nodesGroupBeans = this.getNodesInfo(node)
        if (nodesGroupBeans.isEmpty() || nodesGroupBeans[0].proxies.isEmpty()) {
            return
        }
        // The first proxy of the first group is used as the fallback selection.
        val node2Name = nodesGroupBeans[0].proxies[0]
        if (TextUtils.isEmpty(node2Name)) {
            return
        }

        val clash = clashBinder
        if (clash == null) {
            return
        }

        // Same override sequence as the saved-name path, but with a 1s initial wait, so the worst
        // case is 5s before selecting.
        val clashOverride = clash.chaXunFuGai(Clash.OverrideSlot.Session)
        clashOverride.setMode(TunnelState.Mode.Global)
        clash.xiuGaiFuGai(Clash.OverrideSlot.Session, clashOverride)

        delay(1000)

        // 多次检查GLOBAL是否可用
        for (i in 0..3) {
            val proxies = clash.chaXunDaiLiZuMing(false)
            if (proxies.isNotEmpty() && proxies[0] == "GLOBAL") {
                break
            }
            delay(1000) // 等待1秒再检查
        }

        clash.xiuGaiXuanZeQi("GLOBAL", node2Name)
    }



    // 获取已安装应用列表
    @SuppressLint("QueryPermissionsNeeded")
    suspend fun getInstalledApps(result: Result) {
        // Lists apps with a launcher activity, excluding this app and counting each package once
        // even when it has several launcher activities. The caller runs it on IO, and it replies
        // on Main.
        val pm = packageManager
        val intent = Intent(Intent.ACTION_MAIN, null).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        }

        // The results depend on which packages the app is allowed to see.
        val activities = pm.queryIntentActivities(intent, 0)

        val appsList = mutableListOf<Map<String, Any>>()
        val processedPackages = HashSet<String>()

        for (resolveInfo in activities) {
            val packageName = resolveInfo.activityInfo?.packageName

            if (packageName == null) {
                continue
            }

            if (packageName == this.packageName) {
                continue
            }

            // Checking before adding keeps the first activity found for each package and ignores
            // the rest.
            if (processedPackages.contains(packageName)) {
                continue
            }
            processedPackages.add(packageName)
            // 在IO线程进行耗时操作
            val appInfo = resolveInfo.activityInfo.applicationInfo

            // true for any package with FLAG_SYSTEM set in its ApplicationInfo.
            val isSystemApp = (appInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0


            // Falls back to the package name when the label can't be loaded, so appName is always
            // a String and the sort cast below holds.
            val appName = try {
                pm.getApplicationLabel(appInfo).toString()
            } catch (_: Exception) {
                packageName
            }

            // A failed icon render leaves the "icon" key out of the map instead of storing null.
            val iconBytes = try {
                drawableToPngBytes(resolveInfo.loadIcon(pm))
            } catch (_: Exception) {
                null
            }

            val appMap = mutableMapOf<String, Any>(
                "packageName" to packageName,
                "appName" to appName,
                "isSystem" to isSystemApp
            )

            if (iconBytes != null) {
                appMap["icon"] = iconBytes
            }

            appsList.add(appMap)
        }

        // Plain String ordering by char code, so upper-case names sort before lower-case ones.
        appsList.sortBy { it["appName"] as String }

        withContext(Dispatchers.Main) {
            result.success(
                mapOf(
                    "state" to "1",
                    "message" to appsList.toString(),
                    "apps" to appsList
                )
            )
        }
    }

    /**
     * Renders any drawable into a fixed 96x96 ARGB bitmap, so icons that aren't square are
     * stretched. PNG is lossless, so the quality value 100 has no effect.
     */
    private fun drawableToPngBytes(drawable: android.graphics.drawable.Drawable): ByteArray {
        val width = 96
        val height = 96
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        val bos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
        // The bitmap is recycled after compress has written all its bytes to bos.
        bitmap.recycle()
        return bos.toByteArray()
    }
    
    /**
     * 获取设备信息方法
     * 包括deviceId、oaid、userAgent和deviceModel
     */
    private fun getDeviceInfo(result: Result) {
        try {

            // The OAID is fetched only when OaidSupport reports support; otherwise "oaid" is an
            // empty string.
            val oaidSupport = OaidSupport.get(PpapApplication.application())
            var oaid = ""
            if (oaidSupport.isSupported()) {
                oaid = AppUtil.getOAID(PpapApplication.application())
            }

            // "userAgent" comes from the http.agent system property and can be null.
            val deviceInfo = mapOf(
                "deviceId" to Utils.INSTANCE.getUniqueID(PpapApplication.application()),
                "oaid" to oaid,
                "userAgent" to System.getProperty("http.agent"),
                "deviceModel" to Utils.INSTANCE.getEquipmentModel()
            )
            result.success(deviceInfo)
        } catch (e: Exception) {
            android.util.Log.e("DeviceInfo", "Failed to get device info: ${e.message}")
            result.error("DEVICE_INFO_ERROR", "Failed to get device info: ${e.message}", null)
        }
    }


    /**
     * 退出登录方法
     * 清空节点缓存和相关 MMKV 数据，后续处理在协程中进行
     */
    private fun logOut(result: Result) {
        try {
            // Cached nodes, the ETag and the saved node and mode keys are cleared before logOutProfiles
            // starts. logOutProfiles sends the reply.
            serStore?.nodes = ""
            serStore?.eTag = ""
            MMKV.defaultMMKV().removeValueForKey("SelectNodeName_MMKV_KEY")
            MMKV.defaultMMKV().removeValueForKey("SwichNodeMode_MMKV_KEY")
            MMKV.defaultMMKV().removeValueForKey("Sub_Node_ETag_MMKV_KEY")
            // logOut returns right after launching, so the reply comes from the coroutine.
            GlobalScope.launch {
                logOutProfiles(result)
            }


            return
        } catch (e: Exception) {
            result.error("STATUS_ERROR", "Failed to get VPN status: ${e.message}", null)
        }
    }

    /**
     * Declares RemoteException for Java callers. Each call registers a new KernelNodeLogObserver,
     * and onDestroy passes null to the same setter.
     */
    @Throws(RemoteException::class)
    suspend fun startLog() {
        // 注册内核日志监听
        // If clashBinder is null, no observer is registered.
        clashBinder?.sheZhiRiZhiJianTingQi(KernelNodeLogObserver())
    }


    
    /**
     * 获取应用访问控制模式
     * 返回当前保存的访问控制模式和应用列表
     */
    private fun getAccessControlMode(result: Result) {
        // Fails with STORE_ERROR until onCreate has created serStore.
        try {
            if (serStore == null) {
                result.error("STORE_ERROR", "ServiceStore 未初始化", null)
                return
            }
            
            val mode = serStore!!.accessControlMode
            val packages = serStore!!.accessControlPackages
            
            // mode.name is the enum constant name, for example "AcceptSelected". Packages are sent
            // as a list, a type the standard message codec can encode.
            val data = mapOf(
                "mode" to mode.name,
                "packages" to packages.toMutableList()
            )

            result.success(data)
            
        } catch (e: Exception) {
            android.util.Log.e("AppLog", "获取应用访问控制模式失败: ${e.message}")
            result.error("ACCESS_CONTROL_ERROR", "获取应用访问控制模式失败: ${e.message}", null)
        }
    }
    
    /**
     * 设置应用访问控制模式
     * @param mode 访问控制模式 ("AcceptAll", "AcceptSelected", "DenySelected")
     * @param packages 应用包名列表（用于 AcceptSelected 和 DenySelected 模式）
     */
    private fun setAccessControlMode(mode: String?, packages: List<String>?, result: Result) {
        // An unknown or null mode becomes AcceptAll, and null packages become an empty set.
        // Duplicate package names collapse in toSet. The mode is written before the packages, so a
        // failure on the second write leaves the new mode saved.
        try {
            if (serStore == null) {
                result.error("STORE_ERROR", "ServiceStore 未初始化", null)
                return
            }
            
            // 解析访问控制模式
            val accessMode = when (mode) {
                "AcceptAll" -> AccessControlMode.AcceptAll
                "AcceptSelected" -> AccessControlMode.AcceptSelected
                "DenySelected" -> AccessControlMode.DenySelected
                else -> AccessControlMode.AcceptAll  // 默认为 AcceptAll
            }
            
            // 保存访问控制模式
            serStore!!.accessControlMode = accessMode
            
            // 保存应用包名列表
            val packageSet = packages?.toSet() ?: emptySet()

            serStore!!.accessControlPackages = packageSet
            result.success(true)
            
        } catch (e: Exception) {
            android.util.Log.e("AppLog", "设置应用访问控制模式失败: ${e.message}")
            result.error("ACCESS_CONTROL_ERROR", "设置应用访问控制模式失败: ${e.message}", null)
        }
    }
    
    /**
     * 切换VPN模式（智能模式/全局模式）
     * @param mode "smart" = 智能模式，"global" = 全局模式
     */
    private fun switchVpnMode(mode: String?, result: Result) {
        // The flag is written before checkGlo because checkGlo reads it at once on this thread.
        // The reply is sent after the switch has only been launched.
        try {
                when (mode) {
                    "smart" -> {
                        // 智能模式
                        MMKV.defaultMMKV().encode("SwichNodeMode_MMKV_KEY", false)
                        checkGlo()

                        result.success(true)
                    }
                    "global" -> {
                        // 全局模式
                            MMKV.defaultMMKV().encode("SwichNodeMode_MMKV_KEY", true)
                        checkGlo()

                        result.success(true)
                    }
                    else -> {
                        android.util.Log.e("AppLog", "未知的VPN模式: $mode")
                        result.error("INVALID_MODE", "未知的VPN模式: $mode", null)
                    }
                }
            
        } catch (e: Exception) {
            android.util.Log.e("AppLog", "切换VPN模式失败: ${e.message}")
            result.error("SWITCH_MODE_ERROR", "切换VPN模式失败: ${e.message}", null)
        }
    }
    
    /**
     * 获取当前VPN模式
     */
    private fun getCurrentVpnMode(result: Result) {
        // A missing key reads as false, so after logOut removes SwichNodeMode_MMKV_KEY the mode
        // reports "smart".
        try {
         
                // 从MMKV读取：true=全局，false=智能
                val isGlobal = MMKV.defaultMMKV().decodeBool("SwichNodeMode_MMKV_KEY", false)
                val mode = if (isGlobal) "global" else "smart"
                result.success(mode)
            
        } catch (e: Exception) {
            android.util.Log.e("AppLog", "获取VPN模式失败: ${e.message}")
            result.error("GET_MODE_ERROR", "获取VPN模式失败: ${e.message}", null)
        }
    }
    
    /**
     * Only VPN_REQUEST_CODE is handled. RESULT_OK gives true, and any other result, including
     * cancel, gives false. With no pendingResult, nothing is sent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        
        if (requestCode == VPN_REQUEST_CODE) {
            pendingResult?.let { result ->
                if (resultCode == RESULT_OK) {
                    result.success(true)
                } else {
                    result.success(false)
                }
                pendingResult = null
            }
        }
    }

    /**
     * Each onCreate replaces the static serStore with a new ServiceStore and sets activityRef to
     * this instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d("onCreateonCreateonCreateonCreateonCreate")

        activityRef = this;

        //初始化ServiceStore
        serStore = ServiceStore(applicationContext);
    }


    /**
     * The receiver is unregistered before the log observer is cleared, inside one try. If
     * unregistering throws, the observer is not cleared.
     */
    override fun onDestroy() {
        try {
            unregisterReceiver(vpnStateReceiver)
            // 清除服务层的回调引用
            clashBinder?.sheZhiRiZhiJianTingQi(null)

        } catch (e: Exception) {
            android.util.Log.w("MainActivity", "Error unregistering receiver: ${e.message}")
        }
        // The identity check leaves a newer activity's reference in place when an older instance
        // is destroyed later.
        if (activityRef === this) {
            activityRef = null
        }
        super.onDestroy()
    }
}

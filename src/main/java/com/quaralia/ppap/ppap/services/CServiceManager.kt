/*
 * Runs a background service through a small state machine, starting it in a C mode or an X mode
 * and stopping it, and prepares the profile the C mode runs with. Each public start or stop
 * switches to the IO dispatcher and sets STARTING or STOPPING, then RUNNING, STOPPED or ERROR. It
 * does this through updateState, which stores currentState and calls the one listener; most
 * failures also reach onError. When a start helper returns an intent, startActivityForResult shows
 * it from MainActivity.activityRef and suspends until the result arrives. The profile methods go
 * through MainActivity.profileBinder and keep only profiles named "XMY". A single currentState
 * serves both modes, so either toggle acts on a RUNNING set by the other.
 */
package com.quaralia.ppap.ppap.services

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log

import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

import com.quaralia.ppap.ppap.MainActivity
import com.quaralia.ppap.ppap.PpapApplication
import com.quaralia.ppap.ppap.util.ActivityResultLifecycle
import com.quaralia.ppap.ppap.util.CUtilKt.startCService
import com.quaralia.ppap.ppap.util.CUtilKt.startXService
import com.quaralia.ppap.ppap.util.CUtilKt.stopCService
import com.quaralia.ppap.ppap.util.CUtilKt.stopXService
import com.util.ppp.ppap.core.model.FetchStatus
import com.util.ppp.ppap.service.model.Profile

import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 服务管理类
 * 封装所有C服务的启动、停止、状态管理和配置处理
 */
class CServiceManager(private val context: Context?) {
    // 当前服务状态
    var currentState: ServiceState = ServiceState.STOPPED
        /**
         * Written only by updateState and read by the toggles to choose between starting and
         * stopping.
         */
        private set

    // 服务状态
    enum class ServiceState {
        /**
         * Initial value; the toggles treat it like ERROR and start.
         */
        STOPPED,
        /**
         * Transitional; while set, both toggles log a warning and return false.
         */
        STARTING,
        /**
         * The toggles stop the service from this state.
         */
        RUNNING,
        /**
         * Transitional like STARTING; toggles refuse to act.
         */
        STOPPING,
        /**
         * Any failed or thrown start or stop ends here, and the toggles start again from it.
         */
        ERROR
    }

    // 状态监听器
    interface ServiceStateListener {
        /**
         * Called on each updateState. For starts and stops that happens on an IO dispatcher
         * thread, so a listener that touches views must switch threads itself.
         */
        fun onStateChanged(state: ServiceState)
        /**
         * Always called after the state has already become ERROR. A declined approval in
         * startXService sets ERROR without calling this.
         */
        fun onError(message: String)
    }

    // 状态监听器实例
    private var serviceStateListener: ServiceStateListener? = null

    // 判断是否有服务正在运行
    fun isServiceRunning(): Boolean = currentState == ServiceState.RUNNING

    // 判断服务是否处于启动或停止过程中（不响应操作）
    fun isServiceTransitioning(): Boolean =
        currentState == ServiceState.STARTING || currentState == ServiceState.STOPPING

    /**
     * 设置状态监听器
     */
    fun setServiceStateListener(listener: ServiceStateListener) {
        // Only one listener is held; a later call replaces the earlier one.
        serviceStateListener = listener
    }

    /**
     * 启动默认C服务
     */
    suspend fun startCService(): Boolean {
        // STARTING is announced before any work, and RUNNING only when startVService returns true.
        return withContext(Dispatchers.IO) {
            try {
                updateState(ServiceState.STARTING)
                // startVService turns its own exceptions into false, so both failure paths end in
                // ERROR with an onError message.
                val result = startVService()
                if (result) {
                    updateState(ServiceState.RUNNING)
                    true
                } else {
                    Log.e(TAG, "服务启动失败")
                    updateState(ServiceState.ERROR)
                    notifyError("服务启动失败")
                    false
                }
            } catch (e: Exception) {
                Log.e(TAG, "启动服务时发生异常", e)
                updateState(ServiceState.ERROR)
                notifyError("启动异常: ${e.message}")
                false
            }
        }
    }

    /**
     * 使用指定配置启动X服务
     * @param confJson 服务配置
     */
    suspend fun startXService(confJson: String): Boolean {
        // The result is true and RUNNING unless the approval is declined or something throws.
        return withContext(Dispatchers.IO) {
            try {
                updateState(ServiceState.STARTING)

                // 创建启动服务的Intent
                val intent = context?.let { startXService(it, confJson) }
                if (intent != null) {
                    // A non-null intent means the user must approve before the service can start.
                    // Only on RESULT_OK is startXService called a second time to actually start it.
                    val result = startActivityForResult(ActivityResultContracts.StartActivityForResult(), intent)
                    if (result.resultCode == Activity.RESULT_OK) { //允许权限
                        // 启动服务
                        context?.let {
                            startXService(it, confJson)
                        }
                    } else {
                        // Unlike the other failure paths, a declined approval changes the state
                        // but sends no onError message.
                        updateState(ServiceState.ERROR)
                        return@withContext false
                    }
                }

                updateState(ServiceState.RUNNING)
                true
            } catch (e: Exception) {
                Log.e(TAG, "启动服务时发生异常", e)
                updateState(ServiceState.ERROR)
                notifyError("启动异常: ${e.message}")
                false
            }
        }
    }

    /**
     * Makes sure some profile is current, then starts the C service with the same approval step as
     * startXService. With no profileBinder it returns true at once, before any start call.
     */
    private suspend fun startVService(): Boolean {
        return try {
            val pb = MainActivity.profileBinder
            if (pb == null){
                return true
            }

            val currentProfile = pb.chaXunDangQian()
            // Only when nothing is current: "XMY" is preferred. Otherwise every profile is made
            // current in turn, so the last one stays selected; for a list [A, B, C], C ends up
            // current.
            if (currentProfile == null) {
                val list = pb.chaXunQuanBu()
                val itemPro = list.find { it.name == "XMY" }
                if (itemPro != null) {
                    pb.sheZhiDangQian(itemPro)
                } else {
                    for(itemPro in pb.chaXunQuanBu()){
                        pb.sheZhiDangQian(itemPro)
                    }
                }
                // Waits PROFILE_DELAY after changing the current profile and before the start
                // call.
                delay(PROFILE_DELAY)
            }
            context?.let {
                val intent = startCService(it)
                if (intent != null) {
                    // Same two-step start as the X service. A non-null intent is shown for
                    // approval, and startCService is repeated only when the result is
                    // Activity.RESULT_OK.
                    val result = startActivityForResult(ActivityResultContracts.StartActivityForResult(), intent)
                    if (result.resultCode == Activity.RESULT_OK) { //允许权限
                        context?.let {
                            startCService(it)
                        }
                    } else {
                        // Returning false makes startCService set ERROR and report "服务启动失败".
                        return false
                    }
                }
            }
            true
        } catch (e: Exception) {
            Log.e(TAG, "服务启动失败", e)
            false
        }
    }

    /**
     * 停止C服务
     */
    suspend fun stopCService(): Boolean {
        // Mirrors startCService: STOPPING first, then STOPPED on success or ERROR with an onError
        // message.
        return withContext(Dispatchers.IO) {
            try {
                updateState(ServiceState.STOPPING)
                val result = stopService()
                if (result) {
                    updateState(ServiceState.STOPPED)
                    true
                } else {
                    Log.e(TAG, "C 服务停止失败")
                    updateState(ServiceState.ERROR)
                    notifyError("服务停止失败")
                    false
                }
            } catch (e: Exception) {
                Log.e(TAG, "停止服务时发生异常", e)
                updateState(ServiceState.ERROR)
                notifyError("停止异常: ${e.message}")
                false
            }
        }
    }

    /**
     * Gives true even when context is null, since the let is skipped; only an exception from
     * stopCService gives false.
     */
    private suspend fun stopService(): Boolean {
        return try {
            context?.let {
                stopCService(it)
            }
            true
        } catch (e: Exception) {
            Log.e(TAG, "服务停止失败", e)
            false
        }
    }

    /**
     * 停止X服务
     */
    suspend fun stopXService(): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                updateState(ServiceState.STOPPING)
                // With a null context nothing is stopped, yet the state still moves to STOPPED.
                context?.let {
                    stopXService(it)
                }
                updateState(ServiceState.STOPPED)
                true
            } catch (e: Exception) {
                Log.e(TAG, "停止服务时发生异常", e)
                updateState(ServiceState.ERROR)
                notifyError("停止异常: ${e.message}")
                false
            }
        }
    }

    /**
     * 根据当前状态切换服务（启动或停止）
     * 可安全处理非中间状态的切换
     */
    suspend fun toggleService(): Boolean {
        // ERROR counts as stopped, so a failed start or stop is retried by starting. STARTING and
        // STOPPING leave the state unchanged and return false.
        return when (currentState) {
            ServiceState.STOPPED, ServiceState.ERROR -> startCService()
            ServiceState.RUNNING -> stopCService()
            else -> {
                Log.w(TAG, "服务正在切换状态中，请稍后再试")
                false
            }
        }
    }

    /**
     * 根据当前状态切换服务（启动或停止）
     * 可安全处理非中间状态的切换
     */
    suspend fun toggleXService(connectionId: String): Boolean {
        return when (currentState) {
            // connectionId is passed on as the confJson of startXService.
            ServiceState.STOPPED, ServiceState.ERROR -> startXService(connectionId)
            ServiceState.RUNNING -> stopXService()
            else -> {
                Log.w(TAG, "服务正在切换状态中，请稍后再试")
                false
            }
        }
    }

    /**
     * 更新服务状态并通知监听器
     */
    private fun updateState(state: ServiceState) {
        // The field is set before the listener runs, so a listener reading currentState sees the
        // new value.
        currentState = state
        serviceStateListener?.onStateChanged(state)
    }

    /**
     * 通知错误信息
     */
    private fun notifyError(message: String) {
        serviceStateListener?.onError(message)
    }

    /**
     * 将 assets/rules 下的 .mrs 规则文件复制到指定目录，应用更新后替换旧文件
     */
    private fun extractMrsFilesToCurrentDir(path: String?) {
        // A null or blank path logs and returns without copying anything.
        if (path.isNullOrBlank()) {
            Log.e("PpapApplication", "Config path is null or empty.")
            return
        }
        val targetDir = File(path)
        if (!targetDir.exists()) {
            targetDir.mkdirs()
        }
        // Files older than the app's last install or update are replaced. If the app was updated
        // at time T, a copy written before T is deleted and copied again, while one written after
        // T is kept.
        val lastUpdateTime = PpapApplication.appContext.packageManager
            .getPackageInfo(PpapApplication.appContext.packageName, 0).lastUpdateTime
        try {
            // A null asset list ends quietly. A copy that throws reaches the outer catch, which
            // only logs, so the remaining files are skipped until the next call.
            val fileNames = PpapApplication.appContext.assets.list("rules") ?: return
            for (fileName in fileNames) {
                if (fileName.endsWith(".mrs")) {
                    val outFile = File(targetDir, fileName)
                    if (outFile.exists() && outFile.lastModified() < lastUpdateTime) {
                        outFile.delete()
                    }
                    if (!outFile.exists()) {
                        try {
                            FileOutputStream(outFile).use { output ->
                                PpapApplication.appContext.assets.open("rules/$fileName").use { input ->
                                    input.copyTo(output)
                                }
                            }
                        } catch (e: Exception) {
                            // A partial copy would look current to the next run.
                            outFile.delete()
                            // The rethrow stops the loop; the deleted file is missing next time
                            // and so is copied again.
                            throw e
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("PpapApplication", "Error extracting mrs files", e)
        }
    }

    /**
     * 设置配置文件
     * @param url 配置的订阅地址
     */
    suspend fun  setupProfile(url: String?): Boolean {
        // Deletes every profile not named "XMY", then reuses "XMY" or creates it, points it at url
        // and copies the rule files into its providers folder. Returns true with no binder, and
        // false on any exception, including a null url reaching url!!.
        try {
            val pb = MainActivity.profileBinder
            if (pb == null){
                return true
            }

            //先删除旧的
            val list = pb.chaXunQuanBu()
            // Every profile named "XMY" survives this loop; find below then picks the first of
            // them.
            for (itemPro in list){
                com.util.ppp.ppap.common.log.Log.d("setupProfile setSub2 itemPro.name==" + itemPro.name)
                if(itemPro.name != "XMY"){
                    com.util.ppp.ppap.common.log.Log.d("setupProfile delete ==>" + itemPro.name)
                    pb.shanChu(itemPro.uuid)
                }
            }

            var uuid:  UUID?
            val list2 = pb.chaXunQuanBu()
            val itemPro2 = list2.find { it.name == "XMY" }
            if (itemPro2 != null) {
                uuid = itemPro2.uuid
                com.util.ppp.ppap.common.log.Log.d(
                    "setupProfile name==>" + itemPro2.name + ", mProfile.source==>" + itemPro2.source + ", uuid==>" + uuid
                )
                pb.sheZhiDangQian(itemPro2)
                delay(PROFILE_DELAY)
                if (!TextUtils.isEmpty(itemPro2.source)) {
                    com.util.ppp.ppap.common.log.Log.d("setSub2 pro.source==>" + itemPro2.source + ", url==>" + url)
                }
                // Order on the reuse path: xiuGai with the new url, then tiJiao, then gengXin on
                // the same uuid.
                pb.xiuGai(itemPro2.uuid, itemPro2.name, url!!, 0x1b7740L)
                pb.tiJiao(itemPro2.uuid) { status: FetchStatus -> status.progress }
                pb.gengXin(uuid)
            } else {
                com.util.ppp.ppap.common.log.Log.d("setSub2 go create")
                // Creating path: the new uuid is read back after PROFILE_DELAY. If chaXunByUUID
                // finds nothing, no profile is set, but the rule files are still copied under that
                // uuid.
                uuid = pb.chuangJian(Profile.Type.Url, "XMY")
                delay(PROFILE_DELAY)
                val itemPro3 = pb.chaXunByUUID(uuid)
                if (itemPro3 != null) {
                    pb.sheZhiDangQian(itemPro3)
                    pb.xiuGai(itemPro3.uuid, itemPro3.name, url!!, 0x1b7740L)
                    pb.tiJiao(itemPro3.uuid) { status: FetchStatus -> status.progress }
                }
            }

            val cacheDir: String?
            var mproviderPath = PpapApplication.appContext.getFilesDir().getAbsolutePath() + "/" + "imported"  + "/"

            // For uuid u this gives <filesDir>/imported/u/providers.
            cacheDir =  mproviderPath + uuid  + "/providers"
            extractMrsFilesToCurrentDir(cacheDir)
            if (itemPro2 != null) {
                Log.d("xmy", "new updateStatus:update end")
            }
            return true
        } catch (e: Exception) {
            Log.e(TAG, "配置文件设置失败", e)
            return false
        }
    }

    /**
     * 更新配置文件
     * @param url 配置的订阅地址
     */
    suspend fun  updateProfile(url: String?): Boolean {
        // Like setupProfile, but it never creates "XMY" and never copies rule files. With no "XMY"
        // it returns true having changed nothing beyond the deletions.
        try {
            val pb = MainActivity.profileBinder
            if (pb == null){
                return true
            }

            //先删除旧的
            val list = pb.chaXunQuanBu()
            for (itemPro in list){
                com.util.ppp.ppap.common.log.Log.d("setupProfile setSub2 itemPro.name==" + itemPro.name)
                if(itemPro.name != "XMY"){
                    com.util.ppp.ppap.common.log.Log.d("setupProfile delete ==>" + itemPro.name)
                    pb.shanChu(itemPro.uuid)
                }
            }
            val list2 = pb.chaXunQuanBu()
            val itemPro2 = list2.find { it.name == "XMY" }
            if (itemPro2 != null) {
                com.util.ppp.ppap.common.log.Log.d(
                    "setupProfile name==>" + itemPro2.name + ", mProfile.source==>" + itemPro2.source
                )
                pb.sheZhiDangQian(itemPro2)
                delay(PROFILE_DELAY)
                if (!TextUtils.isEmpty(itemPro2.source)) {
                    com.util.ppp.ppap.common.log.Log.d("setSub2 pro.source==>" + itemPro2.source + ", url==>" + url)
                    // url is written only when the stored source is non-empty and different. With
                    // source "a" and url "b", xiuGai and tiJiao run; with an empty source only
                    // gengXin runs.
                    if (itemPro2.source != url) {
                        pb.xiuGai(itemPro2.uuid, itemPro2.name, url!!, 0x1b7740L)
                        pb.tiJiao(itemPro2.uuid) { status: FetchStatus -> status.progress }
                    }
                }
                pb.gengXin(itemPro2.uuid)
                Log.d("xmy", "new updateStatus:update end")
            }else{
                Log.e("CServiceManager", "profileBinder is null")
                return true
            }

            return true
        } catch (e: Exception) {
            Log.e(TAG, "配置文件设置失败", e)
            return false
        }
    }


    /**
     * Gives each registration a distinct registry key: "0", "1", and so on.
     */
    private val nextRequestKey = AtomicInteger(0)
    /**
     * Suspends until the launched activity returns its result, then hands that result back to the
     * caller. Throws at once when there is no activity to launch it from.
     */
    suspend fun <I, O> startActivityForResult(contracts: ActivityResultContract<I, O>, input: I): O {
        // Runs on Main. The registry callback resumes the suspended coroutine with the contract's
        // output, and that output becomes the return value.
        return withContext(Dispatchers.Main) {
            val requestKey = nextRequestKey.getAndIncrement().toString()
            val lifecycle = ActivityResultLifecycle()
            // The launcher is registered against the lifecycle supplied by
            // ActivityResultLifecycle, and start() is called before launch.
            lifecycle.use { activityLifecycle, start ->
                suspendCoroutine<O> { continuation ->
                    val launcher = MainActivity.activityRef?.activityResultRegistry?.register(
                        requestKey, activityLifecycle, contracts
                    ) {
                        continuation.resume(it)
                    } ?: throw IllegalStateException("no activity to launch the request")
                    start()
                    launcher.launch(input)
                }
            }
        }
    }

    // 对象的companion object（静态成员）
    companion object {
        private const val TAG = "CServiceManager"
        private const val START_DELAY = 2000L
        /**
         * Used after each change of the current profile and after creating one.
         */
        private const val PROFILE_DELAY = 500L
    }


}

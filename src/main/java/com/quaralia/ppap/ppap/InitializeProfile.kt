package com.quaralia.ppap.ppap

import android.util.Log

import io.flutter.plugin.common.MethodChannel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun initializeProfile(subUrl: String, activity: MainActivity, result: MethodChannel.Result) {
    var success = false
    try {
        success = MainActivity.serviceManager.setupProfile(subUrl)
        if (success) {
            activity.startLog() // 不需要创建新协程
        } else {
            Log.e("xmy","配置文件设置失败")
        }
    }catch (e: Exception){
        Log.e("xmy", "配置文件设置异常", e)
    }

    // Reached whether setup succeeded, failed or threw; Dart gets whether it succeeded.
    withContext(Dispatchers.Main) {
        // Channel replies are sent on the main thread.
        result.success(success) // 返回Future的返回值
    }
}

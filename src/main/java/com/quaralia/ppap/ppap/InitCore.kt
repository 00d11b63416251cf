/*
 * Runs serviceManager.setupProfile on subUrl and calls activity.startLog only on success; caught
 * exceptions are logged, not rethrown.
 */
package com.quaralia.ppap.ppap

import android.util.Log

suspend fun initCore(subUrl: String, activity: MainActivity) {
    try {
        val success = MainActivity.serviceManager.setupProfile(subUrl)
        if (success) {
            activity.startLog() // 不需要创建新协程
        } else {
            Log.e("xmy","配置文件设置失败")
        }
    }catch (e: Exception){
        Log.e("xmy", "配置文件设置异常", e)
    }

}

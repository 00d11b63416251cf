/*
 * Passes each profile uuid from chaXunQuanBu to shanChu on profileBinder, then replies true; a
 * null binder also replies true, skipping the loop.
 */
package com.quaralia.ppap.ppap

import android.util.Log

import com.util.ppp.ppap.service.remote.IProfileManager

import io.flutter.plugin.common.MethodChannel

suspend fun logOutProfiles(result: MethodChannel.Result) {
    val pobj: IProfileManager = MainActivity.profileBinder ?: run {
        Log.d("xmy","profileBinder is null")
        result.success(true)
        return
    }

    val profiles = pobj.chaXunQuanBu()
    for (profile in profiles) {
        pobj.shanChu(profile.uuid)
    }
    result.success(true)
}

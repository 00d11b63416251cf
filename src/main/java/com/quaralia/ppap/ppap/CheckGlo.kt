/*
 * Waits two seconds, then branches on isGlobal: in global mode it calls switchNodes if the service
 * is running; otherwise it sets the Session override's mode to Rule and applies the stored node
 * name to one group. It returns early if the service is stopped, clashBinder is null or the group
 * list is empty.
 */
package com.quaralia.ppap.ppap

import android.text.TextUtils
import com.tencent.mmkv.MMKV
import com.util.ppp.ppap.core.Clash
import com.util.ppp.ppap.core.model.TunnelState

suspend fun runCheckGlo(isGlobal: Boolean, activity: MainActivity) {
    kotlinx.coroutines.delay(2000L)
    if (isGlobal) {
        if (MainActivity.serviceManager.isServiceRunning()) {
            activity.switchNodes()
        }
        return
    }
    if (!MainActivity.serviceManager.isServiceRunning()) {
        return
    }
    kotlinx.coroutines.delay(1000L)
    val iClashManager = MainActivity.clashBinder
        ?: return
    val queryProxyGroupNames = iClashManager.chaXunDaiLiZuMing(false)
    if (queryProxyGroupNames.isEmpty()) {
        return
    }
    // A blank stored name is replaced by "自动选择" and saved back, so later runs read that value.
    var decodeString = MMKV.defaultMMKV().decodeString("SelectNodeName_MMKV_KEY", "")
    if (TextUtils.isEmpty(decodeString)) {
        MMKV.defaultMMKV().encode("SelectNodeName_MMKV_KEY", "自动选择")
        decodeString = "自动选择"
    }
    if (TextUtils.isEmpty(decodeString)) {
        return
    }
    val fuGai = iClashManager.chaXunFuGai(Clash.OverrideSlot.Session)
    fuGai.mode = TunnelState.Mode.Rule
    iClashManager.xiuGaiFuGai(Clash.OverrideSlot.Session, fuGai)
    kotlinx.coroutines.delay(500L)
    var str = queryProxyGroupNames[0]
    // Skips a leading "GLOBAL" entry: ["GLOBAL","Proxy"] picks "Proxy", while ["GLOBAL"] alone
    // keeps "GLOBAL".
    if (queryProxyGroupNames.size >= 2 && "GLOBAL" == str) {
        str = queryProxyGroupNames[1]
    }
    iClashManager.xiuGaiXuanZeQi(str, decodeString!!)
}

/*
 * Implements IClashManager by handing each method to the Clash facade, keeping no engine state of
 * its own. Queries and patches run on the caller's thread. The two suspend methods move the engine
 * call onto Dispatchers.IO and suspend the caller until it returns. Override methods pass the slot
 * straight through, so their locking and merging happen in Clash. The log observer is adapted into
 * a plain function for Clash.subscribeLogcat.
 */
package com.util.ppp.ppap.service

import android.content.Context
import com.util.ppp.ppap.core.Clash
import com.util.ppp.ppap.core.model.ConfigurationOverride
import com.util.ppp.ppap.core.model.Provider
import com.util.ppp.ppap.core.model.ProviderList
import com.util.ppp.ppap.core.model.ProxyGroup
import com.util.ppp.ppap.core.model.ProxySort
import com.util.ppp.ppap.core.model.TunnelState
import com.util.ppp.ppap.core.model.UiConfiguration
import com.util.ppp.ppap.service.remote.IClashManager
import com.util.ppp.ppap.service.remote.ILogObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * IClashManager 的实现：把每个调用交给内核门面 Clash
 */
class ClashManager(private val context: Context) : IClashManager {
    // The value of the loaded configuration's top-level key of that name ("" when absent).
    override fun huoQuMiYao(name: String): String = Clash.queryConfigValue(name)

    /**
     * Performs the same top-level configuration lookup as huoQuMiYao.
     */
    override fun huoQuMiShi(name: String): String = Clash.queryConfigValue(name)

    override fun chaXunSuiDaoZhuangTai(): TunnelState = Clash.queryTunnelState()

    override fun chaXunLiuLiangZongJi(): Long = Clash.queryTrafficTotal()

    /**
     * The flag reaches Clash as excludeNotSelectable.
     */
    override fun chaXunDaiLiZuMing(shiFouTuiJian: Boolean): List<String> = Clash.queryGroupNames(shiFouTuiJian)

    /**
     * An unknown group name returns an "unknown" group rather than failing.
     */
    override fun chaXunDaiLiZu(name: String, proxySort: ProxySort): ProxyGroup = Clash.queryGroup(name, proxySort)

    override fun chaXunPeiZhi(): UiConfiguration = Clash.queryConfiguration()

    override fun chaXunGongYingShang(): ProviderList = Clash.queryProviders()

    override fun xiuGaiXuanZeQi(group: String, name: String): Boolean = Clash.patchSelector(group, name)

    /**
     * Suspends until the engine's health check for that group returns.
     */
    override suspend fun jianKangJianCha(mingCheng: String) = withContext(Dispatchers.IO) {
        Clash.healthCheck(mingCheng)
    }

    override suspend fun gengXinGongYingShang(leiXing: Provider.Type, mingCheng: String) = withContext(Dispatchers.IO) {
        Clash.updateProvider(leiXing, mingCheng)
    }

    /**
     * An empty slot returns a fresh override with a null mode.
     */
    override fun chaXunFuGai(slot: Clash.OverrideSlot): ConfigurationOverride = Clash.queryOverride(slot)

    /**
     * Replacing a slot immediately re-applies the merged mode to the engine.
     */
    override fun xiuGaiFuGai(slot: Clash.OverrideSlot, configuration: ConfigurationOverride) =
        Clash.patchOverride(slot, configuration)

    override fun qingChuFuGai(slot: Clash.OverrideSlot) = Clash.clearOverride(slot)

    override fun sheZhiRiZhiJianTingQi(guanChaQi: ILogObserver?) {
        // Passes a bound reference to newItem, so each engine line becomes one call on the
        // observer; null unsubscribes.
        Clash.subscribeLogcat(guanChaQi?.let { it::newItem })
    }
}

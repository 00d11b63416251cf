/*
 * Contract for querying and controlling the engine, implemented by ClashManager. Apart from the
 * two suspend methods, which wait for engine work, each method answers directly. Override methods
 * name the slot they act on, and a null log observer unsubscribes.
 */
package com.util.ppp.ppap.service.remote

import com.util.ppp.ppap.core.Clash
import com.util.ppp.ppap.core.model.ConfigurationOverride
import com.util.ppp.ppap.core.model.Provider
import com.util.ppp.ppap.core.model.ProviderList
import com.util.ppp.ppap.core.model.ProxyGroup
import com.util.ppp.ppap.core.model.ProxySort
import com.util.ppp.ppap.core.model.TunnelState
import com.util.ppp.ppap.core.model.UiConfiguration

/**
 * 内核管理接口（跨 Binder 由 IClashManagerDelegate 承载）
 */
interface IClashManager {
    fun huoQuMiYao(name: String): String
    fun huoQuMiShi(name: String): String
    fun chaXunSuiDaoZhuangTai(): TunnelState
    fun chaXunLiuLiangZongJi(): Long
    /**
     * The flag excludes groups that are not selectable.
     */
    fun chaXunDaiLiZuMing(shiFouTuiJian: Boolean): List<String>
    fun chaXunDaiLiZu(name: String, proxySort: ProxySort): ProxyGroup
    fun chaXunPeiZhi(): UiConfiguration
    fun chaXunGongYingShang(): ProviderList
    fun xiuGaiXuanZeQi(group: String, name: String): Boolean
    suspend fun jianKangJianCha(mingCheng: String)
    suspend fun gengXinGongYingShang(leiXing: Provider.Type, mingCheng: String)
    /**
     * ClashManager returns an empty override, not null, for an unset slot.
     */
    fun chaXunFuGai(slot: Clash.OverrideSlot): ConfigurationOverride
    fun xiuGaiFuGai(slot: Clash.OverrideSlot, configuration: ConfigurationOverride)
    fun qingChuFuGai(slot: Clash.OverrideSlot)
    fun sheZhiRiZhiJianTingQi(guanChaQi: ILogObserver?)
}

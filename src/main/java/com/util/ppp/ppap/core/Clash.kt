/*
 * Sits between the service layer and the Engine bridge. It forwards calls and turns the engine's
 * raw strings and tuples into the parcelable model types. It also keeps the two mode overrides,
 * which are written under this object's lock and pushed to Engine.modeOverride as one merged
 * value. Engine state is read directly on each query. Engine log and fetch-progress callbacks are
 * wrapped into LogMessage and FetchStatus values.
 */
package com.util.ppp.ppap.core

import com.util.ppp.ppap.core.bridge.Engine
import com.util.ppp.ppap.core.model.ConfigurationOverride
import com.util.ppp.ppap.core.model.FetchStatus
import com.util.ppp.ppap.core.model.LogMessage
import com.util.ppp.ppap.core.model.Provider
import com.util.ppp.ppap.core.model.ProviderList
import com.util.ppp.ppap.core.model.ProxyGroup
import com.util.ppp.ppap.core.model.ProxySort
import com.util.ppp.ppap.core.model.TunnelState
import com.util.ppp.ppap.core.model.UiConfiguration
import java.io.File

/**
 * 内核门面：管理层只通过这里调用代理内核
 */
object Clash {
    enum class OverrideSlot {
        Persist, Session
    }

    private val overrides = HashMap<OverrideSlot, ConfigurationOverride>()

    fun fetchAndValid(path: File, url: String, reportStatus: (FetchStatus) -> Unit) {
        // The engine names each step; valueOf throws IllegalArgumentException for a name other
        // than FetchConfiguration or Verifying. The url becomes the only arg.
        Engine.fetchAndValid(path, url) { step, done, max ->
            reportStatus(FetchStatus(FetchStatus.Action.valueOf(step), listOf(url), done, max))
        }
    }

    fun load(path: File) = Engine.load(path)

    fun startTun(fd: Int) = Engine.startTun(fd)

    fun stopTun() = Engine.stopTun()

    fun queryGroupNames(excludeNotSelectable: Boolean): List<String> = Engine.groupNames(excludeNotSelectable)

    fun queryGroup(name: String, sort: ProxySort): ProxyGroup {
        // A group the engine does not know yields type "unknown", no proxies and an empty now,
        // rather than an error.
        val (type, proxies, now) = Engine.queryGroup(name) ?: return ProxyGroup("unknown", emptyList(), "")
        val sorted = when (sort) {
            ProxySort.Default -> proxies
            // Uses natural String order, so uppercase sorts first: "B" comes before "a".
            ProxySort.Title -> proxies.sorted()
            // Asks the engine for each proxy's delay; sortedBy is stable, so proxies with equal
            // delays keep the engine's order.
            ProxySort.Delay -> proxies.sortedBy { Engine.delayOf(it) }
        }
        return ProxyGroup(type, sorted, now)
    }

    fun patchSelector(group: String, name: String): Boolean = Engine.patchSelector(group, name)

    @Synchronized
    fun queryOverride(slot: OverrideSlot): ConfigurationOverride = overrides[slot] ?: ConfigurationOverride()

    // Session is laid over Persist, which is laid over the configuration.
    @Synchronized
    fun patchOverride(slot: OverrideSlot, configuration: ConfigurationOverride) {
        overrides[slot] = configuration
        applyOverrides()
    }

    @Synchronized
    fun clearOverride(slot: OverrideSlot) {
        overrides.remove(slot)
        applyOverrides()
    }

    private fun applyOverrides() {
        // Only mode is merged. Example: a Session mode of null over a Persist mode of Global sends
        // "global"; with both slots cleared it sends null.
        val mode = overrides[OverrideSlot.Session]?.mode ?: overrides[OverrideSlot.Persist]?.mode
        Engine.modeOverride = mode?.name?.lowercase()
    }

    fun queryTrafficTotal(): Long = Engine.trafficTotal

    fun queryTunnelState(): TunnelState = TunnelState(modeOf(Engine.mode))

    /**
     * An empty "mode" value becomes "rule" before it is matched.
     */
    fun queryConfiguration(): UiConfiguration = UiConfiguration(modeOf(Engine.configValue("mode").ifEmpty { "rule" }))

    /**
     * Matching ignores case, and any unmatched string maps to Rule: "GLOBAL" gives Global, while
     * "script" gives Rule.
     */
    private fun modeOf(mode: String) = TunnelState.Mode.values().find { it.name.equals(mode, true) } ?: TunnelState.Mode.Rule

    fun queryProviders(): ProviderList = ProviderList(Engine.providers().map {
        // Any type string other than "proxy" is reported as Rule.
        Provider(it.name, if (it.type == "proxy") Provider.Type.Proxy else Provider.Type.Rule, it.url, it.updatedAt)
    })

    fun healthCheck(group: String) = Engine.healthCheck(group)

    /**
     * The engine receives the type as "proxy" or "rule".
     */
    fun updateProvider(type: Provider.Type, name: String) = Engine.updateProvider(type.name.lowercase(), name)

    fun queryConfigValue(key: String): String = Engine.configValue(key)

    /**
     * 订阅内核日志；传 null 停止投递
     */
    fun subscribeLogcat(listener: ((LogMessage) -> Unit)?) {
        // Null clears the engine listener. Otherwise each engine line is timestamped when it
        // arrives here.
        Engine.logListener = listener?.let {
            { level, message ->
                val lv = LogMessage.Level.values().find { l -> l.name.equals(level, true) } ?: LogMessage.Level.Unknown
                it(LogMessage(lv, message, System.currentTimeMillis()))
            }
        }
    }
}

// Stand-in for the native proxy engine that core.Clash drives (not available on this host).
// It does the engine's work on its input in plain Kotlin: fetches and checks a subscription,
// loads config.yaml (SnakeYAML), keeps group selections, routes the connections the host dials
// by mode and rules, and writes the engine's log lines. It moves no traffic of its own.
package com.util.ppp.ppap.core.bridge

import org.yaml.snakeyaml.Yaml
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL

object Engine {
    class Provider(val name: String, val type: String, val url: String, var updatedAt: Long = 0)

    /** A parsed config.yaml; the constructor refuses what is not one. */
    class Config(text: String) {
        val raw: Map<*, *> = Yaml().load<Any?>(text) as? Map<*, *>
            ?: throw IllegalArgumentException("configuration is not a YAML mapping")
        val proxies: List<Map<*, *>> = entries("proxies")
        val groups: List<Map<*, *>> = entries("proxy-groups")
        val rules: List<String> = (raw["rules"] as? List<*>)?.map { it.toString() } ?: emptyList()
        val mode: String = raw["mode"]?.toString()?.lowercase() ?: "rule"
        val providers: List<Provider> = listOf("proxy" to "proxy-providers", "rule" to "rule-providers")
            .flatMap { (type, key) ->
                (raw[key] as? Map<*, *>).orEmpty().map { (name, v) ->
                    Provider(name.toString(), type, (v as? Map<*, *>)?.get("url")?.toString() ?: "")
                }
            }

        private fun entries(key: String): List<Map<*, *>> =
            (raw[key] as? List<*>).orEmpty().map { e ->
                (e as? Map<*, *>)?.takeIf { it["name"] != null }
                    ?: throw IllegalArgumentException("$key: entry without a name: $e")
            }

        fun groupProxies(group: Map<*, *>): List<String> =
            (group["proxies"] as? List<*>).orEmpty().map { it.toString() }
    }

    private var config: Config? = null
    private var dir: File? = null
    private val selections = HashMap<String, String>()
    private val delays = HashMap<String, Int>()
    private var nextPort = 40000

    /** The mode laid over the configuration's own; null keeps the configuration's. */
    @Volatile
    var modeOverride: String? = null

    @Volatile
    var logListener: ((level: String, message: String) -> Unit)? = null

    var tunFd: Int = -1
        private set

    var trafficTotal: Long = 0
        private set

    val mode: String get() = modeOverride ?: config?.mode ?: "rule"

    /** Downloads url into dir/config.yaml and checks that it is a configuration. */
    fun fetchAndValid(dir: File, url: String, progress: (step: String, done: Int, max: Int) -> Unit) {
        progress("FetchConfiguration", 0, 2)
        val text = download(url)
        progress("Verifying", 1, 2)
        Config(text)
        dir.mkdirs()
        File(dir, "config.yaml").writeText(text)
        progress("Verifying", 2, 2)
    }

    private fun download(url: String): String {
        val connection = URL(url).openConnection()
        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        if (connection is HttpURLConnection && connection.responseCode !in 200..299) {
            throw IOException("fetch $url: HTTP ${connection.responseCode}")
        }
        return connection.getInputStream().use { it.readBytes().decodeToString() }
    }

    @Synchronized
    fun load(dir: File) {
        config = Config(File(dir, "config.yaml").readText())
        this.dir = dir
        selections.clear()
        log("info", "Parse config: ${config!!.proxies.size} proxies, ${config!!.groups.size} groups")
    }

    private fun proxyNames(cfg: Config) = cfg.proxies.map { it["name"].toString() }

    private fun group(cfg: Config, name: String): Pair<String, List<String>>? =
        if (name == "GLOBAL") "select" to proxyNames(cfg)
        else cfg.groups.find { it["name"].toString() == name }?.let { it["type"].toString() to cfg.groupProxies(it) }

    @Synchronized
    fun groupNames(excludeNotSelectable: Boolean): List<String> {
        val cfg = config ?: return emptyList()
        val names = cfg.groups.filter { !excludeNotSelectable || it["type"] == "select" }.map { it["name"].toString() }
        return if (mode == "global") listOf("GLOBAL") + names else names
    }

    /** type, members in the configuration's order, and the current selection; null if unknown. */
    @Synchronized
    fun queryGroup(name: String): Triple<String, List<String>, String>? {
        val cfg = config ?: return null
        val (type, members) = group(cfg, name) ?: return null
        return Triple(type, members, selections[name] ?: members.firstOrNull() ?: "")
    }

    fun delayOf(proxy: String): Int = delays[proxy] ?: Int.MAX_VALUE

    @Synchronized
    fun patchSelector(group: String, proxy: String): Boolean {
        val cfg = config ?: return false
        val (type, members) = group(cfg, group) ?: return false
        if (type != "select" || proxy !in members) return false
        selections[group] = proxy
        return true
    }

    /** Measures the TCP connect time of each proxy in the group; unreachable ones get none. */
    fun healthCheck(group: String) {
        val members = queryGroup(group)?.second ?: throw IllegalArgumentException("no group $group")
        val cfg = config ?: return
        for (proxy in cfg.proxies.filter { it["name"].toString() in members }) {
            val name = proxy["name"].toString()
            val start = System.nanoTime()
            try {
                // In this stub the delay is only a direct TCP connect to the proxy's server, with
                // no traffic through the proxy, unlike Clash, whose health check sends an HTTP
                // request to a test URL through each proxy.
                Socket().use { it.connect(InetSocketAddress(proxy["server"].toString(), proxy["port"].toString().toInt()), 3000) }
                delays[name] = ((System.nanoTime() - start) / 1_000_000).toInt()
            } catch (e: Exception) {
                delays.remove(name)
                log("warning", "health check $name: ${e.message}")
            }
        }
    }

    fun providers(): List<Provider> = config?.providers ?: emptyList()

    /** Fetches a provider's url again into <profile>/providers/<type>/<name>. */
    fun updateProvider(type: String, name: String) {
        val provider = providers().find { it.type == type && it.name == name }
            ?: throw IllegalArgumentException("no $type provider $name")
        if (provider.url.isNotEmpty()) {
            File(dir, "providers/$type/$name").apply { parentFile!!.mkdirs() }.writeText(download(provider.url))
        }
        provider.updatedAt = System.currentTimeMillis()
    }

    fun configValue(key: String): String = config?.raw?.get(key)?.toString() ?: ""

    fun startTun(fd: Int) {
        tunFd = fd
        log("info", "TUN started")
    }

    fun stopTun() {
        tunFd = -1
        log("info", "TUN stopped")
    }

    /** Routes one connection to host:port that carried bytes, and logs it as the engine does. */
    @Synchronized
    fun dial(host: String, port: Int, bytes: Long = 0): String {
        val cfg = config ?: throw IllegalStateException("no configuration loaded")
        val (rule, target) = when (mode) {
            "global" -> "GLOBAL" to "GLOBAL"
            "direct" -> "Direct" to "DIRECT"
            else -> match(cfg, host)
        }
        val leaf = resolve(cfg, target, 0)
        val using = if (leaf == target) target else "$target[$leaf]"
        trafficTotal += bytes
        log("info", "[TCP] 172.19.0.1:${nextPort++} --> $host:$port match $rule using $using")
        return leaf
    }

    private fun match(cfg: Config, host: String): Pair<String, String> {
        for (line in cfg.rules) {
            val p = line.split(",").map { it.trim() }
            // In this stub only DOMAIN, DOMAIN-SUFFIX, DOMAIN-KEYWORD and MATCH rules can match.
            // Any other rule type never matches here, unlike Clash, which also matches rules such
            // as IP-CIDR and GEOIP. A host that reaches no MATCH line falls through to DIRECT.
            val hit = when (p[0].uppercase()) {
                "DOMAIN" -> host == p[1]
                "DOMAIN-SUFFIX" -> host == p[1] || host.endsWith("." + p[1])
                "DOMAIN-KEYWORD" -> host.contains(p[1])
                "MATCH" -> return "Match" to p[1]
                else -> false
            }
            if (hit && p.size > 2) return "${p[0]}(${p[1]})" to p[2]
        }
        return "None" to "DIRECT"
    }

    // A group stands for its selection, followed down to a proxy.
    private fun resolve(cfg: Config, name: String, depth: Int): String {
        val (_, members) = group(cfg, name) ?: return name
        if (depth > 8 || members.isEmpty()) return name
        return resolve(cfg, selections[name] ?: members.first(), depth + 1)
    }

    private fun log(level: String, message: String) {
        logListener?.invoke(level, message)
    }
}

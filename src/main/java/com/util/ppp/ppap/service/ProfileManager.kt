/*
 * Stores profiles as UUID-named directories under filesDir. Each directory holds a JSON meta file
 * beside the fetched config. Pending edits become imported only after the engine fetches and
 * validates them. Every public call runs under one companion-level Mutex on Dispatchers.IO, so
 * calls from all instances are serialized. A commit or update stamps updatedAt, refreshes the node
 * caches in ServiceStore and reloads the engine when that profile is active. The active UUID lives
 * in ServiceStore, and only an imported profile counts as current.
 */
package com.util.ppp.ppap.service

import android.content.Context
import com.google.gson.Gson
import com.util.ppp.ppap.core.Clash
import com.util.ppp.ppap.service.model.Profile
import com.util.ppp.ppap.service.remote.IFetchObserver
import com.util.ppp.ppap.service.remote.IProfileManager
import com.util.ppp.ppap.service.store.ServiceStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.yaml.snakeyaml.Yaml
import java.io.File
import java.util.UUID

/**
 * 配置文件管理：filesDir/pending/<uuid> 存放未提交的修改，filesDir/imported/<uuid> 存放已拉取并校验的配置
 * （config.yaml），每个目录里的 profile.json 记录名称、来源等信息
 */
class ProfileManager(private val context: Context) : IProfileManager {
    /**
     * Serialized to profile.json by Gson. interval takes xiuGai's disableUpdate, and updatedAt
     * stays 0 until a commit or update.
     */
    private class Meta(val name: String, val type: Profile.Type, val source: String, val interval: Long, val updatedAt: Long)

    private val store = ServiceStore(context)
    private val gson = Gson()
    private val pendingDir = File(context.filesDir, "pending")
    private val importedDir = File(context.filesDir, "imported")

    /**
     * For example, filesDir/imported/<uuid>/profile.json.
     */
    private fun metaFile(base: File, uuid: UUID) = File(base, "$uuid/profile.json")

    /**
     * Returns null when the file is absent; malformed JSON throws from Gson.
     */
    private fun readMeta(base: File, uuid: UUID): Meta? =
        metaFile(base, uuid).takeIf { it.exists() }?.let { gson.fromJson(it.readText(), Meta::class.java) }

    /**
     * Creates the uuid directory first, so a new pending profile needs no other setup.
     */
    private fun writeMeta(base: File, uuid: UUID, meta: Meta) =
        metaFile(base, uuid).apply { parentFile!!.mkdirs() }.writeText(gson.toJson(meta))

    /**
     * Prefers the pending meta, the reverse of profile(), and throws when neither directory has
     * one.
     */
    private fun requireMeta(uuid: UUID) = readMeta(pendingDir, uuid) ?: readMeta(importedDir, uuid)
        ?: throw IllegalArgumentException("profile $uuid not found")

    // Every call holds one lock, so concurrent refreshes do not interleave on the same files.
    private suspend fun <T> locked(block: () -> T): T = lock.withLock { withContext(Dispatchers.IO) { block() } }

    override suspend fun chuangJian(type: Profile.Type, name: String, source: String): UUID = locked {
        // A new profile has meta only: no config, interval 0 and updatedAt 0. It therefore reads
        // as pending and not imported.
        UUID.randomUUID().also { writeMeta(pendingDir, it, Meta(name, type, source, 0, 0)) }
    }

    override suspend fun keLong(profileUUID: UUID): UUID = locked {
        // Cloning prefers the committed record over pending edits.
        val meta = readMeta(importedDir, profileUUID) ?: requireMeta(profileUUID)
        val uuid = UUID.randomUUID()
        // Copies the imported directory, config included, when it exists. A profile that was never
        // committed yields a clone with meta only.
        File(importedDir, "$profileUUID").takeIf { it.exists() }?.copyRecursively(File(pendingDir, "$uuid"))
        // Overwrites the copied profile.json; updatedAt resets to 0 even though a config may have
        // been copied.
        writeMeta(pendingDir, uuid, Meta(meta.name, meta.type, meta.source, meta.interval, 0))
        uuid
    }

    override suspend fun xiuGai(uuid: UUID, name: String, source: String, disableUpdate: Long) = locked {
        val meta = requireMeta(uuid)
        // Edits always go to pending, even for an imported profile, and keep its type and
        // updatedAt.
        writeMeta(pendingDir, uuid, Meta(name, meta.type, source, disableUpdate, meta.updatedAt))
    }

    /** Fetches the pending source, and only once it checks out replaces the imported profile. */
    override suspend fun tiJiao(uuid: UUID, observer: IFetchObserver?) = locked {
        // Only a profile with pending meta can be committed.
        val meta = readMeta(pendingDir, uuid) ?: throw IllegalArgumentException("profile $uuid has nothing to commit")
        val pending = File(pendingDir, "$uuid")
        // Fetches into the pending directory; if this throws, the steps below are skipped and
        // pending stays for another try.
        Clash.fetchAndValid(pending, meta.source) { observer?.updateStatus(it) }
        val imported = File(importedDir, "$uuid")
        // Overwrite replaces same-named files but leaves files that exist only in the old imported
        // directory.
        pending.copyRecursively(imported, overwrite = true)
        // Removing pending clears the pending flag that profile() derives from the meta file's
        // presence.
        pending.deleteRecursively()
        // The commit time becomes updatedAt, replacing the pending profile.json copied above.
        writeMeta(importedDir, uuid, Meta(meta.name, meta.type, meta.source, meta.interval, System.currentTimeMillis()))
        fetched(uuid, imported)
    }

    override suspend fun gengXin(uuid: UUID) = locked {
        // Refreshing needs an imported profile. It fetches straight into that profile's directory
        // and discards progress.
        val meta = readMeta(importedDir, uuid) ?: throw IllegalArgumentException("profile $uuid is not imported")
        val imported = File(importedDir, "$uuid")
        Clash.fetchAndValid(imported, meta.source) {}
        writeMeta(importedDir, uuid, Meta(meta.name, meta.type, meta.source, meta.interval, System.currentTimeMillis()))
        fetched(uuid, imported)
    }

    override suspend fun shiFang(uuid: UUID) = locked {
        // Discards edits only; the imported copy and the active selection stay.
        File(pendingDir, "$uuid").deleteRecursively()
        Unit
    }

    override suspend fun shanChu(uuid: UUID) = locked {
        File(pendingDir, "$uuid").deleteRecursively()
        File(importedDir, "$uuid").deleteRecursively()
        // Deleting the active profile clears the selection, so chaXunDangQian then returns null.
        if (store.activeProfile == uuid) store.activeProfile = null
    }

    override suspend fun chaXunByUUID(uuid: UUID): Profile? = locked { profile(uuid) }

    override suspend fun chaXunQuanBu(): List<Profile> = locked {
        // UUIDs present in both directories are listed once, and entry names that are not UUIDs
        // are skipped.
        listOf(importedDir, pendingDir).flatMap { it.list()?.toList().orEmpty() }.distinct()
            .mapNotNull { runCatching { UUID.fromString(it) }.getOrNull()?.let(::profile) }
            .sortedBy { it.name }
    }

    override suspend fun chaXunDangQian(): Profile? = locked {
        // An active profile that has only pending meta reads as no current profile.
        store.activeProfile?.let(::profile)?.takeIf { it.imported }
    }

    override suspend fun sheZhiDangQian(profile: Profile) = locked {
        store.activeProfile = profile.uuid
        // The selection is stored even without a config.yaml; the engine is loaded only when that
        // file exists.
        File(importedDir, "${profile.uuid}").takeIf { File(it, "config.yaml").exists() }?.let(Clash::load)
        Unit
    }

    // The imported record wins; a profile never committed shows its pending one.
    private fun profile(uuid: UUID): Profile? {
        val imported = readMeta(importedDir, uuid)
        // This reflects whether the pending meta file exists, not whether its contents differ from
        // the imported ones.
        val pending = metaFile(pendingDir, uuid).exists()
        val meta = imported ?: readMeta(pendingDir, uuid) ?: return null
        return Profile(uuid, meta.name, meta.type, meta.source, store.activeProfile == uuid, meta.interval,
            meta.updatedAt, imported != null, pending)
    }

    /** Writes the node cache from the fetched config, and reloads the engine if it is active. */
    private fun fetched(uuid: UUID, dir: File) {
        // Throws unless the YAML top level is a mapping; for example, an empty file parses to null
        // and fails the cast.
        val config = Yaml().load<Any?>(File(dir, "config.yaml").readText()) as Map<*, *>
        // A missing key or a non-list value gives an empty list, and items that are not maps are
        // dropped.
        fun entries(key: String) = (config[key] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
        // Each group is encoded on its own, so store.nodes becomes a JSON array of JSON-encoded
        // strings.
        val groups = entries("proxy-groups").map {
            gson.toJson(mapOf("name" to it["name"], "type" to it["type"], "proxies" to it["proxies"]))
        }
        val proxies = entries("proxies").map {
            gson.toJson(mapOf("name" to it["name"], "server" to it["server"], "port" to it["port"]))
        }
        store.nodes = gson.toJson(groups)
        // Puts the first group, or "{}" when there is none, ahead of every proxy; 2 groups and 3
        // proxies give 4 entries.
        store.ping_nodes = gson.toJson(listOf(groups.firstOrNull() ?: "{}") + proxies)
        // Only the active profile reloads the engine.
        if (store.activeProfile == uuid) Clash.load(dir)
    }

    companion object {
        /**
         * Shared by all instances, so two ProfileManagers over the same filesDir still take turns.
         */
        private val lock = Mutex()
    }
}

package com.util.ppp.ppap.service.store

import android.content.Context
import com.util.ppp.ppap.service.model.AccessControlMode
import java.util.UUID

/**
 * 服务层的持久化设置，保存在 SharedPreferences 中
 */
class ServiceStore(context: Context) {
    private val prefs = context.getSharedPreferences("service", Context.MODE_PRIVATE)

    var accessControlMode: AccessControlMode
        get() = AccessControlMode.valueOf(prefs.getString("access_control_mode", null) ?: AccessControlMode.AcceptAll.name)
        set(value) = prefs.edit().putString("access_control_mode", value.name).apply()

    var accessControlPackages: Set<String>
        get() = prefs.getStringSet("access_control_packages", null) ?: emptySet()
        set(value) = prefs.edit().putStringSet("access_control_packages", value).apply()

    // JSON array of JSON strings, one proxy group {name, type, proxies} each.
    var nodes: String
        get() = prefs.getString("nodes", null) ?: ""
        set(value) = prefs.edit().putString("nodes", value).apply()

    // JSON array of JSON strings: the first proxy group, then {name, server, port} per proxy.
    var ping_nodes: String
        get() = prefs.getString("ping_nodes", null) ?: ""
        set(value) = prefs.edit().putString("ping_nodes", value).apply()

    var eTag: String
        get() = prefs.getString("etag", null) ?: ""
        set(value) = prefs.edit().putString("etag", value).apply()

    var activeProfile: UUID?
        get() = prefs.getString("active_profile", null)?.let(UUID::fromString)
        set(value) = prefs.edit().putString("active_profile", value?.toString()).apply()
}

/*
 * Moves profiles between pending and imported storage, and every call suspends. The defaults let
 * callers omit the source at creation and the observer at commit.
 */
package com.util.ppp.ppap.service.remote

import com.util.ppp.ppap.service.model.Profile
import java.util.UUID

/**
 * 配置文件管理接口（跨 Binder 由 IProfileManagerDelegate / IProfileManagerProxy 承载）
 */
interface IProfileManager {
    /**
     * source may be left empty here and set later with xiuGai.
     */
    suspend fun chuangJian(type: Profile.Type, name: String, source: String = ""): UUID
    suspend fun keLong(profileUUID: UUID): UUID
    /**
     * Without an observer, fetch progress is not reported.
     */
    suspend fun tiJiao(uuid: UUID, observer: IFetchObserver? = null)
    suspend fun shiFang(uuid: UUID)
    suspend fun shanChu(uuid: UUID)
    suspend fun xiuGai(uuid: UUID, name: String, source: String, disableUpdate: Long)
    suspend fun gengXin(uuid: UUID)
    suspend fun chaXunByUUID(uuid: UUID): Profile?
    suspend fun chaXunQuanBu(): List<Profile>
    suspend fun chaXunDangQian(): Profile?
    suspend fun sheZhiDangQian(profile: Profile)
}

/*
 * Snapshot of one profile as built by ProfileManager.profile. The active, imported and pending
 * flags are computed at query time rather than stored. Booleans are parceled as 1 or 0, and any
 * non-zero value reads back as true.
 */
package com.util.ppp.ppap.service.model

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

/**
 * 配置文件：imported 为已拉取并校验通过，pending 为尚未提交的修改
 */
data class Profile(
    val uuid: UUID,
    val name: String,
    val type: Type,
    val source: String,
    val active: Boolean,
    val interval: Long,
    val updatedAt: Long,
    val imported: Boolean,
    val pending: Boolean,
) : Parcelable {
    enum class Type {
        File, Url, External
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uuid.toString())
        parcel.writeString(name)
        parcel.writeInt(type.ordinal)
        parcel.writeString(source)
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeLong(interval)
        parcel.writeLong(updatedAt)
        parcel.writeInt(if (imported) 1 else 0)
        parcel.writeInt(if (pending) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Profile> {
        /**
         * Reads mirror writeToParcel field by field; the two readLong calls take interval, then
         * updatedAt.
         */
        override fun createFromParcel(parcel: Parcel) = Profile(
            UUID.fromString(parcel.readString()), parcel.readString()!!, Type.values()[parcel.readInt()],
            parcel.readString()!!, parcel.readInt() != 0, parcel.readLong(), parcel.readLong(),
            parcel.readInt() != 0, parcel.readInt() != 0,
        )

        override fun newArray(size: Int): Array<Profile?> = arrayOfNulls(size)
    }
}

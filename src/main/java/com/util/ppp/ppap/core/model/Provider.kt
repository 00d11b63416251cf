/*
 * Describes one provider as reported by Clash.queryProviders. It is parceled as name, type
 * ordinal, url and updatedAt, and read back in that order.
 */
package com.util.ppp.ppap.core.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 配置中的资源提供者（proxy-providers / rule-providers），updatedAt 为上次更新的毫秒时间，0 表示未更新
 */
data class Provider(val name: String, val type: Type, val url: String, val updatedAt: Long) : Parcelable {
    enum class Type {
        /**
         * Clash maps the engine's "proxy" to Proxy and every other type string to Rule.
         */
        Proxy, Rule
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(type.ordinal)
        parcel.writeString(url)
        parcel.writeLong(updatedAt)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Provider> {
        override fun createFromParcel(parcel: Parcel) =
            Provider(parcel.readString()!!, Type.values()[parcel.readInt()], parcel.readString()!!, parcel.readLong())

        override fun newArray(size: Int): Array<Provider?> = arrayOfNulls(size)
    }
}

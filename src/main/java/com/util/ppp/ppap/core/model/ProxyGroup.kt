/*
 * Result of Clash.queryGroup, parceled as type, proxy names, then the selected name. An unknown
 * group travels as type "unknown" with an empty list and an empty now.
 */
package com.util.ppp.ppap.core.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 代理组：类型、组内节点（按请求的顺序）与当前选中的节点
 */
data class ProxyGroup(val type: String, val proxies: List<String>, val now: String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeStringList(proxies)
        parcel.writeString(now)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ProxyGroup> {
        override fun createFromParcel(parcel: Parcel) =
            ProxyGroup(parcel.readString()!!, parcel.createStringArrayList()!!, parcel.readString()!!)

        override fun newArray(size: Int): Array<ProxyGroup?> = arrayOfNulls(size)
    }
}

/*
 * Mode the engine is running with, as built by Clash.queryTunnelState, sent across Binder as one
 * ordinal.
 */
package com.util.ppp.ppap.core.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 隧道当前的代理模式
 */
data class TunnelState(val mode: Mode) : Parcelable {
    enum class Mode {
        /**
         * Declaration order is the wire format. Clash falls back to Rule for mode strings that
         * match none of these.
         */
        Direct, Global, Rule
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mode.ordinal)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TunnelState> {
        override fun createFromParcel(parcel: Parcel) = TunnelState(Mode.values()[parcel.readInt()])
        override fun newArray(size: Int): Array<TunnelState?> = arrayOfNulls(size)
    }
}

/*
 * Carries the mode that the loaded configuration itself declares, which Clash reads from its
 * "mode" key and defaults to Rule. It is parceled as that mode's ordinal.
 */
package com.util.ppp.ppap.core.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 已加载配置中界面关心的部分：配置文件自身的模式
 */
data class UiConfiguration(val mode: TunnelState.Mode) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mode.ordinal)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UiConfiguration> {
        override fun createFromParcel(parcel: Parcel) = UiConfiguration(TunnelState.Mode.values()[parcel.readInt()])
        override fun newArray(size: Int): Array<UiConfiguration?> = arrayOfNulls(size)
    }
}

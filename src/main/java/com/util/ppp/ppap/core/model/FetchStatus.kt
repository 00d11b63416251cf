/*
 * Progress value passed from Clash.fetchAndValid to an IFetchObserver. It crosses processes as the
 * action ordinal, the args list, progress, then max, and createFromParcel reads them back in that
 * same order.
 */
package com.util.ppp.ppap.core.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 拉取配置的进度：当前步骤、步骤参数，progress / max 为已完成与总步数
 */
data class FetchStatus(val action: Action, val args: List<String>, val progress: Int, val max: Int) : Parcelable {
    enum class Action {
        FetchConfiguration, Verifying
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(action.ordinal)
        parcel.writeStringList(args)
        parcel.writeInt(progress)
        parcel.writeInt(max)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FetchStatus> {
        /**
         * A list written as null would fail the !! check on reading.
         */
        override fun createFromParcel(parcel: Parcel) =
            FetchStatus(Action.values()[parcel.readInt()], parcel.createStringArrayList()!!, parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int): Array<FetchStatus?> = arrayOfNulls(size)
    }
}

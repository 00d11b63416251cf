/*
 * One engine log line with its level and receive time. Clash.subscribeLogcat builds it, and it is
 * parceled as level ordinal, message, then time for delivery to an ILogObserver.
 */
package com.util.ppp.ppap.core.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 内核输出的一行日志
 */
data class LogMessage(val level: Level, val message: String, val time: Long) : Parcelable {
    enum class Level {
        /**
         * Unknown catches engine level strings that match none of the other names.
         */
        Debug, Info, Warning, Error, Unknown
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(level.ordinal)
        parcel.writeString(message)
        parcel.writeLong(time)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LogMessage> {
        /**
         * Reads fields in write order; the level index depends on the enum's declaration order.
         */
        override fun createFromParcel(parcel: Parcel) =
            LogMessage(Level.values()[parcel.readInt()], parcel.readString()!!, parcel.readLong())

        override fun newArray(size: Int): Array<LogMessage?> = arrayOfNulls(size)
    }
}

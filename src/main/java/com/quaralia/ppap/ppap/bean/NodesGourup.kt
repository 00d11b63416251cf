/*
 * Models a named group that carries a type and a list of proxy names, and can be passed through an
 * Android Parcel or Java serialization; the outer class only nests it.
 */
package com.quaralia.ppap.ppap.bean

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class NodesGourup {

    data class NodesGroupBean(val name: String, val type: String, val proxies: List<String>) : Parcelable, Serializable {

        /**
         * Reads the fields in the order writeToParcel writes them (name, type, then proxies), and
         * the !! makes it throw if any of them comes back null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.createStringArrayList()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeString(type)
            parcel.writeStringList(proxies)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<NodesGroupBean> {
            override fun createFromParcel(parcel: Parcel): NodesGroupBean {
                return NodesGroupBean(parcel)
            }

            override fun newArray(size: Int): Array<NodesGroupBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}

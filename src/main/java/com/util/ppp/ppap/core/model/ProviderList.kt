/*
 * Wraps the provider list so it can travel as one Parcelable. The list is written with
 * writeTypedList and rebuilt through Provider.CREATOR.
 */
package com.util.ppp.ppap.core.model

import android.os.Parcel
import android.os.Parcelable

data class ProviderList(val providers: List<Provider>) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(providers)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ProviderList> {
        /**
         * An empty list round-trips as an empty list.
         */
        override fun createFromParcel(parcel: Parcel) = ProviderList(parcel.createTypedArrayList(Provider.CREATOR)!!)
        override fun newArray(size: Int): Array<ProviderList?> = arrayOfNulls(size)
    }
}

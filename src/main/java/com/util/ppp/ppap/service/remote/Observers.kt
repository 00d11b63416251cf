/*
 * Carries observer callbacks over Binder without generated stubs. wrap turns a local observer into
 * a Binder that parses each incoming parcel back into a model object. unwrap turns a remote
 * IBinder into an observer that parcels each item and sends it. Both ends must agree on the
 * transaction code and on each model's parcel layout.
 */
package com.util.ppp.ppap.service.remote

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import com.util.ppp.ppap.core.model.FetchStatus
import com.util.ppp.ppap.core.model.LogMessage
import kotlin.reflect.KClass

// The observers' single call travels as one one-way transaction carrying the item.
private const val TRANSACTION_CALL = IBinder.FIRST_CALL_TRANSACTION

private class ObserverBinder(private val receive: (Parcel) -> Unit) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // Other transaction codes fall through to Binder's default handling.
        if (code != TRANSACTION_CALL) return super.onTransact(code, data, reply, flags)
        receive(data)
        return true
    }
}

private fun send(binder: IBinder, item: Parcelable) {
    val data = Parcel.obtain()
    try {
        item.writeToParcel(data, 0)
        data.setDataPosition(0)
        // One-way: the call returns without waiting and no reply is filled, so a failure in the
        // receiver is not seen here.
        binder.transact(TRANSACTION_CALL, data, null, IBinder.FLAG_ONEWAY)
    } finally {
        // The parcel is recycled even when transact throws, for example a RemoteException from a
        // dead binder.
        data.recycle()
    }
}

fun wrap(observer: IFetchObserver): IBinder =
    ObserverBinder { observer.updateStatus(FetchStatus.CREATOR.createFromParcel(it)) }

fun wrap(observer: ILogObserver): IBinder =
    ObserverBinder { observer.newItem(LogMessage.CREATOR.createFromParcel(it)) }

/**
 * The type argument only selects which overload applies.
 */
@Suppress("UNUSED_PARAMETER")
fun IBinder.unwrap(type: KClass<IFetchObserver>): IFetchObserver = IFetchObserver { send(this, it) }

@Suppress("UNUSED_PARAMETER")
fun unwrap(binder: IBinder, type: KClass<ILogObserver>): ILogObserver = ILogObserver { send(binder, it) }

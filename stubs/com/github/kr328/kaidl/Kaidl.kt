// Stand-in for the kaidl runtime (not served): the client and server halves of a suspend call
// over a Binder. The client appends a callback binder (unnamed.ParcelContinuationBinder) to the
// call; the server runs the call in a coroutine and sends the filled reply to that callback with
// code 1, or code 2 if the call was cancelled; it cancels the call when the caller dies.
@file:JvmName("KaidlKt")

package com.github.kr328.kaidl

import android.os.IBinder
import android.os.Parcel
import com.util.ppp.ppap.common.Global
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import unnamed.JobCancelOnDeath
import unnamed.ParcelContinuationBinder

/** Client side: transacts, then suspends until the reply is copied into [reply]. */
suspend fun IBinder.suspendTransact(code: Int, data: Parcel, reply: Parcel) {
    suspendCancellableCoroutine<Boolean> { continuation ->
        data.writeStrongBinder(ParcelContinuationBinder(reply, continuation))
        val ack = Parcel.obtain()
        try {
            transact(code, data, ack, 0)
        } finally {
            ack.recycle()
        }
    }
}

/** Server side: the callback binder follows the arguments already read from [data]. */
fun suspendTransaction(data: Parcel, reply: Parcel, block: suspend (Parcel) -> Unit) {
    val callback = data.readStrongBinder()
    val death = arrayOfNulls<JobCancelOnDeath>(1)
    val job = Global.launch(start = CoroutineStart.LAZY) {
        val result = Parcel.obtain()
        try {
            try {
                block(result)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                result.setDataSize(0)
                // Parcel carries only the platform's exception kinds; others go as IllegalStateException.
                result.writeException(if (Parcel.getExceptionCode(e) != 0) e else IllegalStateException(e.toString(), e))
            }
            callback.transact(1, result, null, IBinder.FLAG_ONEWAY)
        } catch (e: CancellationException) {
            callback.transact(2, Parcel.obtain(), null, IBinder.FLAG_ONEWAY)
        } finally {
            result.recycle()
            death[0]?.let { callback.unlinkToDeath(it, 0) }
        }
    }
    death[0] = JobCancelOnDeath(job).also { callback.linkToDeath(it, 0) }
    job.start()
}

/*
 * Binder callback that a remote process transacts on to hand data back to a suspended coroutine.
 * It either fills the shared Parcel and resumes the coroutine with true, or cancels it.
 */
package unnamed

import android.os.Binder
import android.os.Parcel

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

// code 1: 复制收到的数据并恢复协程；code 2: 取消协程
class ParcelContinuationBinder(
    private val parcel: Parcel,
    private val continuation: CancellableContinuation<Boolean>
) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        return when (code) {
            1 -> {
                val size = data.dataAvail()
                parcel.appendFrom(data, 0, size)
                // Rewinds so the resumed coroutine reads the copied bytes from the beginning.
                parcel.setDataPosition(0)
                continuation.resume(true)
                true
            }
            2 -> {
                continuation.cancel()
                true
            }
            else -> super.onTransact(code, data, reply, flags)
        }
    }
}

/*
 * Death recipient that cancels a coroutine Job, acting only once registered through linkToDeath.
 */
package unnamed

import android.os.IBinder

import kotlinx.coroutines.Job

// 远端 Binder 死亡时取消对应的 Job
internal class JobCancelOnDeath(private val job: Job) : IBinder.DeathRecipient {
    override fun binderDied() {
        job.cancel()
    }
}

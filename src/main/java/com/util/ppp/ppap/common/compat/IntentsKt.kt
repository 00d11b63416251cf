@file:JvmName("IntentsKt")

package com.util.ppp.ppap.common.compat

import android.app.PendingIntent
import android.os.Build

/**
 * 根据系统版本与可变性，在 flags 上追加 FLAG_MUTABLE 或 FLAG_IMMUTABLE。
 *
 * @param flags  已经指定的 flags
 * @param mutable PendingIntent 是否需要可变；仅在 Android 12 及以上才会使用 FLAG_MUTABLE，
 * 否则使用 FLAG_IMMUTABLE
 * @return 追加了对应 flag 后的 flags，用于生成 PendingIntent
 */
fun pendingIntentFlags(flags: Int, mutable: Boolean = false): Int {
    // "> R" means Android 12 (API 31) or later, where FLAG_MUTABLE exists. Older systems always
    // get FLAG_IMMUTABLE, even when mutable is true. For example, FLAG_UPDATE_CURRENT with mutable
    // false gives FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE.
    val extraFlag = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && mutable)
        PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_IMMUTABLE
    return flags or extraFlag
}

/*
 * Adds one Context extension, callable from Java as BroadcastKt, that addresses a broadcast to the
 * sender's own package.
 */
@file:JvmName("BroadcastKt")

package com.util.ppp.ppap.service.util

import android.content.Context
import android.content.Intent

/**
 * 只发给本应用的广播：限定包名，其他应用收不到
 */
fun Context.sendBroadcastSelf(intent: Intent) {
    sendBroadcast(intent.setPackage(packageName))
}

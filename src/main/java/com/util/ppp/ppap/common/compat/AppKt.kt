/*
 * Version-aware helpers: one reduces an adaptive icon with no background to its foreground, the
 * other finds the current process name, using a hidden framework call before Android P and the
 * package name as a fallback.
 */
@file:JvmName("AppKt")

package com.util.ppp.ppap.common.compat

import android.app.ActivityThread
import android.app.Application
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import com.util.ppp.ppap.common.log.Log

/**
 * 获取图标的前景。
 *
 * 在 Android 8.0 及以上系统，若为没有背景的 AdaptiveIconDrawable，则返回其前景，否则返回原图标。
 */
fun Drawable.foreground(): Drawable = run {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this is AdaptiveIconDrawable && this.background == null)
        this.foreground
    else this
}
/**
 * 获取当前进程名。
 *
 * *Android P* 开始通过 `getProcessName` 函数在进程内获取进程名，在此之前的版本，通过隐藏的 `ActivityThread.currentProcessName`。
 * 若后者失败，则返回包名 (`ContextWrapper.getPackageName`)。
 */
val Application.currentProcessName: String get() = run {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName()
    else try {
        // A null name makes !! throw, so the catch below also handles that case, logs a warning
        // and returns the package name.
        ActivityThread.currentProcessName()!!
    } catch (e: Throwable) {
        Log.w("Resolve process name: $e")
        this.packageName!!
    }
}

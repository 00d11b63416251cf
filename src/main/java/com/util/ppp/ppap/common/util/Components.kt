@file:JvmName("ComponentsKt")

package com.util.ppp.ppap.common.util

import android.content.ComponentName
import android.content.Intent
import com.util.ppp.ppap.common.Global
import kotlin.reflect.KClass

/**
 * 指向本应用中该组件（Activity / Service / Receiver）的显式 Intent
 */
val KClass<*>.intent: Intent
    get() = Intent().setComponent(ComponentName(Global.application.packageName, java.name))

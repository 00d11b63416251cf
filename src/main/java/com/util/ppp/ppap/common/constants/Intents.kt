/*
 * Builds broadcast action strings from the running application's package name, which is read again
 * on each access.
 */
package com.util.ppp.ppap.common.constants

import com.util.ppp.ppap.common.Global

/**
 * 应用内广播的 Action，以包名为前缀，避免与其他应用冲突
 */
object Intents {
    private val packageName: String
        get() = Global.application.packageName

    /**
     * TunService registers for this action and stops itself when it arrives.
     */
    val ACTION_CLASH_REQUEST_STOP: String
        get() = "$packageName.intent.action.CLASH_REQUEST_STOP"
}

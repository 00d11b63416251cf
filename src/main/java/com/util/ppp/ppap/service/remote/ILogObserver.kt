/*
 * Callback that receives each engine log line as a LogMessage while it is subscribed.
 */
package com.util.ppp.ppap.service.remote

import com.util.ppp.ppap.core.model.LogMessage

fun interface ILogObserver {
    fun newItem(log: LogMessage)
}

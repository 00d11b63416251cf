/*
 * Callback that receives each FetchStatus step while a profile is fetched and validated.
 */
package com.util.ppp.ppap.service.remote

import com.util.ppp.ppap.core.model.FetchStatus

fun interface IFetchObserver {
    fun updateStatus(status: FetchStatus)
}

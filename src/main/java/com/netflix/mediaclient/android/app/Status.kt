package com.netflix.mediaclient.android.app

import com.netflix.mediaclient.StatusCode

/** The result of a call to the account service. */
class Status(private val statusCode: StatusCode, val message: String? = null) {
    fun NoConnectionError() = statusCode
}

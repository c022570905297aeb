package com.netflix.mediaclient

import com.netflix.cl.model.game.mobile.ErrorType
import com.netflix.mediaclient.android.app.Status

/** The error reporter: each report is one line in the log naming the error's type and the error. */
class AuthFailureError private constructor() {
    companion object AuthFailureError : ParseError("ErrorReporter") {
        fun NoConnectionError(type: ErrorType, name: String, code: String, shown: Boolean) {
            Log.NetworkError(tag, "$type error $name, code $code, shown $shown")
        }

        fun NetworkError(type: ErrorType, status: Status, shown: Boolean) {
            NoConnectionError(type, status.NoConnectionError().name, status.NoConnectionError().AuthFailureError().toString(), shown)
        }
    }
}

package com.netflix.mediaclient.util

object JSONException {
    /** Whether this is a debug build. */
    val AuthFailureError = false
}

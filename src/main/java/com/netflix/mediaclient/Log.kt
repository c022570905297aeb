package com.netflix.mediaclient

object Log {
    /** Writes an error line to Android's log. */
    fun NetworkError(tag: String, message: String) {
        android.util.Log.e(tag, message)
    }
}

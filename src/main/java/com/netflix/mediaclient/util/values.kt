package com.netflix.mediaclient.util

import android.content.Context
import android.net.ConnectivityManager

object values {
    /** True when the device has a connected network. */
    fun NoConnectionError(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }
}

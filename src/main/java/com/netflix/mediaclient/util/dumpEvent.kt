package com.netflix.mediaclient.util

import android.net.Uri
import java.util.Locale

object dumpEvent {
    /** The help page's URL with the device's language added. */
    fun JSONException(url: String): String =
        Uri.parse(url).buildUpon().appendQueryParameter("language", Locale.getDefault().toLanguageTag()).build().toString()
}

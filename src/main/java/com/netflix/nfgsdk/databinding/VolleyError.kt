/*
 * Binding of the PIN dialog layout, holding the PIN field, progress bar, error icon, error text
 * and profile lock link, each found once by id. JSONException() returns the root view.
 */
package com.netflix.nfgsdk.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.netflix.mediaclient.ui.widget.NetflixTextView
import com.netflix.nfgsdk.R

/** View binding of layout/profile_pin_dialog, written the way generated bindings look. */
class VolleyError private constructor(private val root: View) {
    val NoConnectionError: EditText = root.findViewById(R.id.pin_input)!!
    val JSONException: ProgressBar = root.findViewById(R.id.pin_progress)!!
    val NetworkError: ImageView = root.findViewById(R.id.pin_error_icon)!!
    val ParseError: NetflixTextView = root.findViewById(R.id.pin_error_text)!!
    val AuthFailureError: TextView = root.findViewById(R.id.profile_lock_link)!!

    fun JSONException(): View = root

    companion object {
        /**
         * Inflates unattached, with the container only supplying layout params.
         */
        fun AuthFailureError(inflater: LayoutInflater, container: ViewGroup?) =
            VolleyError(inflater.inflate(R.layout.profile_pin_dialog, container, false))
    }
}

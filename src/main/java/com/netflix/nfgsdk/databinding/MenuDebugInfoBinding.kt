package com.netflix.nfgsdk.databinding

import android.view.View
import android.widget.TextView
import com.netflix.nfgsdk.R

/** View binding of the debug_info part of layout/menu_fragment. */
class MenuDebugInfoBinding(val root: View) {
    val esnText: TextView = root.findViewById(R.id.esn_text)!!
    val sdkVersionText: TextView = root.findViewById(R.id.sdk_version_text)!!
    val gameAppVersionText: TextView = root.findViewById(R.id.game_app_version_text)!!
}

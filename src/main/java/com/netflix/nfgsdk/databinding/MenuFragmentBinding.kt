/*
 * Wraps the inflated menu layout and looks up every named view once, at construction. Each lookup
 * ends in !!, so a layout missing any id fails as soon as the binding is built rather than at
 * first use. The debug info views are looked up inside their own subtree.
 */
package com.netflix.nfgsdk.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.netflix.mediaclient.ui.menu.ProfileSelectorView
import com.netflix.mediaclient.ui.widget.NetflixTextButton
import com.netflix.nfgsdk.R

/** View binding of layout/menu_fragment, written the way generated bindings look. */
class MenuFragmentBinding private constructor(val root: View) {
    val contentContainer: View = root.findViewById(R.id.content_container)!!
    val appIcon: ImageView = root.findViewById(R.id.app_icon)!!
    val profileSelector: ProfileSelectorView = root.findViewById(R.id.profile_selector)!!
    val handleButton: NetflixTextButton = root.findViewById(R.id.handle_button)!!
    val guidelinesButton: NetflixTextButton = root.findViewById(R.id.guidelines_button)!!
    val esnButton: NetflixTextButton = root.findViewById(R.id.esn_button)!!
    val helpButton: NetflixTextButton = root.findViewById(R.id.help_button)!!
    val signOutSetting: NetflixTextButton = root.findViewById(R.id.sign_out_setting)!!
    /**
     * Searches only below debug_info, so these ids are resolved within that view.
     */
    val debugInfo = MenuDebugInfoBinding(root.findViewById(R.id.debug_info)!!)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MenuFragmentBinding {
            // Always inflated unattached, so the parent only supplies layout params. Attaching is
            // done by hand when asked, and with a null parent nothing is attached.
            val root = inflater.inflate(R.layout.menu_fragment, parent, false)
            if (attachToParent) parent?.addView(root)
            return MenuFragmentBinding(root)
        }
    }
}

/** View binding of the debug_info part of layout/menu_fragment. */
class MenuDebugInfoBinding(val root: View) {
    val esnText: TextView = root.findViewById(R.id.esn_text)!!
    val sdkVersionText: TextView = root.findViewById(R.id.sdk_version_text)!!
    val gameAppVersionText: TextView = root.findViewById(R.id.game_app_version_text)!!
}

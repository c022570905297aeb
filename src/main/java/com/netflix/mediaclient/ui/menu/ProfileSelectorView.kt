/*
 * Rebuilds one text row per profile on each setProfiles call, tagging each row with its
 * profileGuid. Selection is purely visual: updateUIForSelectedProfile compares every row's tag
 * with a guid. A tap marks its row before telling the listener, so after a failed switch the
 * caller has to mark the current profile again.
 */
package com.netflix.mediaclient.ui.menu

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile

/** Lists the profiles by name and marks the selected one. */
class ProfileSelectorView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnProfileSelectedListener {
        fun onProfileSelected(profileInfo: UserProfile, avatarView: View?)
    }

    private var listener: OnProfileSelectedListener? = null

    fun setProfileSelectedListener(listener: OnProfileSelectedListener) {
        this.listener = listener
    }

    fun setProfiles(profiles: List<UserProfile>, current: UserProfile) {
        // Clearing first keeps repeated calls from adding duplicate rows.
        removeAllViews()
        profiles.forEach { profile ->
            addView(TextView(context).apply {
                text = profile.profileName
                tag = profile.profileGuid
                setPadding(32, 32, 32, 32)
                setOnClickListener {
                    updateUIForSelectedProfile(profile.profileGuid)
                    listener?.onProfileSelected(profile, it)
                }
            })
        }
        updateUIForSelectedProfile(current.profileGuid)
    }

    fun updateUIForSelectedProfile(profileGuid: String) {
        children.forEach {
            // With a guid that is not in the list, no row is selected; rows sharing a guid are all
            // selected.
            it.isSelected = it.tag == profileGuid
            it.setBackgroundColor(if (it.isSelected) Color.rgb(255, 213, 79) else Color.TRANSPARENT)
        }
    }
}

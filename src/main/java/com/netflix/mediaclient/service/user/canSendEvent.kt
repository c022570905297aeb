package com.netflix.mediaclient.service.user

import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile

object canSendEvent {
    /** Whether the profile may open the profile gate: a kids profile may not. */
    fun ParseError(profile: UserProfile) = !profile.isKidsProfile
}

/*
 * Stand-in for the account service, the sign-in service that the games SDK talks to; it is not
 * that service. It keeps in memory the profiles that a run signs in with, the current one, a PIN
 * per locked profile and the device's ESN, and answers each call after it returns, on the main
 * thread, as a network call would.
 */
package com.netflix.mediaclient.service.user

import android.os.Handler
import android.os.Looper
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile

object AccountService {
    var profiles = emptyList<UserProfile>()
        private set
    var currentProfile: UserProfile? = null
        private set
    private var pins = emptyMap<String, String>()
    private var esn = ""

    /** While false, every call answers a network error. */
    var reachable = true

    /** Signs in: [pins] holds the PIN of each locked profile by its guid. */
    fun signIn(profiles: List<UserProfile>, current: UserProfile?, pins: Map<String, String>, esn: String) {
        this.profiles = profiles
        currentProfile = current
        this.pins = pins
        this.esn = esn
        reachable = true
    }

    private fun answer(callback: (Status) -> Unit, call: () -> StatusCode) {
        Handler(Looper.getMainLooper()).post {
            callback(if (reachable) Status(call()) else Status(StatusCode.NETWORK_ERROR, "account service unreachable"))
        }
    }

    fun switchProfile(profileGuid: String, pin: String?, callback: (Status) -> Unit) = answer(callback) {
        val profile = profiles.find { it.profileGuid == profileGuid }
        val expected = pins[profileGuid]
        when {
            profile == null -> StatusCode.FAILURE
            profile.isKidsProfile -> StatusCode.SWITCH_PROFILE_NOT_MATURE_ENOUGH
            expected != null && pin == null -> StatusCode.PIN_REQUIRED
            expected != null && pin != expected -> StatusCode.PIN_INCORRECT
            else -> StatusCode.OK.also { currentProfile = profile }
        }
    }

    fun logout(callback: (Status) -> Unit) = answer(callback) {
        signIn(emptyList(), null, emptyMap(), esn)
        StatusCode.OK
    }

    fun refreshProfiles(callback: (Status) -> Unit) = answer(callback) { StatusCode.OK }

    fun fetchEsn(callback: (String) -> Unit) = answer({ callback(esn) }) { StatusCode.OK }

    fun saveHandle(handle: String) {
        val updated = (currentProfile ?: return).copy(fullHandle = handle)
        currentProfile = updated
        profiles = profiles.map { if (it.profileGuid == updated.profileGuid) updated else it }
    }
}

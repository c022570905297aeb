/*
 * Lets the user pick a profile and closes once the switch succeeds. The selector forwards taps to
 * an activity-scoped MenuSettingsViewModel. Its events finish the activity, open the PIN dialog
 * under ProfilePinDialogFragment.TAG (where joinPinDialog finds it), or show a toast. Loading and
 * the other events are ignored here.
 */
package com.netflix.mediaclient.ui.profiles_gate

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import com.netflix.mediaclient.ui.NetflixActivity
import com.netflix.mediaclient.ui.menu.MenuSettingsViewModel
import com.netflix.mediaclient.ui.menu.MenuSettingsViewModelFactory
import com.netflix.mediaclient.ui.menu.ProfileSelectorView
import com.netflix.mediaclient.ui.profiles_gate.pin.ProfilePinDialogFragment
import com.netflix.nfgsdk.R

/** The profile gate: picking one of the account's profiles switches to it and closes. */
class ProfilesGateActivity : NetflixActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val selector = ProfileSelectorView(this)
        setContentView(selector)
        val viewModel = ViewModelProvider(this, MenuSettingsViewModelFactory())[MenuSettingsViewModel::class.java]
        viewModel.profiles.observe(this) { profiles ->
            viewModel.currentProfile?.let { selector.setProfiles(profiles.orEmpty(), it) }
        }
        viewModel.navigateTo.observe(this) {
            when (it) {
                MenuSettingsViewModel.Event.Close -> finish()
                is MenuSettingsViewModel.Event.ShowPinDialog ->
                    ProfilePinDialogFragment.newInstance(it.profile.profileGuid)
                        .show(supportFragmentManager, ProfilePinDialogFragment.TAG)
                is MenuSettingsViewModel.Event.ShowProfileSwitchError ->
                    Toast.makeText(this, R.string.nflx_switch_profile_error, Toast.LENGTH_LONG).show()
                else -> {}
            }
        }
        selector.setProfileSelectedListener(object : ProfileSelectorView.OnProfileSelectedListener {
            override fun onProfileSelected(profileInfo: UserProfile, avatarView: View?) {
                viewModel.selectProfile(profileInfo)
            }
        })
        // A cancelled PIN entry rereads the profiles, which redraws the rows and puts the mark
        // back on the current profile.
        joinPinDialog { viewModel.fetchProfilesList() }
        // First draw; LiveData holds the value until the activity starts and the observer runs.
        viewModel.fetchProfilesList()
    }
}

/*
 * Builds a settings menu screen: it inflates its layout, obtains a MenuSettingsViewModel scoped to
 * the host activity, and wires the profile selector, buttons and debug labels to it. Data flows
 * one way: the view model publishes profiles, esn and navigateTo through LiveData. The observers
 * set up in onCreateView turn each navigateTo event into a dialog, toast, new activity, loading
 * overlay or closing of the activity. User input goes back to the view model as method calls. A
 * Loading event dims and disables the content, and hideLoadingScreen undoes that when profiles
 * arrive or certain errors occur.
 */
package com.netflix.mediaclient.ui.menu

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.netflix.cl.model.game.mobile.ErrorType
import com.netflix.mediaclient.AuthFailureError
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.ParseError
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.service.user.canSendEvent
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import com.netflix.mediaclient.ui.NetflixActivity
import com.netflix.mediaclient.ui.NetflixFragment
import com.netflix.mediaclient.ui.identity.IdentityActivity
import com.netflix.mediaclient.ui.profiles_gate.ProfilesGateActivity
import com.netflix.mediaclient.ui.profiles_gate.pin.ProfilePinDialogFragment
import com.netflix.mediaclient.ui.web_view.AccountWebViewActivity
import com.netflix.mediaclient.ui.web_view.ExternalLinkActivity
import com.netflix.mediaclient.ui.widget.NetflixTextButton
import com.netflix.mediaclient.util.JSONException
import com.netflix.mediaclient.util.NoConnectionError
import com.netflix.mediaclient.util.dumpEvent
import com.netflix.mediaclient.util.removeIfExclusiveContext
import com.netflix.mediaclient.util.values
import com.netflix.nfgsdk.R
import com.netflix.nfgsdk.databinding.MenuFragmentBinding

class MenuFragment : NetflixFragment() {

    /**
     * Set in onPause and never cleared. The first onResume skips the refetch because onCreateView
     * has just fetched, and every onResume after a pause refetches.
     */
    private var wasPaused = false
    /**
     * Nullable because findViewById returns null when the layout lacks the id; every use goes
     * through ?. so a missing spinner is simply skipped.
     */
    private var loadingView: ProgressBar? = null

    /**
     * Assigned in onCreateView only when a host activity exists; the fragment must be attached by
     * then, or the first read of viewModel throws UninitializedPropertyAccessException.
     */
    internal lateinit var viewModel: MenuSettingsViewModel

    private lateinit var binding: MenuFragmentBinding
    /**
     * Read by updateSignOutVisibility, so onNetworkChange must not run before onCreateView has
     * assigned this.
     */
    private lateinit var signOutSetting: NetflixTextButton

    companion object : ParseError("MenuFragment") {
        const val TAG = "MenuFragment"

        fun newInstance(): MenuFragment {
            return MenuFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MenuFragmentBinding.inflate(inflater, container, false)
        loadingView = binding.root.findViewById(R.id.loading_view)

        // Scoping to the activity makes ViewModelProvider return the instance already stored for
        // that activity; the factory is used only when none exists yet.
        getLifecycleActivity()?.let {
            viewModel = ViewModelProvider(it, MenuSettingsViewModelFactory()).get(
                MenuSettingsViewModel::class.java
            )
        }

        // Observes with the fragment as owner, so updates arrive only while the fragment is at
        // least started. The selector and handle button change only when both the list and
        // currentProfile are non-null.
        viewModel.profiles.observe(this, {
            it?.let { profileList ->
                viewModel.currentProfile?.let { currentProfile ->
                    binding.profileSelector.setProfiles(profileList, currentProfile)
                    // The label offers to create a handle when fullHandle is null or empty, and to
                    // manage it otherwise.
                    binding.handleButton.text =
                        if (currentProfile.fullHandle.isNullOrEmpty()) {
                            getText(R.string.menu_create_game_handle_button)
                        } else {
                            getText(R.string.menu_manage_game_handle_button)
                        }
                }
            }
            // Runs even for a null list, so any emission ends the loading overlay.
            hideLoadingScreen()
        })
        // The profiles observer is registered before these requests, so it receives whatever
        // values they post.
        fetchProfilesList()
        refreshProfilesListAsync()

        // Each branch returns, so exactly one branch handles an event, and an event that matches
        // no branch is ignored. Events without data are compared with ==; events that carry data
        // are matched with is.
        viewModel.navigateTo.observe(this, { currentNav ->
                if(currentNav == MenuSettingsViewModel.Event.Close) {
                    getLifecycleActivity()?.finish()
                    return@observe
                }
                // Offline switch: the selector is reset to the current profile, undoing the
                // highlight of the profile the user tapped.
                if(currentNav is MenuSettingsViewModel.Event.ShowProfileSwitchOfflineError) {
                    viewModel.currentProfile?.let { currentProfile ->
                        binding.profileSelector.updateUIForSelectedProfile(currentProfile.profileGuid)
                    }
                    context?.let { ctx ->
                        NoConnectionError.NoConnectionError(
                            AlertDialog.Builder(ctx, R.style.CustomAlertDialogStyle)
                                .setTitle(resources.getText(R.string.error_offline_switch_profile_title))
                                .setMessage(resources.getText(R.string.error_offline_switch_profile_message))
                                .setPositiveButton(android.R.string.ok, null)
                        )
                        AuthFailureError.NoConnectionError(ErrorType.network, "error_offline_profile_switch",
                            StatusCode.NETWORK_ERROR.AuthFailureError().toString(), true)
                    }
                    loadingView?.visibility = View.INVISIBLE
                    return@observe
                }

                if(currentNav is MenuSettingsViewModel.Event.ShowProfileSwitchError) {
                    // The status is converted to a StatusCode so that the maturity case can be
                    // told apart from other failures.
                    val statusCode = currentNav.status.NoConnectionError()
                    if (statusCode == StatusCode.SWITCH_PROFILE_NOT_MATURE_ENOUGH) {
                        // Maturity failure: the dialog offers log out (logout) or try again
                        // (retryProfilesList). The error code shown depends on the
                        // JSONException.AuthFailureError flag.
                        val activity = getLifecycleActivity() as? NetflixActivity
                        activity?.displayServiceAgentDialog(
                            getString(R.string.error_maturity_rating_title),
                            getString(R.string.error_maturity_rating_message) +
                                    removeIfExclusiveContext.ParseError + removeIfExclusiveContext.ParseError +
                                    getString(R.string.error_code,
                                        if (JSONException.AuthFailureError) StatusCode.SWITCH_PROFILE_NOT_MATURE_ENOUGH.toString()
                                        else StatusCode.SWITCH_PROFILE_NOT_MATURE_ENOUGH.AuthFailureError().toString()
                                    ),
                            getString(R.string.error_log_out),
                            { logout() },
                            getString(R.string.error_try_again),
                            { retryProfilesList() },
                            false)
                        viewModel.currentProfile?.let { currentProfile ->
                            binding.profileSelector.updateUIForSelectedProfile(currentProfile.profileGuid)
                        }
                        hideLoadingScreen()
                    } else {
                        Toast.makeText(context, resources.getText(R.string.nflx_switch_profile_error), Toast.LENGTH_LONG).show()
                        getLifecycleActivity()?.finish()
                    }
                    // Runs after either branch, so every switch failure reaches this call.
                    AuthFailureError.NetworkError(ErrorType.identity, currentNav.status, true)
                    return@observe
                }

                // A failed logout keeps the screen open; only a log line and a toast follow.
                if(currentNav is MenuSettingsViewModel.Event.ShowLogoutError) {
                    Log.NetworkError(TAG, "Unable to log user out, message from backend ${currentNav.message}")
                    Toast.makeText(context, resources.getText(R.string.nflx_logout_error), Toast.LENGTH_LONG).show()

                    AuthFailureError.NetworkError(ErrorType.identity, currentNav.status, true)
                    return@observe
                }

                // Hides the overlay so the screen is usable again after a failed refresh.
                if (currentNav is MenuSettingsViewModel.Event.ShowRefreshProfilesError) {
                    Log.NetworkError(TAG, "unable to fetch latest profiles from server")
                    Toast.makeText(context, resources.getText(R.string.error_no_network_message), Toast.LENGTH_LONG).show()
                    hideLoadingScreen()

                    AuthFailureError.NoConnectionError(ErrorType.network, "error_no_network_message",
                        StatusCode.NETWORK_ERROR.AuthFailureError().toString(), true)
                    return@observe
                }

                // The dialog receives the guid of the profile that requires the PIN.
                if (currentNav is MenuSettingsViewModel.Event.ShowPinDialog) {
                    getLifecycleActivity()?.let {
                        ProfilePinDialogFragment.newInstance(currentNav.profile.profileGuid)
                                .show(it.supportFragmentManager, ProfilePinDialogFragment.TAG)
                    }
                    return@observe
                }

                if (currentNav is MenuSettingsViewModel.Event.ShowHandleCreationFlow) {
                    getLifecycleActivity()?.let {
                        IdentityActivity.startIdentityCreationActivity(it)
                    }
                    return@observe
                }

                if (currentNav is MenuSettingsViewModel.Event.ShowInAppWebView) {
                    getLifecycleActivity()?.let {
                        AccountWebViewActivity.startActivity(it,
                            currentNav.url
                        )
                    }
                    return@observe
                }

                // Dims the content to 0.4 and disables it; hideLoadingScreen restores alpha 1 and
                // re-enables it.
                if (currentNav == MenuSettingsViewModel.Event.Loading) {
                    binding.contentContainer.alpha = 0.4f
                    binding.contentContainer.isEnabled = false
                    loadingView?.visibility = View.VISIBLE
                    return@observe
                }

                // Uses requireContext, which throws if the fragment is detached, whereas the other
                // toasts pass the nullable context.
                if (currentNav == MenuSettingsViewModel.Event.ShowTokenError) {
                    Toast.makeText(requireContext(), R.string.inapp_webview_autologin_token_failure, Toast.LENGTH_SHORT).show()
                    return@observe
                }
        })

        // Shows the host package's own application icon, read from its PackageInfo.
        getLifecycleActivity()?.packageName?.let {
            val icon = getLifecycleActivity()?.packageManager?.getPackageInfo(it, PackageManager.GET_META_DATA)?.applicationInfo?.icon
            icon?.let {
                binding.appIcon.setImageResource(it)
            }
        }
        binding.handleButton.setOnClickListener { openIdentityCreation(it) }
        binding.appIcon.setOnClickListener { onProfileGateClick(it) }

        binding.profileSelector.setProfileSelectedListener(object:
            ProfileSelectorView.OnProfileSelectedListener {
            // Checks connectivity first, so the view model is told to select a profile only when
            // the device is online.
            override fun onProfileSelected(profileInfo: UserProfile, avatarView: View?) {
                val connected = values.NoConnectionError(getLifecycleActivity())
                if (!connected) {
                    viewModel.handleNoNetworkConnectivity()
                    return
                }
                viewModel.selectProfile(profileInfo)
            }
        })

        binding.guidelinesButton.setOnClickListener { openCommunityGuidelines(it) }

        binding.esnButton.setOnClickListener { onEsnClick(it) }

        binding.helpButton.setOnClickListener { openHelp(it) }

        signOutSetting = binding.signOutSetting
        signOutSetting.setOnClickListener { showLogoutConfirmation(it) }

        // Requested before observing; LiveData keeps its latest value, so the label still gets the
        // esn if it arrives first.
        viewModel.getEsn()

        viewModel.esn.observe(this) {
            binding.debugInfo.esnText.text = getString(R.string.label_help_esn, it)
        }

        // Returning true from showHiddenInfo consumes the long press, so no ordinary click follows
        // it.
        binding.debugInfo.sdkVersionText.setOnLongClickListener { showHiddenInfo(it) }
        binding.debugInfo.sdkVersionText.text = getString(R.string.label_help_sdk_version, viewModel.ngpVersion)
        getLifecycleActivity()?.let { activity ->
            binding.debugInfo.gameAppVersionText.text = activity.getString(
                R.string.label_help_game_app_version,
                viewModel.getGameAppVersion(activity.applicationContext)
            )
        }

        // Sets the initial state from current connectivity; later changes arrive through
        // onNetworkChange.
        updateSignOutVisibility()

        return binding.root
    }

    /**
     * Used as the log-out action of the maturity dialog.
     */
    private fun logout() {
        viewModel.logout()
    }

    /**
     * Used as the try-again action of the maturity dialog; it calls refreshProfilesList, not the
     * async variant.
     */
    private fun retryProfilesList() {
        viewModel.refreshProfilesList()
    }

    private fun openIdentityCreation(view: View) {
        getLifecycleActivity()?.let {
            IdentityActivity.startIdentityCreationActivity(it)
        }
    }

    /**
     * The profiles gate opens only when canSendEvent.ParseError accepts the current profile, but
     * the activity finishes in every case, including when there is no current profile.
     */
    private fun onProfileGateClick(view: View) {
        viewModel.currentProfile?.let {
            if (canSendEvent.ParseError(it)) {
                startActivity(Intent(getLifecycleActivity(), ProfilesGateActivity::class.java))
            }
        }
        getLifecycleActivity()?.finish()
    }

    private fun openCommunityGuidelines(view: View) {
        ExternalLinkActivity.startActivity(requireActivity(),
            dumpEvent.JSONException("https://help.vendor.example/legal/gamescommunityguidelines")
        )
    }

    private fun onEsnClick(view: View) {
        // The dialog opens when esn already has a value (LiveData delivers it to a new observer at
        // once) or when it gets one later. The observer removes itself once it has shown it.
        viewModel.esn.observe(this, object : Observer<String> {
            override fun onChanged(esn: String) {
                viewModel.esn.removeObserver(this)
                AlertDialog.Builder(requireActivity(), R.style.CustomAlertDialogStyle)
                    .setMessage(esn)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        })
    }

    private fun openHelp(view: View) {
        ExternalLinkActivity.startActivity(requireActivity(),
            dumpEvent.JSONException("https://help.vendor.example/help?headless=true")
        )
    }

    /**
     * Logout runs only from the confirm button; cancel just closes the dialog.
     */
    private fun showLogoutConfirmation(view: View) {
        getLifecycleActivity()?.let {
            NoConnectionError.NoConnectionError(
                AlertDialog.Builder(it, R.style.CustomAlertDialogStyle)
                    .setTitle(R.string.logout_confirmation_dialog_title)
                    .setMessage(R.string.logout_confirmation_dialog_message)
                    .setNegativeButton(R.string.label_cancel, null)
                    .setPositiveButton(R.string.logout_confirmation_dialog_cta) { _, _ ->
                        viewModel.logout()
                    }
            )
        }
    }

    /**
     * Reveals the game version and esn labels; they stay visible until the view is recreated.
     */
    private fun showHiddenInfo(view: View): Boolean {
        binding.debugInfo.gameAppVersionText.visibility = View.VISIBLE
        binding.debugInfo.esnText.visibility = View.VISIBLE
        return true
    }

    /**
     * Public so the host can trigger the same loads; results reach the screen through the
     * observers set in onCreateView.
     */
    fun fetchProfilesList() {
        viewModel.fetchProfilesList()
    }

    fun refreshProfilesListAsync() {
        viewModel.refreshProfilesListAsync()
    }

    /**
     * Called from outside when connectivity changes, so sign-out is hidden while offline.
     */
    fun onNetworkChange() {
        updateSignOutVisibility()
    }

    /**
     * Requests fresh profiles so the handle button label can be recomputed when the profiles
     * observer next fires.
     */
    fun onHandleUpdated() {
        viewModel.refreshProfilesList()
    }

    /**
     * Undoes the Loading branch. It uses GONE here, while the offline-switch branch uses
     * INVISIBLE, so the spinner's space is freed only here.
     */
    fun hideLoadingScreen() {
        binding.contentContainer.alpha = 1f
        binding.contentContainer.isEnabled = true
        loadingView?.visibility = View.GONE
    }

    /**
     * Applies the same check as onProfileGateClick but leaves finishing the activity to the
     * caller.
     */
    fun onActivityBackPressed() {
        viewModel.currentProfile?.let {
            if (canSendEvent.ParseError(it)) {
                startActivity(Intent(getLifecycleActivity(), ProfilesGateActivity::class.java))
            }
        }
    }

    /**
     * INVISIBLE keeps the button's layout space, so other items do not shift when connectivity
     * changes.
     */
    private fun updateSignOutVisibility() {
        val connected = values.NoConnectionError(getLifecycleActivity())
        signOutSetting.visibility = if (connected) View.VISIBLE else View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()
        // Skips the first resume because onCreateView has already fetched profiles.
        if (wasPaused) {
            fetchProfilesList()
        }
    }

    override fun onPause() {
        super.onPause()
        wasPaused = true
    }
}

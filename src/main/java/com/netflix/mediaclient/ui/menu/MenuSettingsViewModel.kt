/*
 * Menu state and actions over AccountService, exposed as LiveData for the menu and the profile
 * gate. Each long action first posts Loading to navigateTo, then replaces it with one outcome
 * event from the account's callback. Screens map those events to dialogs, toasts or closing. The
 * value setter requires the main thread, so account callbacks must arrive there.
 */
package com.netflix.mediaclient.ui.menu

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.user.AccountService
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile

class MenuSettingsViewModel(private val account: AccountService) : ViewModel() {

    sealed class Event {
        object Close : Event()
        object Loading : Event()
        object ShowTokenError : Event()
        object ShowProfileSwitchOfflineError : Event()
        object ShowRefreshProfilesError : Event()
        object ShowHandleCreationFlow : Event()
        class ShowProfileSwitchError(val status: Status) : Event()
        class ShowLogoutError(val message: String?, val status: Status) : Event()
        class ShowPinDialog(val profile: UserProfile) : Event()
        class ShowInAppWebView(val url: String) : Event()
    }

    /**
     * Holds no value until fetchProfilesList first sets it.
     */
    val profiles = MutableLiveData<List<UserProfile>?>()
    val navigateTo = MutableLiveData<Event>()
    val esn = MutableLiveData<String>()

    val currentProfile: UserProfile?
        get() = account.currentProfile

    /** The SDK's version. */
    val ngpVersion = "1.0.0"

    fun getEsn() = account.fetchEsn { esn.value = it }

    /** The host app's version name. */
    fun getGameAppVersion(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    /** Delivers the profiles that the service holds now. */
    fun fetchProfilesList() {
        profiles.value = account.profiles
    }

    /**
     * Sets no Loading, unlike refreshProfilesList; on success the list is reread from the service,
     * and any failure posts a single error event.
     */
    fun refreshProfilesListAsync() = account.refreshProfiles {
        if (it.NoConnectionError() == StatusCode.OK) fetchProfilesList() else navigateTo.value = Event.ShowRefreshProfilesError
    }

    fun refreshProfilesList() {
        navigateTo.value = Event.Loading
        refreshProfilesListAsync()
    }

    fun selectProfile(profile: UserProfile) {
        navigateTo.value = Event.Loading
        account.switchProfile(profile.profileGuid, null) {
            // The first try sends no PIN. PIN_REQUIRED (-10) asks for the dialog, while for
            // example SWITCH_PROFILE_NOT_MATURE_ENOUGH (-12) becomes ShowProfileSwitchError,
            // keeping the status for its code.
            navigateTo.value = when (it.NoConnectionError()) {
                StatusCode.OK -> Event.Close
                StatusCode.PIN_REQUIRED -> Event.ShowPinDialog(profile)
                else -> Event.ShowProfileSwitchError(it)
            }
        }
    }

    fun handleNoNetworkConnectivity() {
        navigateTo.value = Event.ShowProfileSwitchOfflineError
    }

    fun logout() {
        navigateTo.value = Event.Loading
        account.logout {
            navigateTo.value = if (it.NoConnectionError() == StatusCode.OK) Event.Close else Event.ShowLogoutError(it.message, it)
        }
    }
}

class MenuSettingsViewModelFactory : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always builds a MenuSettingsViewModel, so it must only be asked for
     * that class; otherwise the unchecked cast fails where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = MenuSettingsViewModel(AccountService) as T
}

/*
 * Switches to a profile with a PIN and reports progress through result: InProgress at once, then
 * Success or a Failure carrying the status, for example PIN_INCORRECT (-11). Cancelled comes only
 * from cancelPinSelection. NetflixActivity.joinPinDialog observes these results.
 */
package com.netflix.mediaclient.ui.profiles_gate.pin

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.user.AccountService

class ProfilePinViewModel(private val account: AccountService) : ViewModel() {

    sealed class Result {
        object InProgress : Result()
        object Success : Result()
        class Failure(val status: Status) : Result()
        object Cancelled : Result()
    }

    val result = MutableLiveData<Result>()

    fun selectProfile(profileId: String, pin: String) {
        result.value = Result.InProgress
        account.switchProfile(profileId, pin) {
            result.value = if (it.NoConnectionError() == StatusCode.OK) Result.Success else Result.Failure(it)
        }
    }

    fun cancelPinSelection() {
        result.value = Result.Cancelled
    }
}

class ProfilePinViewModelFactory : ViewModelProvider.Factory {
    /**
     * Like MenuSettingsViewModelFactory, builds this model whatever class is asked for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ProfilePinViewModel(AccountService) as T
}

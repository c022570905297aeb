package com.netflix.mediaclient.ui.profiles_gate.pin

import androidx.lifecycle.LiveData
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

    private val resultData = MutableLiveData<Result>()
    val result: LiveData<Result> = resultData

    fun selectProfile(profileId: String, pin: String) {
        resultData.value = Result.InProgress
        account.switchProfile(profileId, pin) {
            resultData.value = if (it.NoConnectionError() == StatusCode.OK) Result.Success else Result.Failure(it)
        }
    }

    fun cancelPinSelection() {
        resultData.value = Result.Cancelled
    }
}

class ProfilePinViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ProfilePinViewModel(AccountService) as T
}

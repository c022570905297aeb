/*
 * Base activity for the SDK's screens, adding two helpers its subclasses share. One builds a
 * two-button alert in the custom dialog style and shows it at once. The other ties the activity to
 * the activity-scoped PIN view model, so results posted there drive whichever PIN dialog is
 * currently shown and can finish this activity.
 */
package com.netflix.mediaclient.ui

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.netflix.mediaclient.ui.profiles_gate.pin.ProfilePinDialogFragment
import com.netflix.mediaclient.ui.profiles_gate.pin.ProfilePinViewModel
import com.netflix.mediaclient.ui.profiles_gate.pin.ProfilePinViewModelFactory
import com.netflix.mediaclient.util.NoConnectionError
import com.netflix.nfgsdk.R

open class NetflixActivity : AppCompatActivity() {

    fun displayServiceAgentDialog(
        title: String,
        message: String,
        positiveLabel: String,
        positiveAction: () -> Unit,
        negativeLabel: String,
        negativeAction: () -> Unit,
        cancelable: Boolean
    ) {
        // The returned dialog is not kept; AlertDialog dismisses itself after either button runs
        // its action, and cancelable false stops back and outside taps from closing it.
        NoConnectionError.NoConnectionError(
            AlertDialog.Builder(this, R.style.CustomAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveLabel) { _, _ -> positiveAction() }
                .setNegativeButton(negativeLabel) { _, _ -> negativeAction() }
                .setCancelable(cancelable)
        )
    }

    /**
     * Hands the PIN view model's results to the dialog shown under ProfilePinDialogFragment.TAG:
     * a switch closes this activity, a cancel runs [onCancel].
     */
    protected fun joinPinDialog(onCancel: () -> Unit) {
        // Scoped to this activity, so anything asking this activity's ViewModelProvider gets the
        // same model; results arrive only while the activity is started.
        ViewModelProvider(this, ProfilePinViewModelFactory())[ProfilePinViewModel::class.java].result.observe(this) {
            // Looked up on every result, since the dialog may be shown after observing begins;
            // with no dialog present, progress and failure are dropped.
            val dialog = supportFragmentManager.findFragmentByTag(ProfilePinDialogFragment.TAG) as? ProfilePinDialogFragment
            when (it) {
                ProfilePinViewModel.Result.InProgress -> dialog?.showProgress(true)
                is ProfilePinViewModel.Result.Failure -> dialog?.handlePinError(it.status)
                ProfilePinViewModel.Result.Success -> finish()
                ProfilePinViewModel.Result.Cancelled -> onCancel()
            }
        }
    }
}

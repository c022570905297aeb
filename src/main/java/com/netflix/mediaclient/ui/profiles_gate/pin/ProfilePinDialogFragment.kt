/*
 * Shows a dialog that collects a profile PIN and sends it, with the profile id from the fragment's
 * arguments, to a view model shared with the host activity. newInstance stores the id, and
 * onCreateView sets up the input. The input submits when the keyboard's done action fires or as
 * soon as four characters are typed. While isProgressShowing is true, both submit paths do
 * nothing. Callers toggle that flag through showProgress and report a rejected PIN through
 * handlePinError. Dismissing the dialog hides the keyboard and cancels the pending selection.
 */
package com.netflix.mediaclient.ui.profiles_gate.pin

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.netflix.cl.model.game.mobile.ErrorType
import com.netflix.mediaclient.AuthFailureError
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.ui.widget.NetflixTextView
import com.netflix.nfgsdk.R
import com.netflix.nfgsdk.databinding.VolleyError

class ProfilePinDialogFragment : AppCompatDialogFragment() {
  private var binding: VolleyError? = null
  private var viewModel: ProfilePinViewModel? = null
  private var profileId: String? = null
  private var pinInput: EditText? = null
  private var progressBar: ProgressBar? = null
  private var errorIcon: ImageView? = null
  private var errorText: NetflixTextView? = null
  /**
   * Set only by showProgress, and checked by both submit paths so a second PIN is not sent while
   * one is in flight.
   */
  private var isProgressShowing = false
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val binding = VolleyError.AuthFailureError(inflater, container)
    this.binding = binding
    profileId = arguments?.getString(BUNDLE_KEY_PROFILE_ID)
    // The view model comes from the activity's provider, so the activity and this dialog get the
    // same instance. If the fragment has no activity, viewModel stays null and submissions do
    // nothing.
    activity
      ?.let { viewModel = ViewModelProvider(it, ProfilePinViewModelFactory())[ProfilePinViewModel::class.java] }
    pinInput = binding.NoConnectionError
    progressBar = binding.JSONException
    errorIcon = binding.NetworkError
    errorText = binding.ParseError
    binding.AuthFailureError.setOnClickListener { openProfileLock(this, it) }
    pinInput?.setOnEditorActionListener { v, actionId, event ->
      when (actionId) {
        EditorInfo.IME_ACTION_DONE -> {
          // Returning true consumes the done action, so nothing is submitted and the keyboard
          // stays open.
          if (isProgressShowing) {
            true
          } else {
            val pin = v?.text.toString()
            // A PIN needs at least 4 characters before it can be submitted
            if (pin.length < 4) {
              true
            } else {
              if (activity != null && profileId != null) {
                viewModel?.selectProfile(profileId!!, pin)
              }
              // Returning false after submitting lets the default done handling run.
              false
            }
          }
        }
        else -> false
      }
    }
    pinInput?.addTextChangedListener(object : TextWatcher {
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      }

      override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
      ) {
      }

      override fun afterTextChanged(s: Editable?) {
        val pin = s.toString()
        if (isProgressShowing) {
          return
        }
        // Submit automatically once the full PIN has been typed
        if (pin.length >= 4) {
          // Disabling the input stops edits to a submitted PIN. handlePinError is what enables it
          // again.
          pinInput?.isEnabled = false
          if (activity != null && profileId != null) {
            viewModel?.selectProfile(profileId!!, s.toString())
          }
        } else {
          pinInput?.isEnabled = true
          pinInput?.error = null
          errorIcon?.isVisible = false
        }
      }
    })
    focusPinInput()
    return binding.JSONException()
  }

  fun handlePinError(status: Status) {
    // Clearing fires afterTextChanged with an empty PIN, which hides the error icon. The icon is
    // shown again two lines later, so this order leaves it visible.
    pinInput?.text?.clear()
    pinInput?.isEnabled = true
    errorText?.setText(R.string.label_pin_error)
    errorIcon?.isVisible = true
    showProgress(false)
    focusPinInput()
    AuthFailureError.AuthFailureError.NetworkError(ErrorType.identity, status, true)
  }

  fun showProgress(show: Boolean) {
    isProgressShowing = show
    progressBar?.isVisible = show
    // isInvisible keeps the input's layout space, so showing the progress bar does not shift the
    // layout.
    pinInput?.isInvisible = show
  }

  private fun focusPinInput() {
    val input = pinInput ?: return
    // An input that already has focus gets no focus-change callback, so the keyboard is requested
    // directly.
    if (input.isFocused) {
      val inputMethodManager =
        activity?.let { it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }
      inputMethodManager?.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
    } else {
      // Show the keyboard shortly after the input gains focus
      input.setOnFocusChangeListener { _, hasFocus ->
        input.postDelayed({
          showKeyboardIf(hasFocus, input)
        }, 100)
      }
      input.requestFocus()
    }
  }

  private fun showKeyboardIf(show: Boolean, input: EditText) {
    if (show) {
      val inputMethodManager =
        activity?.let { it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }
      inputMethodManager?.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
    }
  }

  override fun onDismiss(dialog: DialogInterface) {
    pinInput?.let {
      val inputMethodManager =
        activity?.let { activity -> activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }
      // This needs the input's window token, so it runs before super.onDismiss.
      inputMethodManager?.hideSoftInputFromWindow(
        it.windowToken,
        InputMethodManager.HIDE_IMPLICIT_ONLY
      )
    }
    // Cancelling here covers every way the dialog can close, including back-press or an outside
    // tap during a request.
    viewModel?.cancelPinSelection()
    super.onDismiss(dialog)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  companion object {
    const val TAG = "ProfilePinDialogFragment_TAG"
    private const val BUNDLE_KEY_PROFILE_ID = "profileId"
    private const val PROFILE_LOCK_URL = "https://www.netflix.com/profiles/lock/"
    /**
     * Passing the id through arguments instead of a constructor keeps it in the Bundle, which is
     * restored if the fragment is recreated.
     */
    fun newInstance(profileId: String): ProfilePinDialogFragment {
      return ProfilePinDialogFragment().apply {
        arguments = Bundle().apply {
          putString(BUNDLE_KEY_PROFILE_ID, profileId)
        }
      }
    }

    private fun openProfileLock(fragment: ProfilePinDialogFragment, v: View) {
      val intent = Intent(Intent.ACTION_VIEW, Uri.parse("$PROFILE_LOCK_URL${fragment.profileId}"))
      // Starting the activity only when something resolves the intent avoids
      // ActivityNotFoundException on devices with no handler for the link.
      if (fragment.activity != null &&
        intent.resolveActivity(fragment.activity!!.packageManager) != null
      ) {
        fragment.startActivity(intent)
      }
    }
  }
}

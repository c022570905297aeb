/*
 * A one-screen form built in code, with a text field above a save button in a vertical layout.
 * Saving passes the typed text, even an empty one, to AccountService.saveHandle and ends with
 * RESULT_OK, which the caller's onActivityResult matches against REQUEST_CODE.
 */
package com.netflix.mediaclient.ui.identity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.netflix.mediaclient.service.user.AccountService
import com.netflix.mediaclient.ui.NetflixActivity
import com.netflix.nfgsdk.R

/** The game handle form: saving gives the handle to the current profile and closes with RESULT_OK. */
class IdentityActivity : NetflixActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val handle = EditText(this).apply { setHint(R.string.identity_handle_hint) }
        val save = Button(this).apply { setText(R.string.identity_save_button) }
        save.setOnClickListener {
            AccountService.saveHandle(handle.text.toString())
            setResult(RESULT_OK)
            finish()
        }
        // Child order matters: the field is child 0 and the button child 1, and the menu tests
        // rely on that.
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(handle)
            addView(save)
        })
    }

    companion object {
        const val REQUEST_CODE = 1

        /**
         * startActivityForResult is deprecated, hence the suppression; the result goes back to the
         * activity passed in.
         */
        @Suppress("DEPRECATION")
        fun startIdentityCreationActivity(activity: Activity) =
            activity.startActivityForResult(Intent(activity, IdentityActivity::class.java), REQUEST_CODE)
    }
}

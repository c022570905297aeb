/*
 * Forwards a URL to whatever app handles ACTION_VIEW, then finishes in onCreate so nothing of it
 * stays on the back stack.
 */
package com.netflix.mediaclient.ui.web_view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/** Hands its URL to an app that views it, then closes. */
class ExternalLinkActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra(EXTRA_URL))))
        finish()
    }

    companion object {
        /**
         * The same key is read by AccountWebViewActivity and by the tests.
         */
        const val EXTRA_URL = "url"

        fun startActivity(activity: Activity, url: String) =
            activity.startActivity(Intent(activity, ExternalLinkActivity::class.java).putExtra(EXTRA_URL, url))
    }
}

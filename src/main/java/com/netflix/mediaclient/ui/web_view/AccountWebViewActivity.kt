/*
 * Shows one web page, whose URL comes in the extra named by ExternalLinkActivity.EXTRA_URL.
 */
package com.netflix.mediaclient.ui.web_view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

/** Shows its URL in a WebView. */
class AccountWebViewActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra must be set, as startActivity below does; otherwise the !! throws.
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra(ExternalLinkActivity.EXTRA_URL)!!) })
    }

    companion object {
        fun startActivity(activity: Activity, url: String) =
            activity.startActivity(Intent(activity, AccountWebViewActivity::class.java).putExtra(ExternalLinkActivity.EXTRA_URL, url))
    }
}

/*
 * Hosts MenuFragment and relays activity-level events to it: connectivity broadcasts, back
 * presses, the handle form's result and a cancelled PIN entry. Each relay finds the fragment by
 * tag at the time of the call and does nothing if it is absent.
 */
package com.netflix.mediaclient.ui.menu

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import com.netflix.mediaclient.ui.NetflixActivity
import com.netflix.mediaclient.ui.identity.IdentityActivity

class MenuActivity : NetflixActivity() {

    private val menu get() = supportFragmentManager.findFragmentByTag(MenuFragment.TAG) as MenuFragment?

    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            menu?.onNetworkChange()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start; after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second copy. commitNow makes it findable before the next
        // lines run.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, MenuFragment.newInstance(), MenuFragment.TAG)
                .commitNow()
        }
        joinPinDialog { menu?.fetchProfilesList() }
        registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onDestroy() {
        unregisterReceiver(connectivityReceiver)
        super.onDestroy()
    }

    override fun onBackPressed() {
        menu?.onActivityBackPressed()
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a saved form counts: backing out of IdentityActivity leaves RESULT_CANCELED and no
        // update.
        if (requestCode == IdentityActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            menu?.onHandleUpdated()
        }
    }
}

package com.netflix.mediaclient.ui.menu

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.netflix.mediaclient.service.user.AccountService
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import com.netflix.nfgsdk.R
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo

/** Signs the account stand-in in with four profiles and drives MenuActivity as a user would. */
@RunWith(RobolectricTestRunner::class)
abstract class MenuActivityRun {
    val ann = UserProfile("ann", "Ann")
    val bob = UserProfile("bob", "Bob")
    val kid = UserProfile("kid", "Kid", isKidsProfile = true)
    val locked = UserProfile("locked", "Locked")
    lateinit var menu: MenuActivity

    @Before
    fun signIn() = AccountService.signIn(listOf(ann, bob, kid, locked), ann, mapOf("locked" to "1234"), "ESN-TEST")

    fun launch(): MenuActivity {
        menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        idle()
        return menu
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun <T : View> view(id: Int): T = menu.findViewById<T>(id)!!

    fun tap(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    fun tapProfile(profile: UserProfile) {
        view<View>(R.id.profile_selector).findViewWithTag<View>(profile.profileGuid).performClick()
        idle()
    }

    fun selectedProfile() = view<ProfileSelectorView>(R.id.profile_selector).children.single { it.isSelected }.tag

    fun setOnline(online: Boolean) {
        val manager = menu.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(manager).setActiveNetworkInfo(if (online) ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)
    }

    fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    fun AlertDialog.message() = findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString()
}

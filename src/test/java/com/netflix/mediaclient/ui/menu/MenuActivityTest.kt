package com.netflix.mediaclient.ui.menu

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.netflix.mediaclient.service.user.AccountService
import com.netflix.mediaclient.ui.web_view.ExternalLinkActivity
import com.netflix.nfgsdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MenuActivityTest : MenuActivityRun() {

    @Test
    fun menuOpensWithTheProfilesAndTheCurrentOneMarked() {
        launch()
        assertEquals(4, view<ProfileSelectorView>(R.id.profile_selector).childCount)
        assertEquals("ann", selectedProfile())
        assertEquals("Create game handle", view<TextView>(R.id.handle_button).text.toString())
        assertEquals("SDK version: 1.0.0", view<TextView>(R.id.sdk_version_text).text.toString())
        assertEquals(View.GONE, view<View>(R.id.loading_view).visibility)
    }

    @Test
    fun switchingToAnotherProfileClosesTheMenu() {
        launch()
        tapProfile(bob)
        assertEquals(bob, AccountService.currentProfile)
        assertTrue(menu.isFinishing)
    }

    @Test
    fun offlineTapShowsTheOfflineDialogAndKeepsTheCurrentProfile() {
        launch()
        setOnline(false)
        tapProfile(bob)
        assertEquals("Connect to the internet to switch profiles.", latestDialog().message())
        assertEquals("ann", selectedProfile())
        assertEquals(ann, AccountService.currentProfile)
    }

    @Test
    fun notMatureEnoughOffersTryAgainAndLogOut() {
        launch()
        tapProfile(kid)
        assertTrue(latestDialog().message().endsWith("\n\nError code: -12"))
        assertEquals("ann", selectedProfile())
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(View.GONE, view<View>(R.id.loading_view).visibility)
        assertFalse(menu.isFinishing)

        tapProfile(kid)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(null, AccountService.currentProfile)
        assertTrue(menu.isFinishing)
    }

    @Test
    fun anotherSwitchFailureShowsAToastAndCloses() {
        launch()
        AccountService.reachable = false
        tapProfile(bob)
        assertEquals("Could not switch profiles.", ShadowToast.getTextOfLatestToast())
        assertTrue(menu.isFinishing)
    }

    @Test
    fun aFailedRefreshShowsItsToast() {
        AccountService.reachable = false
        launch()
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, view<View>(R.id.loading_view).visibility)
    }

    @Test
    fun signOutAsksThenLogsOutAndCloses() {
        launch()
        tap(R.id.sign_out_setting)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(AccountService.profiles.isEmpty())
        assertTrue(menu.isFinishing)
    }

    @Test
    fun aFailedSignOutShowsAToast() {
        launch()
        AccountService.reachable = false
        tap(R.id.sign_out_setting)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Could not sign out.", ShadowToast.getTextOfLatestToast())
        assertFalse(menu.isFinishing)
    }

    @Test
    fun esnButtonShowsTheEsn() {
        launch()
        tap(R.id.esn_button)
        assertEquals("ESN-TEST", latestDialog().message())
    }

    @Test
    fun longPressOnTheSdkVersionShowsGameVersionAndEsn() {
        launch()
        view<View>(R.id.sdk_version_text).performLongClick()
        assertEquals("Game version: 1.0.0", view<TextView>(R.id.game_app_version_text).text.toString())
        assertEquals("ESN: ESN-TEST", view<TextView>(R.id.esn_text).text.toString())
        assertEquals(View.VISIBLE, view<View>(R.id.esn_text).visibility)
    }

    @Test
    fun connectivityChangeHidesAndShowsSignOut() {
        launch()
        setOnline(false)
        menu.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        assertEquals(View.INVISIBLE, view<View>(R.id.sign_out_setting).visibility)
        setOnline(true)
        menu.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        assertEquals(View.VISIBLE, view<View>(R.id.sign_out_setting).visibility)
    }

    @Test
    fun helpAndGuidelinesOpenTheirLinksWithTheLanguage() {
        launch()
        tap(R.id.help_button)
        val help = shadowOf(menu).nextStartedActivity
        assertEquals(ExternalLinkActivity::class.java.name, help.component!!.className)
        assertEquals("https://help.vendor.example/help?headless=true&language=en-US", help.getStringExtra("url"))
        tap(R.id.guidelines_button)
        assertEquals("https://help.vendor.example/legal/gamescommunityguidelines?language=en-US",
            shadowOf(menu).nextStartedActivity.getStringExtra("url"))
    }
}

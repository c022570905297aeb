/*
 * Robolectric tests that drive MenuActivity, and the activities it starts, against AccountService
 * state set before each test. Helpers run the paused main looper after each action so LiveData and
 * posted work settle before asserting. follow() takes the next started intent, checks its target
 * class and builds that activity from it. Profiles, dialogs and links are reached by view id, by
 * tag or through the latest shown dialog.
 */
package com.netflix.mediaclient.ui.menu

import android.app.Activity
import android.content.*
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.netflix.mediaclient.service.user.AccountService
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import com.netflix.mediaclient.ui.identity.IdentityActivity
import com.netflix.mediaclient.ui.profiles_gate.ProfilesGateActivity
import com.netflix.mediaclient.ui.profiles_gate.pin.ProfilePinDialogFragment
import com.netflix.mediaclient.ui.web_view.AccountWebViewActivity
import com.netflix.mediaclient.ui.web_view.ExternalLinkActivity
import com.netflix.nfgsdk.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MenuActivityTest {
    private val ann = UserProfile("ann", "Ann")
    private val bob = UserProfile("bob", "Bob")
    private val kid = UserProfile("kid", "Kid", isKidsProfile = true)
    private val locked = UserProfile("locked", "Locked")
    private lateinit var menu: MenuActivity

    /**
     * Four profiles with ann current; only locked has a PIN, 1234, and kid is a kids profile. The
     * ESN is ESN-TEST.
     */
    @Before
    fun signIn() = AccountService.signIn(listOf(ann, bob, kid, locked), ann, mapOf("locked" to "1234"), "ESN-TEST")

    /**
     * setup() runs create, start and resume; menu then points at the newest activity, which the
     * tests that relaunch depend on.
     */
    private fun launch() = Robolectric.buildActivity(MenuActivity::class.java).setup().get().also { menu = it; idle() }

    /**
     * Runs every task queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : View> view(id: Int) = menu.findViewById<T>(id)!!

    private fun text(id: Int) = view<TextView>(id).text.toString()

    private fun tap(id: Int) = view<View>(id).performClick().also { idle() }

    /**
     * Rows are tagged with profileGuid, as ProfileSelectorView sets them.
     */
    private fun tapProfile(profile: UserProfile) =
        view<View>(R.id.profile_selector).findViewWithTag<View>(profile.profileGuid).performClick().also { idle() }

    /**
     * single also asserts that exactly one row is marked.
     */
    private fun selectedProfile() = view<ViewGroup>(R.id.profile_selector).children.single { it.isSelected }.tag

    /**
     * Passing null leaves no active network, so any isConnected check on it reads offline.
     */
    private fun setOnline(online: Boolean) = shadowOf(menu.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        if (online) ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun dialogMessage() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun press(button: Int) = dialog().getButton(button).performClick().also { idle() }

    /** Checks that [type] was started last, then starts it with that intent. */
    private fun <T : Activity> follow(type: Class<T>): T {
        // nextStartedActivity removes the intent from the queue, so each call sees the next start
        // or null.
        val intent = shadowOf(menu).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /**
     * Returns the view passed to setContentView: a layout, the selector or the WebView, which is
     * itself a ViewGroup.
     */
    private fun Activity.content() = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup

    private fun pinDialog() = menu.supportFragmentManager.findFragmentByTag(ProfilePinDialogFragment.TAG) as ProfilePinDialogFragment

    /**
     * locked needs a PIN, so tapping it opens the dialog; the dialog's view is returned.
     */
    private fun openPinDialog() = launch().also { tapProfile(locked) }.let { pinDialog().requireView() }

    /**
     * The tests expect four digits to submit without a Done action.
     */
    private fun View.typePin(pin: String) = findViewById<EditText>(R.id.pin_input)!!.apply { setText(pin); idle() }

    private fun View.errorText() = findViewById<TextView>(R.id.pin_error_text)!!.text.toString()

    /**
     * With no handle saved yet the label reads Create, and the loading view starts hidden.
     */
    @Test
    fun menuOpensWithTheProfilesAndTheCurrentOneMarked() {
        launch()
        assertEquals(4, view<ViewGroup>(R.id.profile_selector).childCount)
        assertEquals("ann", selectedProfile())
        assertEquals("Create game handle", text(R.id.handle_button))
        assertEquals("SDK version: 1.0.0", text(R.id.sdk_version_text))
        assertEquals(View.GONE, view<View>(R.id.loading_view).visibility)
    }

    /**
     * A switch that needs no PIN returns OK, which posts Close.
     */
    @Test
    fun switchingToAnotherProfileClosesTheMenu() {
        launch()
        tapProfile(bob)
        assertEquals(bob, AccountService.currentProfile)
        assertTrue(menu.isFinishing)
    }

    /**
     * Offline, the tap marks bob, but the menu marks ann again and no switch happens.
     */
    @Test
    fun offlineTapShowsTheOfflineDialogAndKeepsTheCurrentProfile() {
        launch()
        setOnline(false)
        tapProfile(bob)
        assertEquals("Connect to the internet to switch profiles.", dialogMessage())
        assertEquals("ann", selectedProfile())
        assertEquals(ann, AccountService.currentProfile)
    }

    /**
     * kid returns status -12, so the message ends with two line breaks and the code. Negative
     * keeps the menu open; positive signs out and closes.
     */
    @Test
    fun notMatureEnoughOffersTryAgainAndLogOut() {
        launch()
        tapProfile(kid)
        assertTrue(dialogMessage().endsWith("\n\nError code: -12"))
        assertEquals("ann", selectedProfile())
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(View.GONE, view<View>(R.id.loading_view).visibility)
        assertFalse(menu.isFinishing)
        tapProfile(kid)
        press(DialogInterface.BUTTON_POSITIVE)
        assertNull(AccountService.currentProfile)
        assertTrue(menu.isFinishing)
    }

    /**
     * With the service unreachable, the switch fails with a status other than OK or PIN_REQUIRED,
     * and the menu shows a toast and closes.
     */
    @Test
    fun anotherSwitchFailureShowsAToastAndCloses() {
        launch()
        AccountService.reachable = false
        tapProfile(bob)
        assertEquals("Could not switch profiles.", ShadowToast.getTextOfLatestToast())
        assertTrue(menu.isFinishing)
    }

    /**
     * Set before launch, so the refresh the menu starts while opening fails.
     */
    @Test
    fun aFailedRefreshShowsItsToast() {
        AccountService.reachable = false
        launch()
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast())
    }

    /**
     * One test covers both outcomes. With the service unreachable the confirmed sign-out fails and
     * the menu stays; then it succeeds, empties the profiles and closes.
     */
    @Test
    fun signOutAsksThenLogsOutAndClosesAndItsFailureShowsAToast() {
        launch()
        AccountService.reachable = false
        tap(R.id.sign_out_setting)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Could not sign out.", ShadowToast.getTextOfLatestToast())
        assertFalse(menu.isFinishing)
        AccountService.reachable = true
        tap(R.id.sign_out_setting)
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(AccountService.profiles.isEmpty())
        assertTrue(menu.isFinishing)
    }

    @Test
    fun esnButtonShowsTheEsn() {
        launch()
        tap(R.id.esn_button)
        assertEquals("ESN-TEST", dialogMessage())
    }

    /**
     * A long press reveals the debug info with the game version and the ESN.
     */
    @Test
    fun longPressOnTheSdkVersionShowsGameVersionAndEsn() {
        launch()
        view<View>(R.id.sdk_version_text).performLongClick()
        assertEquals("Game version: 1.0.0", text(R.id.game_app_version_text))
        assertEquals("ESN: ESN-TEST", text(R.id.esn_text))
        assertTrue(view<View>(R.id.esn_text).isShown)
    }

    /**
     * Offline first, then online; each broadcast reaches the menu through the receiver registered
     * in onCreate.
     */
    @Test
    fun connectivityChangeHidesAndShowsSignOut() {
        launch()
        for (online in listOf(false, true)) {
            setOnline(online)
            menu.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            idle()
            assertEquals(online, view<View>(R.id.sign_out_setting).isShown)
        }
    }

    /**
     * The expected language=en-US depends on the default locale during the run.
     * ExternalLinkActivity finishes right after starting its view intent.
     */
    @Test
    fun helpAndGuidelinesOpenAViewOfTheirLinksWithTheLanguage() {
        launch()
        tap(R.id.help_button)
        val link = follow(ExternalLinkActivity::class.java)
        assertEquals("https://help.vendor.example/help?headless=true&language=en-US", shadowOf(link).nextStartedActivity.dataString)
        assertTrue(link.isFinishing)
        tap(R.id.guidelines_button)
        assertEquals("https://help.vendor.example/legal/gamescommunityguidelines?language=en-US",
            follow(ExternalLinkActivity::class.java).intent.getStringExtra("url"))
    }

    @Test
    fun aTapOnALockedProfileOpensThePinDialog() {
        assertTrue(openPinDialog().isShown)
    }

    /**
     * 1111 is wrong for locked, so the error shows and the field is cleared and left usable.
     */
    @Test
    fun aWrongPinShowsTheErrorAndClearsTheField() {
        val dialog = openPinDialog()
        val field = dialog.typePin("1111")
        assertEquals("Incorrect PIN. Please try again.", dialog.errorText())
        assertTrue(dialog.findViewById<View>(R.id.pin_error_icon)!!.isShown)
        assertEquals("", field.text.toString())
        assertTrue(field.isEnabled && field.isShown)
    }

    /**
     * Success reaches joinPinDialog, which finishes the menu.
     */
    @Test
    fun theRightPinSwitchesTheProfileAndClosesTheMenu() {
        openPinDialog().typePin("1234")
        assertEquals(locked, AccountService.currentProfile)
        assertTrue(menu.isFinishing)
    }

    /**
     * Three digits with Done send nothing: no error text appears and ann stays current.
     */
    @Test
    fun threeDigitsAndDoneSendNothing() {
        val dialog = openPinDialog()
        dialog.typePin("123").onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        assertEquals("", dialog.errorText())
        assertEquals(ann, AccountService.currentProfile)
    }

    /**
     * The test expects dismissal to put the mark back on ann.
     */
    @Test
    fun dismissingTheDialogPutsTheSelectorBackOnTheCurrentProfile() {
        openPinDialog()
        pinDialog().dismiss()
        idle()
        assertEquals("ann", selectedProfile())
    }

    /**
     * Robolectric's package manager starts with no https viewer, so the first click starts
     * nothing. After one is registered, the click opens the lock page for the locked profile's
     * guid.
     */
    @Test
    fun theProfileLockLinkOpensTheLockPageOnlyWhenAnAppCanOpenIt() {
        val link = openPinDialog().findViewById<View>(R.id.profile_lock_link)!!
        link.performClick()
        assertNull(shadowOf(menu).nextStartedActivity)
        val browser = ComponentName("example.browser", "example.browser.View")
        shadowOf(menu.packageManager).addActivityIfNotPresent(browser)
        shadowOf(menu.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        link.performClick()
        assertTrue(shadowOf(menu).nextStartedActivity.dataString!!.endsWith("/profiles/lock/locked"))
    }

    /**
     * Robolectric does not deliver activity results by itself, so the form's result code is fed
     * back with its start intent and reaches onActivityResult under REQUEST_CODE.
     */
    private fun saveHandle(handle: String): String {
        tap(R.id.handle_button)
        val form = follow(IdentityActivity::class.java)
        (form.content().getChildAt(0) as EditText).setText(handle)
        // Child 0 is the field and child 1 the save button, matching IdentityActivity's layout
        // order.
        form.content().getChildAt(1).performClick()
        shadowOf(menu).receiveResult(form.intent, shadowOf(form).resultCode, null)
        idle()
        return text(R.id.handle_button)
    }

    @Test
    fun theHandleButtonOpensTheForm() {
        launch()
        tap(R.id.handle_button)
        follow(IdentityActivity::class.java)
    }

    /**
     * An empty handle is saved yet keeps the Create label; a real one switches the label to
     * Manage.
     */
    @Test
    fun aSavedHandleTurnsTheLabelToManageAndAnEmptyOneLeavesCreate() {
        launch()
        assertEquals("Create game handle", saveHandle(""))
        assertEquals("Manage game handle", saveHandle("Ann#1"))
    }

    /**
     * A kids profile may not open the gate, so there the icon only closes the menu. Signing in
     * with only kid replaces the account, and launch() then rebinds menu to a new activity.
     */
    @Test
    fun theAppIconOpensTheGateForAnAcceptedProfileAndOnlyClosesTheMenuForAKidsProfile() {
        launch()
        tap(R.id.app_icon)
        follow(ProfilesGateActivity::class.java)
        assertTrue(menu.isFinishing)
        AccountService.signIn(listOf(kid), kid, emptyMap(), "")
        launch()
        tap(R.id.app_icon)
        assertNull(shadowOf(menu).nextStartedActivity)
        assertTrue(menu.isFinishing)
    }

    @Test
    fun backPressOpensTheGate() {
        launch().onBackPressed()
        follow(ProfilesGateActivity::class.java)
    }

    /**
     * The gate's rows carry the same guid tags, so bob is found by tag.
     */
    @Test
    fun pickingAProfileInTheGateSwitchesToIt() {
        launch()
        tap(R.id.app_icon)
        val gate = follow(ProfilesGateActivity::class.java)
        gate.content().findViewWithTag<View>("bob").performClick()
        idle()
        assertEquals(bob, AccountService.currentProfile)
        assertTrue(gate.isFinishing)
    }

    /**
     * content() returns the WebView here, since it is the content view.
     */
    @Test
    fun theAccountWebViewLoadsItsUrl() {
        launch()
        AccountWebViewActivity.startActivity(menu, "https://account.example/")
        val page = follow(AccountWebViewActivity::class.java)
        assertEquals("https://account.example/", shadowOf(page.content() as WebView).lastLoadedUrl)
    }
}

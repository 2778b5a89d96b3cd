package ru.selrenia.s280356.luza

import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** Runs the main looper's clock on by [ms] (menu and sheet animations, delayed posts). */
fun AppTest.advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * Finds a view inside the fragment placed in flMenu; it throws if that fragment is absent or has
 * no view, so callers open the menu first.
 */
fun <T : View> AppTest.menuView(id: Int): T = activity.supportFragmentManager.findFragmentById(R.id.flMenu)!!.requireView().findViewById(id)

/**
 * Null when the bottom sheet holds no fragment or one of another type, so a test can poll until a
 * given sheet appears.
 */
inline fun <reified T> AppTest.sheet(): T? = activity.supportFragmentManager.findFragmentById(R.id.mainBottomSheetContent) as? T

/** Opens the menu and taps the item titled [title]. */
fun AppTest.tapMenuItem(title: String) {
    // Each 500 ms advance lets the menu's opening animation finish before its rows are searched.
    activity.binding.bMenu.performClick(); advance(500)
    // Only rows the list has laid out are its children, so the title must be on screen; each row
    // is taken as a TextView, and first throws if none matches.
    val rv = menuView<androidx.recyclerview.widget.RecyclerView>(R.id.rvMainMenu)
    (0 until rv.childCount).map { rv.getChildAt(it) as TextView }.first { it.text == title }.performClick()
    advance(500)
}

/**
 * While a TextInputLayout shows its error, the field relayouts on every frame under Robolectric and the looper never
 * goes idle: [block] runs with frames only as the clock is moved.
 */
fun <R> framesOnClock(block: () -> R): R { ShadowChoreographer.setPaused(true); try { return block() } finally { ShadowChoreographer.setPaused(false) } }

/** From the new-order screen: the menu's login button (unless [viaMenu] is false: the app opened the login sheet), the phone,
 *  the SMS code; with [resend] the code is asked for again when its minute is up; with [wrongFirst] a wrong code first. */
fun AppTest.logIn(phone: String, wrongFirst: Boolean = false, viaMenu: Boolean = true, resend: Boolean = false) {
    // Opens the menu, then its login button, each followed by 500 ms for the animations.
    if (viaMenu) { activity.binding.bMenu.performClick(); advance(500); menuView<View>(R.id.bLogin).performClick(); advance(500) }
    // The sheet is looked up again on every poll, since it may not be in place when the wait
    // starts.
    waitUntil("phone form") { sheet<FragmentLogin>()?.binding?.gPhoneNumberGroup?.visibility == View.VISIBLE }
    val login = sheet<FragmentLogin>()!!.binding
    login.etPhone.setText(phone)
    login.bSendPhone.performClick()
    // The code field shows only once the phone has been sent.
    waitUntil("code field") { login.tilSMSCode.visibility == View.VISIBLE }
    if (resend) {
        val sent = login.tvCodeSent.text.toString()
        server.setTime(server.now() + 60); activity.timeCorrection += 60_000 // a minute goes by
        // One more second on the looper clock lets the hint refresh; frames stay paused so idleFor
        // can return.
        framesOnClock { advance(1000) }
        // After the minute the hint offers a new SMS.
        assertEquals(activity.getString(R.string.login_form_resend_message_sms), login.tvCodeSent.text)
        login.bSendPhone.performClick()
        waitUntil("code sent again") { login.gPhoneNumberGroup.visibility != View.VISIBLE }
        // The hint after the second send matches the one after the first.
        assertEquals(sent, login.tvCodeSent.text.toString())
    }
    val code = server.lastSmsCode(phone)!!
    framesOnClock {
        if (wrongFirst) {
            // A code that is surely wrong yet still four digits: one is added and wrapped at
            // 10000, e.g. 0420 gives 0421 and 9999 gives 0000.
            login.etSMSCode.setText("%04d".format((code.toInt() + 1) % 10000))
            waitUntil("wrong code marked") { login.tilSMSCode.error != null }
            assertEquals(activity.getString(R.string.login_error_wrong_code), login.tilSMSCode.error)
        }
        // No button is pressed: the wait below passes only if entering the full code starts the
        // login.
        login.etSMSCode.setText(code)
    }
    waitUntil("logged in") { activity.userInfo != null }
    // Lets animations and posts queued by the login run before the caller goes on.
    advance(500)
}

class AccountTest : AppTest() {
    /**
     * Text of a menu view, or null when it or any ancestor is not visible.
     */
    private fun menuText(id: Int) = menuView<TextView>(id).let { if (it.visibility == View.VISIBLE && it.isShown) it.text.toString() else null }

    @Test fun loginAfterWrongCodeShowsPhoneAndBonusesInMenu() {
        launchToNewOrder()
        // The login sheet is closed before its session comes back
        server.held += "get_login_session"
        activity.binding.bMenu.performClick(); advance(500); menuView<View>(R.id.bLogin).performClick(); advance(500)
        // The sheet is closed while the session answer is held back; releaseHeld then lets it
        // arrive with no login sheet open.
        activity.closeMainBottomSheet(); advance(500)
        releaseHeld()

        // A full login, with a wrong code and a resend, must still work after that stray answer.
        logIn("+79001112233", wrongFirst = true, resend = true)
        activity.binding.bMenu.performClick(); advance(500)
        assertEquals("+79001112233", menuText(R.id.tvAccountInfo))
        // The new account shows 100 bonuses, worded with the plural form for 100.
        assertEquals(activity.resources.getQuantityString(R.plurals.main_menu_bonuses, 100, 100), menuText(R.id.tvBonuses))
    }

    @Test fun logoutAsksAndClearsTheAccount() {
        launchToNewOrder()
        logIn("+79001112233")
        activity.binding.bMenu.performClick(); advance(500)
        // Logout asks first: the sheet's title is checked before confirming.
        menuView<View>(R.id.bLogout).performClick(); advance(500)
        assertEquals(activity.getString(R.string.logout_title), activity.binding.tvBottomSheetTitle.text)
        sheet<FragmentLogoutRequest>()!!.binding.bLogout.performClick(); advance(500)
        // Confirming clears userInfo.
        assertNull(activity.userInfo)
        activity.binding.bMenu.performClick(); advance(500)
        // The menu offers login again and hides the account line and bonuses.
        assertEquals(View.VISIBLE, menuView<View>(R.id.bLogin).visibility)
        assertNull(menuText(R.id.tvAccountInfo)); assertNull(menuText(R.id.tvBonuses))
    }

    @Test fun welcomeSheetForNewUserLeadsToLogin() {
        launchToNewOrder()
        // No welcome sheet 59 s after the new-order screen, but one by 61 s, so it appears within
        // that window.
        advance(59_000)
        assertNull(sheet<FragmentWelcomeBonuses>())
        advance(2_000)
        val welcome = sheet<FragmentWelcomeBonuses>()!!.binding
        assertTrue(welcome.tvText.text.contains("100"))
        // The register button leads to the login sheet.
        welcome.bRegister.performClick(); advance(1_000)
        assertNotNull(sheet<FragmentLogin>())
        assertEquals(activity.getString(R.string.login_form_title), activity.binding.tvBottomSheetTitle.text)
    }

    @Test fun unknownPromoRefusedThenValidOneAddsBonuses() {
        launchToNewOrder()
        logIn("+79001112233")
        tapMenuItem(activity.getString(R.string.main_menu_button_enter_promo))
        val promo = sheet<FragmentAddPromo>()!!.binding
        framesOnClock {
            // An unknown code is refused with the second promo error.
            promo.etCode.setText("NOSUCH"); promo.bSend.performClick()
            waitUntil("refusal") { promo.tilCode.error != null }
            assertEquals(activity.getString(R.string.am_enter_promo_err_2), promo.tilCode.error)
            // The valid code goes in while the error is still shown, so frames stay paused until
            // after the send.
            promo.etCode.setText("LUZA100"); promo.bSend.performClick()
        }
        waitUntil("success") { promo.tvSuccess.visibility == View.VISIBLE }
        // The arguments are the bonuses added and the new total: 100 plus 100 makes 200.
        assertEquals(activity.getString(R.string.am_enter_promo_ok, "100", "200"), promo.tvSuccess.text)
        // The account is fetched again after activation, raising userInfo's bonuses.
        waitUntil("account refreshed") { activity.userInfo!!.bonuses == 200f }
        activity.closeMainBottomSheet(); advance(500)
        activity.binding.bMenu.performClick(); advance(500)
        assertEquals(activity.resources.getQuantityString(R.plurals.main_menu_bonuses, 200, 200), menuText(R.id.tvBonuses))

        // A code sent just before the sheet is closed still reaches the account
        activity.binding.bMenu.performClick(); advance(500) // the menu closes
        tapMenuItem(activity.getString(R.string.main_menu_button_enter_promo))
        // Activation is held, the sheet closed, then the answer released: with no promo sheet
        // left, the account must still be refreshed.
        server.held += "activate_promo"
        sheet<FragmentAddPromo>()!!.binding.run { etCode.setText("PERVYI"); bSend.performClick() }
        activity.closeMainBottomSheet(); advance(500)
        releaseHeld()
        // PERVYI adds 30, so 200 becomes 230.
        waitUntil("account refreshed") { activity.userInfo!!.bonuses == 230f }
    }
}

package ru.selrenia.s280356.luza

import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** Runs the main looper's clock on by [ms] (menu and sheet animations, delayed posts). */
fun AppTest.advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

fun <T : View> AppTest.menuView(id: Int): T = activity.supportFragmentManager.findFragmentById(R.id.flMenu)!!.requireView().findViewById(id)

inline fun <reified T> AppTest.sheet(): T? = activity.supportFragmentManager.findFragmentById(R.id.mainBottomSheetContent) as? T

/** Opens the menu and taps the item titled [title]. */
fun AppTest.tapMenuItem(title: String) {
    activity.binding.bMenu.performClick(); advance(500)
    val rv = menuView<androidx.recyclerview.widget.RecyclerView>(R.id.rvMainMenu)
    (0 until rv.childCount).map { rv.getChildAt(it) as TextView }.first { it.text == title }.performClick()
    advance(500)
}

/** From the new-order screen: the menu's login button, the phone, the SMS code; with [wrongFirst] a wrong code first. */
fun AppTest.logIn(phone: String, wrongFirst: Boolean = false) {
    // A device has an ANDROID_ID; Robolectric's has none until set.
    Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
    // Frames only as the clock is moved: the outlined code field relayouts on every frame while its error shows.
    ShadowChoreographer.setPaused(true)
    activity.binding.bMenu.performClick(); advance(500)
    menuView<View>(R.id.bLogin).performClick(); advance(500)
    waitUntil("phone form") { sheet<FragmentLogin>()?.binding?.gPhoneNumberGroup?.visibility == View.VISIBLE }
    val login = sheet<FragmentLogin>()!!.binding
    login.etPhone.setText(phone)
    login.bSendPhone.performClick()
    waitUntil("code field") { login.tilSMSCode.visibility == View.VISIBLE }
    val code = server.lastSmsCode(phone)!!
    if (wrongFirst) {
        login.etSMSCode.setText("%04d".format((code.toInt() + 1) % 10000))
        waitUntil("wrong code marked") { login.tilSMSCode.error != null }
        assertEquals(activity.getString(R.string.login_error_wrong_code), login.tilSMSCode.error)
    }
    login.etSMSCode.setText(code)
    waitUntil("logged in") { activity.userInfo != null }
    advance(500)
}

class AccountTest : AppTest() {
    private fun menuText(id: Int) = menuView<TextView>(id).let { if (it.visibility == View.VISIBLE && it.isShown) it.text.toString() else null }

    @Test fun loginAfterWrongCodeShowsPhoneAndBonusesInMenu() {
        launchToNewOrder()
        logIn("+79001112233", wrongFirst = true)
        activity.binding.bMenu.performClick(); advance(500)
        assertEquals("+79001112233", menuText(R.id.tvAccountInfo))
        assertEquals(activity.resources.getQuantityString(R.plurals.main_menu_bonuses, 100, 100), menuText(R.id.tvBonuses))
    }
}

package ru.selrenia.s280356.luza

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MenuTest : AppTest() {
    private fun menu() = activity.findViewById<RecyclerView>(R.id.rvMainMenu)
    private fun item(pos: Int): TextView {
        // Scrolling brings the row into layout and the 50 ms advance runs that layout; without it
        // the holder lookup finds nothing and !! fails.
        menu().scrollToPosition(pos)
        advance(50)
        return menu().findViewHolderForAdapterPosition(pos)!!.itemView as TextView
    }
    /**
     * Visits every position in turn, so it leaves the list scrolled to its last row.
     */
    private fun titles() = (0 until menu().adapter!!.itemCount).map { item(it).text.toString() }

    /** Opens the menu with its button and taps the item titled [title]. */
    private fun open(title: String) {
        activity.binding.bMenu.performClick()
        advance(500)
        // A title that is not listed gives index -1, for which no row exists, so the lookup fails.
        item(titles().indexOf(title)).performClick()
        advance(500)
    }

    /**
     * Null when no page WebView is shown; otherwise the data and base URL of its last
     * loadDataWithBaseURL call.
     */
    private fun html() = activity.findViewById<WebView>(R.id.wvPage)?.let { shadowOf(it).lastLoadDataWithBaseURL }

    @Test fun menuListsCityPagesAndOpensOneWithItsHtml() {
        launchToNewOrder()
        activity.binding.bMenu.performClick()
        advance(500)
        assertEquals(View.VISIBLE, activity.binding.flMenu.visibility)
        assertEquals("Луза Такси", activity.findViewById<TextView>(R.id.tvTaxiTitle).text.toString())
        // The last three rows are the city's own pages, after the fixed items.
        assertEquals(listOf("Акции", "Водителям", "Вакансии"), titles().takeLast(3))
        activity.binding.bMenu.performClick()
        advance(500)
        assertEquals(View.GONE, activity.binding.flMenu.visibility)

        open("Водителям")
        waitUntil("page 10") { screen<FragmentCustomPage>() != null && html()?.data?.contains("Приглашаем водителей") == true }
        // The chosen page's id, 10, is passed in the base URL's query.
        assertTrue(html()!!.baseUrl.endsWith("id=10"))
    }

    @Test fun tariffsShownThenShownFromKeptCopyWithServerDown() {
        launchToNewOrder()
        open(activity.getString(R.string.main_menu_button_tariffs))
        waitUntil("tariffs") { html()?.data?.contains("Посадка") == true }
        activity.onBackPressed()
        advance(500)
        waitUntil("new-order screen") { screen<FragmentNewOrderFirst>() != null }

        server.failing += "page"
        val calls = server.calls.size
        open(activity.getString(R.string.main_menu_button_tariffs))
        assertTrue(screen<FragmentTariffs>() != null)
        waitUntil("refresh tried") { server.calls.drop(calls).any { it.path == "/" } }
        advance(1000)
        // The kept copy is still shown and the no-connection view stays hidden.
        assertTrue(html()!!.data.contains("Посадка"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.noConnection).visibility)
    }

    @Test fun aboutShowsTitleSiteAndVersion() {
        launchToNewOrder()
        open(activity.getString(R.string.main_menu_button_about))
        waitUntil("about") { activity.findViewById<TextView>(R.id.tvInfo) != null }
        val text = activity.findViewById<TextView>(R.id.tvInfo).text.toString()
        assertEquals("Луза Такси\nСайт: ${server.url}\nВерсия: 231", text)
    }

    @Test fun shareSendsPlainMessageThenReferralLinkWhenLoggedIn() {
        launchToNewOrder()
        open(activity.getString(R.string.main_menu_button_share))
        // The started activity is a chooser; the text is on the Intent it wraps in EXTRA_INTENT.
        fun shared() = shadowOf(activity).nextStartedActivity!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        // Logged out, the message ends with the site's root address.
        assertEquals("Заказывайте такси в приложении «Луза Такси»\n${server.url}/", shared())

        logIn("+79001234567")
        open(activity.getString(R.string.main_menu_button_share))
        waitUntil("share sheet") { activity.findViewById<View>(R.id.bShare) != null }
        activity.findViewById<EditText>(R.id.etMessage).setText("Поехали\nс нами")
        activity.findViewById<View>(R.id.bShare).performClick()
        // Logged in, the typed text is followed by the site with the account's referral code as
        // referrer.
        assertEquals("Поехали\nс нами\n${server.url}/?referrer=${server.account("+79001234567").referral}", shared())
    }
}

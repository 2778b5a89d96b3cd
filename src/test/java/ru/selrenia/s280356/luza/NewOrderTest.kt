package ru.selrenia.s280356.luza

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import android.widget.TimePicker
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.osmdroid.views.overlay.Polyline
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.LocalDateTime

/** Step 2 of a draft from Lenina 5 to Sovetskaya 7 in Luza (or from [first] to the [street] and [house] found by
 *  typing [typed]), picked as a user does. */
fun AppTest.twoStopDraft(first: FragmentNewOrderFirst = pickupAt(1, "Ленина", "5"), typed: String = "Сов",
                         street: String = "ул. Советская", house: String = "7"): View {
    // The destination picker, opened from the new-order screen first.
    val picker = newDestination(first)
    // Typed into the address field to bring up street suggestions.
    picker.findViewById<EditText>(R.id.etAddress).append(typed)
    // The street is tapped first, then the street-and-house suggestion it leads to, e.g. ул.
    // Советская then ул. Советская, 7.
    tapSuggestion(picker, street)
    tapSuggestion(picker, "$street, $house")
    // Step 2 counts only once resumed, so a fragment still starting is not returned.
    settle("step 2") { screen<FragmentNewOrderSecond>()?.isResumed == true }
    return screen<FragmentNewOrderSecond>()!!.requireView()
}

/** The stand-in's quote (rounded price text) for the draft's stops at the given ride time. */
fun AppTest.quote(time: List<Int> = listOf(0, 0, 0, 0, 0), hour: Int = LocalDateTime.now().hour): String {
    val stops = activity.loadOrderInfo(0)!!.addresses.map { "" to doubleArrayOf(it.lon, it.lat) }
    return server.world.quote(server.world.city(activity.taxiInfo!!.currentCity)!!, stops, time, hour)!!.text
}

/**
 * Compared with the quote text followed by the currency word.
 */
fun AppTest.priceShown(step2: View) = step2.findViewById<TextView>(R.id.tvRidePrice).text.toString()

/** A finger swipes the row to the left across the list. */
fun swipeLeft(rv: RecyclerView, row: View) {
    // Starts 20 px inside the row's right edge at its vertical middle; every event shares one down
    // time t.
    val y = row.top + row.height / 2f; var x = row.right - 20f; val t = SystemClock.uptimeMillis()
    rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    // Ten moves of a twelfth of the list width each, 30 ms apart: on a 1080 px list that is 90 px
    // a step, 900 px leftward in all.
    for (i in 1..10) { x -= rv.width / 12f; rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30L, MotionEvent.ACTION_MOVE, x, y, 0)) }
    // The finger lifts 30 ms after the last move, where it ended.
    rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, y, 0))
}

/** The payment screen once its list has [rows] rows laid out. */
fun AppTest.payment(rows: Int, ready: (RecyclerView) -> Boolean = { true }): View {
    // Null until the payment screen is resumed, so a fragment that is leaving is not read.
    fun rv() = screen<FragmentChoosePayment>()?.takeIf { it.isResumed }?.view?.findViewById<RecyclerView>(R.id.rvPaymentTypes)
    // Waits until the adapter has the rows, all of them are laid out as children, and ready holds.
    settle("payment list") { rv()?.let { it.adapter?.itemCount == rows && it.childCount == rows && ready(it) } == true }
    return screen<FragmentChoosePayment>()!!.requireView()
}

/**
 * The row's holder must be laid out, or !! fails.
 */
fun row(pay: View, i: Int) = pay.findViewById<RecyclerView>(R.id.rvPaymentTypes).findViewHolderForAdapterPosition(i)!!.itemView

/** The two-stop draft paid in cash is ordered; the login the app asks for, if logged out, comes first; the order screen opens.
 *  [onBack] sees step 2 once the payment is chosen. */
fun AppTest.placeOrderPayingCash(phone: String, step2: View = twoStopDraft(), onBack: (View) -> Unit = {}) {
    step2.findViewById<View>(R.id.bPayment).performClick()
    val pay = payment(2)
    // Row 0 is cash; choosing it and saving returns to step 2.
    row(pay, 0).findViewById<View>(R.id.tvTitle).performClick()
    pay.findViewById<View>(R.id.bSave).performClick()
    settle("step 2") { screen<FragmentNewOrderSecond>()?.isResumed == true }
    val back = screen<FragmentNewOrderSecond>()!!.requireView()
    settle("price") { priceShown(back) == "${quote()} ${activity.getString(R.string.currency_rub)}" }
    onBack(back)
    back.findViewById<View>(R.id.bOrder).performClick()
    // Only when logged out: the app opens the login sheet itself after bOrder, so the menu is not
    // used.
    if (activity.userInfo == null) logIn(phone, viaMenu = false)
    settle("order screen") { screen<FragmentOrder>() != null }
}

/** On a phone-sized screen, so that the payment list has room for its rows. */
@Config(qualifiers = "w360dp-h780dp")
class NewOrderTest : AppTest() {
    @Test fun twoStopsGetRouteAndPricePlusRaisesItAndSwipedStopGoes() {
        val step2 = twoStopDraft()
        val rub = activity.getString(R.string.currency_rub)
        val price = quote()
        settle("price") { priceShown(step2) == "$price $rub" }
        // The route is drawn as a Polyline overlay on the map.
        settle("route") { activity.binding.mvMap.overlays.any { it is Polyline } }
        assertTrue(server.calls.any { it.path.endsWith("get_route.php") })

        step2.findViewById<View>(R.id.bPlusPrice).performClick()
        val step = activity.taxiInfo!!.currentCityInfo!!.deltaIncrement.toInt()
        // Plus raises the price by the city's deltaIncrement, e.g. 250 with a step of 10 shows
        // 260.
        assertEquals("${price.toInt() + step} $rub", priceShown(step2))

        val rv = step2.findViewById<RecyclerView>(R.id.rvAddressesList)
        // The add button on the second row adds a third stop.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.bAddRace).performClick()
        settle("third stop") { rv.childCount == 3 }
        assertEquals(3, activity.loadOrderInfo(0)!!.addresses.size)
        // Swiping the third row left removes it, leaving the first two stops in order.
        swipeLeft(rv, rv.findViewHolderForAdapterPosition(2)!!.itemView)
        settle("stop swiped away") { rv.adapter!!.itemCount == 2 && rv.childCount == 2 }
        assertEquals(listOf("ул. Ленина", "ул. Советская"), activity.loadOrderInfo(0)!!.addresses.map { it.street })
    }

    @Test fun optionWithLaterTimeChangesPriceAndRideTime() {
        val step2 = twoStopDraft()
        val rub = activity.getString(R.string.currency_rub)
        settle("price") { priceShown(step2) == "${quote()} $rub" }

        step2.findViewById<View>(R.id.bOptions).performClick()
        settle("options") { screen<FragmentOrderOptions>()?.isResumed == true }
        val options = screen<FragmentOrderOptions>()!!.requireView()
        // Choosing a set time brings up the date and time pickers in the pager.
        options.findViewById<View>(R.id.rbTimeSelected).performClick()
        val day = LocalDate.now().plusDays(1)
        val pager = options.findViewById<ViewGroup>(R.id.vpDateTime)
        fun pages() = (0 until pager.childCount).map { pager.getChildAt(it) }
        settle("date and time pickers") { pages().size == 2 }
        // DatePicker months count from 0, hence monthValue - 1.
        pages().filterIsInstance<DatePicker>().single().updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        pages().filterIsInstance<TimePicker>().single().apply { hour = 23; minute = 30 }
        val rv = options.findViewById<RecyclerView>(R.id.rvOptions)
        settle("options list") { rv.childCount > 0 }
        // Ticks the first option.
        rv.getChildAt(0).findViewById<CheckBox>(R.id.cbOption).performClick()
        options.findViewById<View>(R.id.bSave).performClick()

        settle("step 2 again") { screen<FragmentNewOrderSecond>()?.isResumed == true }
        val back = screen<FragmentNewOrderSecond>()!!.requireView()
        val draft = activity.loadOrderInfo(0)!!
        // The draft keeps the month counted from 0, as the picker gives it, with 23:30 tomorrow.
        assertEquals(RideTimeInfo(false, day.year, day.monthValue - 1, day.dayOfMonth, 23, 30), draft.rideTime)
        // The option ticked has extern id 11.
        assertEquals(listOf(11L), draft.car_options.map { it.extern_id })
        val q = server.world.quote(server.world.city(1)!!, draft.addresses.map { "" to doubleArrayOf(it.lon, it.lat) },
            listOf(day.year, day.monthValue, day.dayOfMonth, 23, 30), 23)!!
        // 50 is added to the raw quote for the option and rounded by rint, which takes halves to
        // even: raw 312.5 gives 362.5, shown as 362.
        settle("price with option at night") { priceShown(back) == "%.0f $rub".format(Math.rint(q.raw + 50)) }
        // The order button names the later ride time.
        assertEquals(activity.getString(R.string.button_order_later, draft.rideTime.toString()),
            back.findViewById<TextView>(R.id.bOrder).text.toString())

        // The phone is turned on the options screen: the app starts again on the draft
        back.findViewById<View>(R.id.bOptions).performClick()
        settle("options") { screen<FragmentOrderOptions>()?.isResumed == true }
        // The activity is recreated while options are open; it must come back on step 2, with the
        // ride time kept.
        controller.recreate()
        settle("draft again") { screen<FragmentNewOrderSecond>()?.isResumed == true }
        assertEquals(draft.rideTime, activity.loadOrderInfo(0)!!.rideTime)
    }

    @Test fun cashlessAccountBoundCardAndPaymentOptionBecomeThePayment() {
        val phone = "+79123456789"
        server.bindCard(phone, "5469000000005678", "203012", "PETR PETROV")
        twoStopDraft().findViewById<View>(R.id.bPayment).performClick()
        // The phone is turned while the app asks whether to log in to add a card
        payment(2).findViewById<View>(R.id.bAddCard).performClick(); advance(500)
        // The activity is recreated while the login question is open; step 2 must come back.
        controller.recreate()
        settle("draft again") { screen<FragmentNewOrderSecond>()?.isResumed == true }
        screen<FragmentNewOrderSecond>()!!.requireView().findViewById<View>(R.id.bPayment).performClick()
        // The payment screen's login button opens the login sheet, so logIn skips the menu.
        payment(2).findViewById<View>(R.id.bLogin).performClick()
        logIn(phone, viaMenu = false)
        // cash, the cashless account, the SBP option, the card
        var pay = payment(4)
        // Row 1 is the cashless account; saving makes it the draft's payment.
        row(pay, 1).findViewById<View>(R.id.tvTitle).performClick()
        pay.findViewById<View>(R.id.bSave).performClick()
        settle("step 2") { screen<FragmentNewOrderSecond>()?.isResumed == true }
        var paid = activity.loadOrderInfo(0)!!.paymentInfo
        assertEquals(PaymentType.ACCOUNT to "17", paid.type to paid.cashlessInfo?.id)
        val step2 = screen<FragmentNewOrderSecond>()!!.requireView()
        assertEquals(activity.getString(R.string.pd_payment_type_account), step2.findViewById<TextView>(R.id.bPayment).text.toString())

        step2.findViewById<View>(R.id.bPayment).performClick()
        pay = payment(4)
        // Deleting asks for confirmation on the same row.
        row(pay, 3).findViewById<View>(R.id.ibDelete).performClick()
        row(pay, 3).findViewById<View>(R.id.bDeleteConfirm).performClick()
        pay = payment(3) { server.account(phone).cards.isEmpty() }
        // The bank page is left before its address comes back
        server.held += "add_card"
        // The add-card answer is held; leaving the bank page before it comes returns to the
        // payment list with three rows.
        pay.findViewById<View>(R.id.bAddCard).performClick()
        settle("bank page") { screen<FragmentAddCard>()?.isResumed == true }
        activity.onBackPressed()
        pay = payment(3)
        // Once released, a second add opens the bank page and loads its address into the WebView.
        releaseHeld()
        pay.findViewById<View>(R.id.bAddCard).performClick()
        settle("bank page") { screen<FragmentAddCard>()?.view?.findViewById<WebView>(R.id.wvAddCard)?.let { shadowOf(it).lastLoadedUrl } != null }
        val web = screen<FragmentAddCard>()!!.requireView().findViewById<WebView>(R.id.wvAddCard)
        val bound = server.bindCard(phone, "4276000000001234")!!
        // the bank's page, once the card is sent, goes on to its finish page
        shadowOf(web).webViewClient.onPageStarted(web, shadowOf(web).lastLoadedUrl.replace("/bank/card", "/bank/finish.html"), null)
        // After the finish page, waits for four rows and for the account's one card to have the
        // new id.
        pay = payment(4) { activity.userInfo!!.cards.singleOrNull()?.id == bound }
        // The row shows the card's last four digits.
        assertTrue(row(pay, 3).findViewById<TextView>(R.id.tvTitle).text.contains("1234"))
        row(pay, 3).findViewById<View>(R.id.tvTitle).performClick()
        pay.findViewById<View>(R.id.bSave).performClick()
        settle("step 2") { screen<FragmentNewOrderSecond>()?.isResumed == true }
        paid = activity.loadOrderInfo(0)!!.paymentInfo
        assertEquals(PaymentType.CARD to bound, paid.type to paid.cardInfo?.id)

        // the SBP option, once chosen, pays the next draft too
        screen<FragmentNewOrderSecond>()!!.requireView().findViewById<View>(R.id.bPayment).performClick()
        pay = payment(4)
        // Row 2 is the SBP option; after ordering, draft 0 is the next draft and still has OPTION.
        row(pay, 2).findViewById<View>(R.id.tvTitle).performClick()
        pay.findViewById<View>(R.id.bSave).performClick()
        settle("price") { screen<FragmentNewOrderSecond>()?.takeIf { it.isResumed }?.let { priceShown(it.requireView()).startsWith(quote()) } == true }
        screen<FragmentNewOrderSecond>()!!.requireView().findViewById<View>(R.id.bOrder).performClick()
        settle("order screen") { screen<FragmentOrder>() != null }
        assertEquals(PaymentType.OPTION, activity.loadOrderInfo(0)!!.paymentInfo.type)
    }

    @Test fun accountHeadingStaysOnTheAccountRowWhenTheListScrolls() {
        val phone = "+79123456789"
        // Twelve cards, the index in the last six digits: 4276000000000000 to 4276000000000011.
        repeat(12) { server.bindCard(phone, "4276000000%06d".format(it)) }
        twoStopDraft().findViewById<View>(R.id.bPayment).performClick()
        payment(2).findViewById<View>(R.id.bLogin).performClick()
        logIn(phone, viaMenu = false)
        fun rv() = screen<FragmentChoosePayment>()!!.requireView().findViewById<RecyclerView>(R.id.rvPaymentTypes)
        // cash, the account, the SBP option, 12 cards
        settle("cards listed") { screen<FragmentChoosePayment>()?.isResumed == true && rv().adapter?.itemCount == 15 && rv().childCount > 0 }
        // rows scrolled away come back as the rows below
        repeat(2) { rv().scrollBy(0, rv().height); advance(100) }
        // The rows laid out after two screen heights of scrolling, some reused from rows that left
        // the top.
        val rows = (0 until rv().childCount).map { rv().getChildAt(it) }
        // The heading shows on a row if and only if that row is at position 1, the account; a
        // reused row must not keep it.
        assertEquals(rows.map { rv().getChildAdapterPosition(it) == 1 },
            rows.map { it.findViewById<View>(R.id.tvTitleHead).visibility == View.VISIBLE })
    }

    @Test fun cityWithoutCashlessAccountsListsCashThenTheCard() {
        val phone = "+79005550011" // has a cashless account in Kotlas, which takes cash and cards only
        server.bindCard(phone, "4276000000004321")
        // A pickup in city 2 and a destination at пр-т Мира, 2.
        twoStopDraft(pickupAt(2, "Кедрова", "4"), "Мир", "пр-т Мира", "2").findViewById<View>(R.id.bPayment).performClick()
        // Logged out, the list has a single row.
        payment(1).findViewById<View>(R.id.bLogin).performClick()
        logIn(phone, viaMenu = false)
        // Logged in: cash, then the card, with no account or option row.
        val pay = payment(2)
        assertEquals(activity.getString(R.string.pd_payment_type_cash), row(pay, 0).findViewById<TextView>(R.id.tvTitle).text.toString())
        assertTrue(row(pay, 1).findViewById<TextView>(R.id.tvTitle).text.contains("4321"))
    }

    @Test fun typedEntranceStaysOnThePickupAndGoesWithTheOrder() {
        val step2 = twoStopDraft()
        // The entrance button sits on row 0, the pickup.
        fun entrance(v: View) = v.findViewById<RecyclerView>(R.id.rvAddressesList).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.bEntrance)
        entrance(step2).performClick()
        // The typed note is saved with its own button.
        step2.findViewById<EditText>(R.id.atvEntrances).setText("Подъезд 5, код 123")
        step2.findViewById<View>(R.id.bSaveEntrance).performClick()
        advance(500)
        // The menu button is shown again once the note is saved.
        assertEquals(View.VISIBLE, activity.binding.bMenu.visibility)
        // Step 2, back from payment, still shows the note on the pickup.
        placeOrderPayingCash("+79005550012", step2) { assertEquals("Подъезд 5, код 123", entrance(it).text.toString()) }
        assertEquals("Подъезд 5, код 123", server.orders().single().entrance)
    }

    @Test fun orderPlacedAfterLoginSwitchesToTheOrderScreen() {
        placeOrderPayingCash("+79005550011")
        val o = server.orders().single()
        assertEquals(listOf("ул. Ленина" to "5", "ул. Советская" to "7"), o.stops.map { it.street to it.house })
        // Payment CASH and status 0.
        assertEquals("CASH" to 0, o.payment to o.status)
        // The activity lists this one order as active.
        assertEquals(listOf(o.id), activity.activeOrders.map { it.id })
        // The draft's stops are cleared once the order is placed.
        assertTrue(activity.loadOrderInfo(0)!!.addresses.isEmpty())
    }
}

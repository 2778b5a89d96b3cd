/*
 * Drives the orders list and the single-order screen end to end against the test server.
 * OrderingTest supplies a phone, a two-stop trip and place(), which puts orders on the server
 * behind the app's back; OrdersTest then watches how the screens pick them up. Server-side changes
 * (assignCar, arrive, complete) reach the order screen only after poll() lets its periodic update
 * fire, so each change is followed by poll() before the status text is checked. The list test
 * counts adapter notifications next to itemCount, to catch a refresh that races a page load.
 */
package ru.selrenia.s280356.luza

import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A user who logs in on the app's screens, and whose other orders (the app not told of them) are placed through addOrder. */
abstract class OrderingTest : AppTest() {
    /**
     * The login that subclasses sign in with and pass to placeOrderPayingCash.
     */
    val phone = "+79001234567"
    /**
     * Street and house pairs, pickup first; place() looks each one up in the test server's city 1.
     */
    val trip = listOf("ул. Ленина" to "5", "ул. Советская" to "11")

    /** Places a cash order in Luza through addOrder, as from elsewhere, paying [bonuses]. */
    fun place(stops: List<Pair<String, String>>, bonuses: Float = 0f): Long {
        val o = Order()
        o.useBonuses = bonuses
        o.city_id = 1
        for ((street, house) in stops) {
            // pointOf gives the house's point as [longitude, latitude], the order gpsReports reads
            // it in; the !! makes an unknown house fail the test here.
            val p = server.pointOf(1, street, house)!!
            o.addresses.add(AddressInfo("", "Луза", street, house, "", "house", p[0], p[1], CheckAddressResultCode.OK, 0, ""))
        }
        // A user must already be logged in: the order is sent with that account's phone, device id
        // and key, so calling place() before logIn throws here.
        val u = activity.userInfo!!
        var id = 0L
        // The callback either records the new id or throws with the error text. The wait below
        // ends only on a non-zero id, so an id of 0 would run it out.
        addOrder("ru", o, "", u.phone, u.auth_dev_id, u.auth_key, "1") { i, e -> id = i ?: error("add_order: $e") }
        waitUntil("order placed") { id != 0L }
        return id
    }
}

class OrdersTest : OrderingTest() {
    private fun order() = screen<FragmentOrder>()!!.requireView()
    /**
     * Both helpers need the order screen on top and throw if FragmentOrder isn't shown.
     */
    private fun status() = order().findViewById<TextView>(R.id.statusStr).text.toString()

    /** Lets the order screen's next poll (every ORDER_UPDATE_PERIOD) go out. */
    private fun poll() {
        // Any update still in flight is waited out first, so the clock jump below starts a fresh
        // update rather than landing during the old one.
        waitUntil("poll answered") { !screen<FragmentOrder>()!!.isUpdateInProgress }
        advance(ORDER_UPDATE_PERIOD)
    }

    @Test fun listShowsActiveOrdersAndPagedHistory() {
        // One order stays active from this step. The 16 below are assigned and completed at once,
        // which gives the history 15 rows for page one and 1 for page two.
        placeOrderPayingCash(phone)
        // Only the second order placed (it == 1) pays 10 bonuses; its row is the one later checked
        // for the discount.
        repeat(16) { val id = place(trip, if (it == 1) 10f else 0f); server.assignCar(id); server.complete(id) }
        tapMenuItem(activity.getString(R.string.new_order))
        settle("new order") { screen<FragmentNewOrderFirst>()?.isResumed == true }
        dragMapTo(server.pointOf(1, "Гагарина", "2")!!)
        // The pickup is saved as the first stop once the map move has been resolved to a street.
        settle("pickup") { activity.loadOrderInfo(0)!!.addresses.firstOrNull()?.street == "ул. Гагарина" }
        val picker = newDestination(screen<FragmentNewOrderFirst>()!!)
        picker.findViewById<EditText>(R.id.etAddress).append("Сов")
        // the saved address of the first order
        tapSuggestion(picker, "ул. Советская, 7")
        settle("step 2") { screen<FragmentNewOrderSecond>()?.isResumed == true }
        val step2 = screen<FragmentNewOrderSecond>()!!.requireView()
        // Ordering waits until the price from quote() is drawn with the rouble sign.
        settle("price") { priceShown(step2) == "${quote()} ${activity.getString(R.string.currency_rub)}" }
        step2.findViewById<View>(R.id.bOrder).performClick()
        waitUntil("orders list as root") { screen<FragmentOrders>() != null }
        val list = screen<FragmentOrders>()!!.binding.rvOrdersListView
        // 2 active + header, first page of 15 + header
        waitUntil("first page") { list.adapter!!.itemCount == 19 }
        val adapter = list.adapter as OrdersListAdapter
        // Rows 1 and 2 are the two active orders: the one from placeOrderPayingCash and the one
        // just ordered. Rows 4 to 18 are the fifteen history rows of page one.
        assertEquals(2, (1..2).count { adapter.getItem(it)!!.status == 0 })
        assertTrue((4..18).all { adapter.getItem(it)!!.status == 4 })

        // The rows the list is told of, as the RecyclerView counts them
        var told = adapter.itemCount
        // Keeps a tally from the notifications alone. onChanged resets it, and inserts and
        // removals shift it. If the adapter changes its rows without the matching notification,
        // told drifts away from itemCount.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { told = adapter.itemCount }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { told += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { told -= itemCount }
        })
        // A refresh while the next page is on its way starts the list again from page 0
        server.held += "get_current_orders"
        // Scrolling to the last row asks for page 2. Its reply is held, so the refresh below
        // overtakes it.
        list.scrollToPosition(18)
        waitUntil("second page asked") { server.calls.any { it.path.endsWith("get_current_orders.php") && it["page"] == "2" } }
        screen<FragmentOrders>()!!.binding.bRefresh.performClick()
        // Both held replies arrive now, including the stale page-2 reply. After the refresh the
        // list must hold only the first page, and the notifications must add up to the same 19
        // rows.
        releaseHeld()
        waitUntil("first page again") { !screen<FragmentOrders>()!!.binding.srlOrdersList.isRefreshing }
        assertEquals(19, adapter.itemCount)
        assertEquals(19, told)

        // A fresh scroll to the end asks for page 2 again, and its single history row makes 20.
        list.scrollToPosition(18)
        waitUntil("second page") { list.adapter!!.itemCount == 20 }
        // Position 18 is where the order paid with 10 bonuses is expected, shown as a 10₽
        // discount.
        assertEquals("Скидка: 10₽", list.findViewHolderForAdapterPosition(18)!!.itemView.findViewById<TextView>(R.id.discountStr).text.toString())
        assertTrue(server.calls.any { it.path.endsWith("get_current_orders.php") && it["page"] == "2" })
        // Scrolling to the new last row lets the adapter find there is nothing more to load, so
        // the count stays at 20.
        list.scrollToPosition(19)
        waitUntil("end of history") { adapter.allOrdersLoaded }
        assertEquals(20, adapter.itemCount)
    }

    @Test fun listOffersLoginThenPicksUpAnOrderPlacedElsewhere() {
        launchToNewOrder()
        tapMenuItem(activity.getString(R.string.main_menu_button_orders))
        // Without a login the list shows the offer instead of orders. Confirming leads into login,
        // with viaMenu = false because it starts from the list.
        waitUntil("login offered") { screen<FragmentOrders>()?.binding?.gNoAccount?.visibility == View.VISIBLE }
        screen<FragmentOrders>()!!.binding.bConfirm.performClick()
        logIn(phone, viaMenu = false)
        // The order is placed outside the app after login, so the list learns of it only through
        // its own refresh; the 15 s clock jump gives it time for that.
        val id = place(trip)
        server.assignCar(id)
        advance(15000)
        // Row 1 is the first row after the header.
        waitUntil("active order listed") { (screen<FragmentOrders>()?.binding?.rvOrdersListView?.adapter as? OrdersListAdapter)?.takeIf { it.itemCount > 1 }?.getItem(1)?.id == id }

        // The car's timer ticks on the row while the list is shown, and stops once it is left
        val adapter = screen<FragmentOrders>()!!.binding.rvOrdersListView.adapter!!
        var ticks = 0
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Only changes sent with a payload are counted, the kind the ticking timer is expected
            // to send.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { ticks++ }
        })
        advance(1500)
        assertTrue(ticks > 0)
        activity.onBackPressed()
        waitUntil("list left") { screen<FragmentOrders>() == null }
        // After the list is left, 3 s of clock must bring no change at all, so the timer stops
        // with the screen.
        ticks = 0
        advance(3000)
        assertEquals(0, ticks)
    }

    @Test fun orderFollowsDispatchThenReceiptIsSavedAndDislikeSent() {
        placeOrderPayingCash(phone)
        val id = server.orders().single().id
        // The status text goes through each dispatch step in turn, and each server change becomes
        // visible only through poll().
        waitUntil("searching") { screen<FragmentOrder>() != null && status() == "Ищем машину…" }
        server.assignCar(id); poll()
        waitUntil("car assigned") { status().startsWith("Машина едет к вам") }
        server.arrive(id); poll()
        waitUntil("car arrived") { status().startsWith("Машина ждёт вас") }
        server.complete(id); poll()
        waitUntil("completed") { screen<FragmentOrder>() != null && status() == "Поездка завершена" }

        order().findViewById<View>(R.id.btnReceipts).performClick()
        val pager = order().findViewById<ViewPager2>(R.id.vpReceipts)
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0. The page is null until
        // that view holder is bound.
        fun page() = ((pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0) as? ReceiptsAdapter.ViewHolder)?.binding
        waitUntil("receipt") { page() != null }
        // The first page must show the fiscal sign the server holds for the order's first receipt,
        // and a drawn QR code.
        assertEquals(server.order(id)!!.receipts[0].sign, page()!!.tvFiscalSign.text.toString())
        assertNotNull(page()!!.ivQRCode.drawable)
        order().findViewById<View>(R.id.bSaveReceipt).performClick()
        waitUntil("receipt saved") { ShadowToast.getTextOfLatestToast() == "Image saved successfully" }
        // The saved image must go through MediaStore into Pictures: the last insert on the content
        // resolver carries that relative path.
        val insert = shadowOf(activity.contentResolver).insertStatements.last()
        assertEquals(Environment.DIRECTORY_PICTURES, insert.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        order().findViewById<View>(R.id.bCloseReceipts).performClick()

        order().findViewById<View>(R.id.bDislike).performClick()
        // Robolectric only records the intent the dislike starts for a result, so the feedback
        // activity is built from that intent by hand.
        val request = shadowOf(activity).nextStartedActivityForResult
        // started in a new task, the dialog's result would come back cancelled at once
        assertEquals(0, request.intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        val dialog = Robolectric.buildActivity(ExternalDialogsActivity::class.java, request.intent).setup().get()
        val reasons = dialog.findViewById<RecyclerView>(R.id.rvDriverFails)
        waitUntil("fail reasons") { reasons.findViewHolderForAdapterPosition(2) != null }
        // Rows 0 and 2 of the reasons list are chosen; they are expected back as fail codes 1 and
        // 3.
        reasons.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        reasons.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        dialog.findViewById<View>(R.id.bSendFeedback).performClick()
        waitUntil("thanks") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(dialog.isFinishing)
        shadowOf(activity).receiveResult(request.intent, shadowOf(dialog).resultCode, shadowOf(dialog).resultIntent)
        idle()
        val feedback = server.order(id)!!.feedback!!
        // A dislike is stored as value -1, together with the chosen reasons.
        assertEquals(-1, feedback.value)
        assertEquals(listOf(1, 3), feedback.fails.sorted())
    }

    @Test fun cancelThenRepeatInReverseFromHistory() {
        placeOrderPayingCash(phone)
        val id = server.orders().single().id
        waitUntil("order screen") { screen<FragmentOrder>() != null }
        // Cancelling with confirmation returns to a new order, and the server records the order
        // with status 5.
        order().findViewById<View>(R.id.cancelBtn).performClick()
        order().findViewById<View>(R.id.bCancelYes).performClick()
        waitUntil("new order after cancel") { screen<FragmentNewOrderFirst>() != null }
        assertEquals(5, server.order(id)!!.status)

        tapMenuItem(activity.getString(R.string.main_menu_button_orders))
        // Row 1 is the first order under the header: the cancelled one, since it is the only
        // order.
        waitUntil("history") { screen<FragmentOrders>()?.binding?.rvOrdersListView?.findViewHolderForAdapterPosition(1) != null }
        screen<FragmentOrders>()!!.binding.rvOrdersListView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil("cancelled order") { screen<FragmentOrder>() != null }
        assertTrue(status().contains("Заказ отменён"))
        // Repeating backwards opens step 2 with the stops swapped, so the trip's last stop becomes
        // the pickup.
        order().findViewById<View>(R.id.repeatBackwardsBtn).performClick()
        waitUntil("step 2") { screen<FragmentNewOrderSecond>() != null }
        assertEquals(listOf("ул. Советская", "ул. Ленина"), activity.loadOrderInfo(0)!!.addresses.map { it.street })
    }
}

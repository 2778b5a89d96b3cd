package ru.selrenia.s280356.luza

import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class OrdersTest : AppTest() {
    private val phone = "+79001234567"

    /** Logs in through the app's own login calls, with the code the SMS gateway got. */
    private fun login() {
        // a device has an ANDROID_ID; Robolectric's has none until set
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "5e1a0c7d2b9f4e61")
        val city = activity.taxiInfo!!.currentCity
        getLoginSession(phone) { s ->
            requestLoginCode(s!!.sessionId, phone, "", city) { _, _, _, _, _ ->
                checkLoginCode(s.sessionId, activity.getDevID(), server.lastSmsCode(phone)!!, city, "") { _, _, _, p, key, _, bonuses, ref ->
                    activity.userAuthorized(UserInfo(p!!, 0f, bonuses!!, key!!, activity.getDevID(), ArrayList(), ArrayList(), ref!!, Currency.RUR, ArrayList()))
                }
            }
        }
        waitUntil("login") { activity.userInfo != null }
    }

    /** Places a cash order in Luza through addOrder; with [shown] the app is told as its step 2 does. */
    private fun place(stops: List<Pair<String, String>>, shown: Boolean): Long {
        val o = Order()
        o.city_id = 1
        for ((street, house) in stops) {
            val p = server.pointOf(1, street, house)!!
            o.addresses.add(AddressInfo("", "Луза", street, house, "", "house", p[0], p[1], CheckAddressResultCode.OK, 0, ""))
        }
        val u = activity.userInfo!!
        var id = 0L
        addOrder("ru", o, "", u.phone, u.auth_dev_id, u.auth_key, "1") { i, e -> id = i ?: error("add_order: $e") }
        waitUntil("order placed") { id != 0L }
        o.id = id
        if (shown) activity.newOrderCreated(o)
        return id
    }

    private val trip = listOf("ул. Ленина" to "5", "ул. Советская" to "11")

    @Test fun listShowsActiveOrdersAndPagedHistory() {
        launchToNewOrder()
        login()
        repeat(16) { val id = place(trip, false); server.assignCar(id); server.complete(id) }
        place(trip, true)
        place(trip, true)
        waitUntil("orders list as root") { screen<FragmentOrders>() != null }
        val list = screen<FragmentOrders>()!!.binding.rvOrdersListView
        // 2 active + header, first page of 15 + header
        waitUntil("first page") { list.adapter!!.itemCount == 19 }
        val adapter = list.adapter as OrdersListAdapter
        assertEquals(2, (1..2).count { adapter.getItem(it)!!.status == 0 })
        assertTrue((4..18).all { adapter.getItem(it)!!.status == 4 })
        list.scrollToPosition(18)
        waitUntil("second page") { list.adapter!!.itemCount == 20 }
        assertTrue(server.calls.any { it.path.endsWith("get_current_orders.php") && it["page"] == "2" })
    }
}

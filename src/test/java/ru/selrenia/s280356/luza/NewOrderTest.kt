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
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.osmdroid.views.overlay.Polyline
import java.time.LocalDate
import java.time.LocalDateTime

/** Step 2 of a draft from Lenina 5 to Sovetskaya 7 in Luza, picked as a user does. */
fun AppTest.twoStopDraft(): View {
    val picker = newDestination(pickupAt(1, "Ленина", "5"))
    picker.findViewById<EditText>(R.id.etAddress).append("Сов")
    tapSuggestion(picker, "ул. Советская")
    tapSuggestion(picker, "ул. Советская, 7")
    settle("step 2") { screen<FragmentNewOrderSecond>()?.isResumed == true }
    return screen<FragmentNewOrderSecond>()!!.requireView()
}

/** The stand-in's quote (rounded price text) for the draft's stops at the given ride time. */
fun AppTest.quote(time: List<Int> = listOf(0, 0, 0, 0, 0), hour: Int = LocalDateTime.now().hour): String {
    val stops = activity.loadOrderInfo(0)!!.addresses.map { "" to doubleArrayOf(it.lon, it.lat) }
    return server.world.quote(server.world.city(activity.taxiInfo!!.currentCity)!!, stops, time, hour)!!.text
}

fun AppTest.priceShown(step2: View) = step2.findViewById<TextView>(R.id.tvRidePrice).text.toString()

/** A finger swipes the row to the left across the list. */
fun swipeLeft(rv: RecyclerView, row: View) {
    val y = row.top + row.height / 2f; var x = row.right - 20f; val t = SystemClock.uptimeMillis()
    rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    for (i in 1..10) { x -= rv.width / 12f; rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30L, MotionEvent.ACTION_MOVE, x, y, 0)) }
    rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, y, 0))
}

class NewOrderTest : AppTest() {
    @Test fun twoStopsGetRouteAndPricePlusRaisesItAndSwipedStopGoes() {
        val step2 = twoStopDraft()
        val rub = activity.getString(R.string.currency_rub)
        val price = quote()
        settle("price") { priceShown(step2) == "$price $rub" }
        settle("route") { activity.binding.mvMap.overlays.any { it is Polyline } }
        assertTrue(server.calls.any { it.path.endsWith("get_route.php") })

        step2.findViewById<View>(R.id.bPlusPrice).performClick()
        val step = activity.taxiInfo!!.currentCity_2!!.deltaIncrement.toInt()
        assertEquals("${price.toInt() + step} $rub", priceShown(step2))

        val rv = step2.findViewById<RecyclerView>(R.id.rvAddressesList)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.bAddRace).performClick()
        settle("third stop") { rv.childCount == 3 }
        assertEquals(3, activity.loadOrderInfo(0)!!.addresses.size)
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
        options.findViewById<View>(R.id.rbTimeSelected).performClick()
        val day = LocalDate.now().plusDays(1)
        val pager = options.findViewById<ViewGroup>(R.id.vpDateTime)
        fun pages() = (0 until pager.childCount).map { pager.getChildAt(it) }
        settle("date and time pickers") { pages().size == 2 }
        pages().filterIsInstance<DatePicker>().single().updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        pages().filterIsInstance<TimePicker>().single().apply { hour = 23; minute = 30 }
        val rv = options.findViewById<RecyclerView>(R.id.rvOptions)
        settle("options list") { rv.childCount > 0 }
        rv.getChildAt(0).findViewById<CheckBox>(R.id.cbOption).performClick()
        options.findViewById<View>(R.id.bSave).performClick()

        settle("step 2 again") { screen<FragmentNewOrderSecond>()?.isResumed == true }
        val back = screen<FragmentNewOrderSecond>()!!.requireView()
        val draft = activity.loadOrderInfo(0)!!
        assertEquals(RideTimeInfo(false, day.year, day.monthValue - 1, day.dayOfMonth, 23, 30), draft.rideTime)
        assertEquals(listOf(11L), draft.car_options.map { it.extern_id })
        val q = server.world.quote(server.world.city(1)!!, draft.addresses.map { "" to doubleArrayOf(it.lon, it.lat) },
            listOf(day.year, day.monthValue, day.dayOfMonth, 23, 30), 23)!!
        settle("price with option at night") { priceShown(back) == "%.0f $rub".format(Math.rint(q.raw + 50)) }
        assertEquals(activity.getString(R.string.button_order_later, draft.rideTime.toString()),
            back.findViewById<TextView>(R.id.bOrder).text.toString())
    }
}

/*
 * Holds helpers shared by the UI tests, and the pickup tests that use them. settle moves the main
 * looper's clock in 50 ms steps until a condition holds, so debounced searches and animations get
 * to finish. dragMapTo, pickupAt, newDestination and tapSuggestion build on it to set the pickup
 * by moving the map, open the address picker and choose a row. PickupTest then checks how the
 * pickup follows the map centre, how suggestions become stops, how an unknown street is refused,
 * and how saved addresses are shown and hidden.
 */
package ru.selrenia.s280356.luza

import android.Manifest
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.osmdroid.util.GeoPoint
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Like waitUntil, but lets the app's own delays (debounces, animations) run out on the main looper's clock. */
fun AppTest.settle(what: String, steps: Int = 300, cond: () -> Boolean) {
    // Each step idles the looper for 50 ms of its clock before checking, so the default 300 steps
    // give the app up to 15 s. The short real sleep gives work on other threads time to land.
    repeat(steps) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (cond()) return
        Thread.sleep(15)
    }
    fail("timed out waiting for $what")
}

/** A finger drags the map until its centre is at the point. */
fun AppTest.dragMapTo(p: DoubleArray) {
    val mv = activity.binding.mvMap
    val t = SystemClock.uptimeMillis()
    // The centre is set between a down event and an up event 300 ms apart, so the move happens
    // inside a touch. The point is [longitude, latitude], hence the swap into GeoPoint's
    // latitude-first order.
    mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
    mv.controller.setCenter(GeoPoint(p[1], p[0]))
    mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100f, 100f, 0))
}

/** A first start, then the pickup at the house, found by moving the map there. */
fun AppTest.pickupAt(cityId: Int, street: String, house: String): FragmentNewOrderFirst {
    launchToNewOrder()
    val first = screen<FragmentNewOrderFirst>()!!
    dragMapTo(server.pointOf(cityId, street, house)!!)
    // The check uses contains rather than equals because the saved street carries its prefix:
    // pickupAt(1, "Ленина", "5") settles on "ул. Ленина".
    settle("pickup at $street") { activity.loadOrderInfo(0)?.addresses?.firstOrNull()?.street?.contains(street) == true }
    return first
}

/** Opens the address picker for a new destination from step 1. */
fun AppTest.newDestination(first: FragmentNewOrderFirst): View {
    // Returns the picker's root view only once its fragment is resumed.
    first.binding.bNewDestination.performClick()
    settle("address picker") { screen<FragmentGetAddress>()?.isResumed == true }
    return screen<FragmentGetAddress>()!!.requireView()
}

/** Taps the suggestion whose text starts with the given text. */
fun AppTest.tapSuggestion(picker: View, text: String) {
    val rv = picker.findViewById<RecyclerView>(R.id.rvAutocomplete)
    // Only the rows laid out at the moment are searched, so a suggestion scrolled off the list is
    // not found. The first match wins.
    fun row() = (0 until rv.childCount).map { rv.getChildAt(it) }
        .firstOrNull { it.findViewById<android.widget.TextView>(R.id.tvAddress).text.startsWith(text) }
    settle("suggestion $text") { rv.visibility == View.VISIBLE && row() != null }
    row()!!.performClick()
}

/**
 * Fixes the screen size for every test in the class.
 */
@Config(qualifiers = "w360dp-h780dp")
class PickupTest : AppTest() {
    @Test fun pickupIsTheAddressAtTheMapCentreOrOutOfService() {
        launchToNewOrder()
        val first = screen<FragmentNewOrderFirst>()!!
        dragMapTo(server.pointOf(1, "Ленина", "5")!!)
        // The pickup label and the saved first stop both follow the address at the map centre.
        settle("pickup address") { first.binding.tvPickup.text.toString() == "ул. Ленина, 5" }
        assertEquals(View.GONE, first.binding.tvPickupOutOfService.visibility)
        assertEquals("ул. Ленина", activity.loadOrderInfo(0)!!.addresses[0].street)

        // After a drag to this bare coordinate pair, the out-of-service note shows and the saved
        // first stop carries OUT_OF_SERVICE as its precision.
        dragMapTo(doubleArrayOf(40.0, 55.0))
        settle("out of service") { first.binding.tvPickupOutOfService.visibility == View.VISIBLE }
        assertEquals(CheckAddressResultCode.OUT_OF_SERVICE, activity.loadOrderInfo(0)!!.addresses[0].precision)
    }

    @Test fun suggestionChosenBecomesTheStop() {
        val picker = newDestination(pickupAt(1, "Ленина", "5"))
        picker.findViewById<EditText>(R.id.etAddress).append("Сов")
        // There are two taps: a row starting with the street, then the row for house 7. Only after
        // the second does step 2 open, with the stop holding both street and house.
        tapSuggestion(picker, "ул. Советская")
        tapSuggestion(picker, "ул. Советская, 7")
        settle("step 2") { screen<FragmentNewOrderSecond>() != null }
        val stop = activity.loadOrderInfo(0)!!.addresses[1]
        assertEquals("ул. Советская" to "7", stop.street to stop.house)
    }

    @Test fun findMeInThePickerMovesToTheFirstPositionThatComes() {
        // Location must be granted and GPS turned on before the picker opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)!!
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val picker = newDestination(pickupAt(1, "Ленина", "5"))
        // The spinner turns on every frame until the position comes: frames come only as the clock is moved.
        framesOnClock {
            // The position is fed only after the tap, and the picker's field must then show the
            // house it resolves to.
            picker.findViewById<View>(R.id.fabMyLocation)!!.performClick()
            gpsReports(lm, "ул. Советская", "11")
            settle("picker at the position") { picker.findViewById<EditText>(R.id.etAddress)!!.text.startsWith("ул. Советская, 11") }
        }
    }

    @Test fun typedAddressMatchingNoStreetIsRefused() {
        val first = pickupAt(2, "Кедрова", "4")
        // The city switches to 2 to follow the pickup's place.
        assertEquals(2, activity.taxiInfo!!.currentCity)
        val picker = newDestination(first)
        // A street that matches nothing. Choosing it shows the error on the field, adds no stop
        // besides the pickup and doesn't move on to step 2.
        picker.findViewById<EditText>(R.id.etAddress).append("Несуществующая, 5")
        val choose = picker.findViewById<View>(R.id.bChoose)
        settle("choose button") { choose.visibility == View.VISIBLE }
        choose.performClick()
        val til = picker.findViewById<TextInputLayout>(R.id.tilAddress)
        settle("refusal") { til.error != null }
        assertEquals(activity.getString(R.string.wrong_address_error), til.error.toString())
        assertEquals(1, activity.loadOrderInfo(0)!!.addresses.size)
        assertNull(screen<FragmentNewOrderSecond>())
    }

    @Test fun savedAddressesShowAndOneIsRemoved() {
        // A phone of its own, so the saved addresses are only those of this test's order.
        val phone = "+79005550011"
        placeOrderPayingCash(phone)
        activity.binding.bMenu.performClick()
        val menu = activity.findViewById<RecyclerView>(R.id.rvMainMenu)
        settle("menu") { menu.childCount > 0 }
        // The first menu row leads back to a new order.
        menu.getChildAt(0).performClick()
        settle("new order") { screen<FragmentNewOrderFirst>()?.isResumed == true }
        val first = screen<FragmentNewOrderFirst>()!!
        dragMapTo(server.pointOf(1, "Гагарина", "2")!!)
        val chips = first.binding.svAddresses
        // Two saved addresses from the order just placed show as chips once the pickup is set.
        settle("saved addresses") { chips.visibility == View.VISIBLE && chips.childCount == 2 }
        assertEquals(setOf("ул. Ленина", "ул. Советская"), (0 until 2).map { (chips.adapter as UserAddressesAdapter).getItem(it)!!.street }.toSet())
        // the request names the pickup's whole address
        assertEquals("Кировская обл., Луза, ул. Гагарина, 2", server.calls.last { it.path.endsWith("get_user_addresses.php") }["pickup_address"])

        val picker = newDestination(first)
        val rv = picker.findViewById<RecyclerView>(R.id.rvAutocomplete)
        fun shown() = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<android.widget.TextView>(R.id.tvAddress).text.toString() }
        // The picker lists the same two addresses before anything is typed. Deleting one removes
        // it from the list, and the server marks it hidden rather than removing it.
        settle("saved suggestions") { rv.visibility == View.VISIBLE && shown().size == 2 }
        rv.getChildAt(shown().indexOf("ул. Советская, 7")).findViewById<View>(R.id.bDelete).performClick()
        settle("removed") { shown() == listOf("ул. Ленина, 5") }
        assertEquals(listOf("ул. Советская"), server.account(phone).saved.filter { it.hidden }.map { it.addr.street })
    }
}

package ru.selrenia.s280356.luza

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.osmdroid.util.GeoPoint
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Like waitUntil, but lets the app's own delays (debounces, animations) run out on the main looper's clock. */
fun AppTest.settle(what: String, steps: Int = 300, cond: () -> Boolean) {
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
    mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
    mv.controller.setCenter(GeoPoint(p[1], p[0]))
    mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100f, 100f, 0))
}

class PickupTest : AppTest() {
    @Test fun pickupIsTheAddressAtTheMapCentreOrOutOfService() {
        launchToNewOrder()
        val first = screen<FragmentNewOrderFirst>()!!
        dragMapTo(server.pointOf(1, "Ленина", "5")!!)
        settle("pickup address") { first.binding.tvPickup.text.toString() == "ул. Ленина, 5" }
        assertEquals(View.GONE, first.binding.tvPickupOutOfService.visibility)
        assertEquals("ул. Ленина", activity.loadOrderInfo(0)!!.addresses[0].street)

        dragMapTo(doubleArrayOf(40.0, 55.0))
        settle("out of service") { first.binding.tvPickupOutOfService.visibility == View.VISIBLE }
        assertEquals(CheckAddressResultCode.OUT_OF_SERVICE, activity.loadOrderInfo(0)!!.addresses[0].precision)
    }
}

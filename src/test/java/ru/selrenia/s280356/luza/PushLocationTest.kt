/*
 * Tests location and push handling. gpsReports feeds a fix for a Luza house to the shadow
 * LocationManager. The tests check that find-me asks for permission or for location to be turned
 * on, and that the reported position becomes the pickup, also after coming back from settings.
 * Push tests build FirebaseMessagingService, hand it RemoteMessages made from the server's push
 * data, and follow the dialog activity it starts, the notification and the push_status reports.
 * The last test checks that nearby cars move on the map after each update period, on both order
 * steps.
 */
package ru.selrenia.s280356.luza

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** The device's GPS reports the point of the house in Luza; returns that point. */
fun AppTest.gpsReports(lm: LocationManager, street: String, house: String): DoubleArray {
    // The fix carries the current wall time and 5 m accuracy, with the point's two values split
    // into longitude and latitude.
    val p = server.pointOf(1, street, house)!!
    shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        longitude = p[0]; latitude = p[1]; accuracy = 5f; time = System.currentTimeMillis()
    })
    return p
}

class PushLocationTest : OrderingTest() {
    @Test fun findMeAsksPermissionThenPositionBecomesPickup() {
        launchToNewOrder()
        val findMe = screen<FragmentNewOrderFirst>()!!.binding.fabFindMe
        findMe.performClick()
        // The first tap, made without permission, asks for fine location alone, with request code
        // 3.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(3, asked.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions)

        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = activity.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The grant is delivered to the activity directly, in place of the system dialog's answer.
        activity.onRequestPermissionsResult(3, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        deviceAt(lm, "ул. Советская", "11")
        // A second tap, now with a known position, moves the pickup to it.
        findMe.performClick()
        waitUntilPickup("ул. Советская", "11")
    }

    private fun deviceAt(lm: LocationManager, street: String, house: String) {
        val p = gpsReports(lm, street, house)
        // 50 ms of clock lets the fix reach the activity, whose latitude must then match to within
        // 1e-9.
        advance(50)
        assertEquals(p[1], activity.currentCoords!!.latitude, 1e-9)
    }

    private fun waitUntilPickup(street: String, house: String) = waitUntil("pickup at the position") {
        // Each check moves the clock 200 ms, so a pickup lookup waiting on a delay can run.
        advance(200)
        activity.loadOrderInfo(0)!!.addresses.firstOrNull()?.let { it.street == street && it.house == house } == true
    }

    @Test fun locationOffAsksToEnableItAndUpdatesGoOnAfterComingBack() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        // With both providers off, find-me has no position, and the enable-location sheet is
        // expected.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        launchToNewOrder()
        // Once cars show, the map animates them on every frame: frames then come only as the clock is moved.
        framesOnClock {
            screen<FragmentNewOrderFirst>()!!.binding.fabFindMe.performClick()
            advance(600)
            // Yes opens the system location settings.
            sheet<FragmentEnableGPS>()!!.requireView().findViewById<View>(R.id.bYes)!!.performClick()
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            // Pause, stop, restart and resume stand for leaving to settings and coming back. 700
            // ms later, updates are expected to be running again.
            controller.pause().stop().restart().resume(); advance(700)
            deviceAt(lm, "ул. Советская", "11")
            waitUntilPickup("ул. Советская", "11")
            // A second round trip, then a new fix: currentCoords must follow it too, so updates
            // restart on every return.
            controller.pause().stop().restart().resume(); advance(700)
            deviceAt(lm, "ул. Ленина", "5")
        }
    }

    @Test fun carArrivedPushOpensDialogAndReportsStatus() {
        // Before the first start there is no taxi info to build a dialog from: the dialog closes
        val early = Intent(RuntimeEnvironment.getApplication(), ExternalDialogsActivity::class.java).putExtra("Type", ExternalDialogsActivity.D_CAR_ARRIVED)
        assertTrue(Robolectric.buildActivity(ExternalDialogsActivity::class.java, early).setup().get().isFinishing)

        launchToNewOrder()
        logIn(phone)
        val id = place(trip)
        server.assignCar(id); server.arrive(id)
        // Every sound the app plays is given a 500 ms length and no preparation delay, so the
        // shadow media player can play it.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        val service = Robolectric.buildService(FirebaseMessagingService::class.java).create().get()
        fun push(data: Map<String, String>) = service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))
        val data = server.pushData(id)
        push(data)
        // The push starts the dialog activity through the application, and the test builds the
        // activity from that intent.
        val started = shadowOf(activity.application).nextStartedActivity
        assertEquals(ExternalDialogsActivity::class.java.name, started.component!!.className)
        val dialog = Robolectric.buildActivity(ExternalDialogsActivity::class.java, started).setup().get()
        assertTrue(dialog.findViewById<TextView>(R.id.tvInfo).text.contains(data["waiting_tariff"]!!))
        // The app reports this push back with type "2" and the order's id.
        waitUntil("push_status") { server.pushStatuses.any { it.orderId == "$id" && it.type == "2" } }
        val notifications = activity.getSystemService(NotificationManager::class.java)
        assertEquals(1, shadowOf(notifications).allNotifications.size)

        // The same push without orderId starts no dialog, adds no notification and sends no second
        // push_status.
        push(data - "orderId")
        // generateSequence drains every recorded start until none is left.
        assertTrue(generateSequence { shadowOf(activity.application).nextStartedActivity }.none { it.component?.className == ExternalDialogsActivity::class.java.name })
        assertEquals(1, shadowOf(notifications).allNotifications.size)
        idle()
        assertEquals(1, server.pushStatuses.size)
    }

    @Test fun rideFinishedPushShowsTotalAndSendsFeedback() {
        launchToNewOrder()
        logIn(phone)
        val id = place(trip)
        // The ride is started and completed before the push, so the dialog shows the total.
        server.assignCar(id); server.startRide(id); server.complete(id)
        val service = Robolectric.buildService(FirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply { server.pushData(id).forEach { (k, v) -> putString(k, v) } }))
        val started = shadowOf(activity.application).nextStartedActivity
        val dialog = Robolectric.buildActivity(ExternalDialogsActivity::class.java, started).setup().get()
        assertEquals("Стоимость поездки: 90₽", dialog.findViewById<TextView>(R.id.tvInfo)!!.text.toString())
        // A like is stored as feedback value 1, and the push is reported with type "3".
        dialog.findViewById<View>(R.id.bLike)!!.performClick()
        dialog.findViewById<View>(R.id.bSendFeedback)!!.performClick()
        waitUntil("feedback") { server.order(id)!!.feedback?.value == 1 }
        waitUntil("push_status") { server.pushStatuses.any { it.orderId == "$id" && it.type == "3" } }

        // An order id that is no number still opens the dialog and reports the status
        service.onMessageReceived(RemoteMessage(Bundle().apply { (server.pushData(id) + ("orderId" to "x")).forEach { (k, v) -> putString(k, v) } }))
        // The non-numeric orderId is passed through as text in the report.
        assertEquals(ExternalDialogsActivity::class.java.name, shadowOf(activity.application).nextStartedActivity.component!!.className)
        waitUntil("push_status x") { server.pushStatuses.any { it.orderId == "x" && it.type == "3" } }
    }

    private fun carsMoveOnUpdate(map: MainMap) {
        // Positions are cloned so that later moves of the markers don't change the snapshot.
        val before = map.drivers.mapValues { it.value.marker.position.clone() }
        // The server's clock moves by 30 and the app's by one update period, so the next
        // nearby-cars request sees new positions.
        server.setTime(server.now() + 30)
        advance(NEARBY_CAR_UPDATE_PERIOD)
        waitUntil("cars moved") {
            advance(500)
            // Only cars present in the snapshot count, and any one moved more than 20 m passes
            // (osmdroid distances are in metres).
            map.drivers.any { (id, car) -> before[id]?.let { car.marker.position.distanceToAsDouble(it) > 20 } == true }
        }
    }

    @Test fun nearbyCarsShownAndMovedOnUpdateOnBothSteps() {
        val first = pickupAt(1, "Ленина", "5")
        val map = activity.mainMap!!
        waitUntil("cars") { map.drivers.isNotEmpty() }
        // Four cars are expected around this pickup.
        assertEquals(4, map.drivers.size)
        carsMoveOnUpdate(map)
        // The cars must keep moving after twoStopDraft, on the second step as well.
        twoStopDraft(first)
        advance(4000) // the route is drawn in, then the camera fits it
        carsMoveOnUpdate(map)
    }
}

package ru.selrenia.s280356.luza

import android.Manifest
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

class PushLocationTest : OrderingTest() {
    @Test fun findMeAsksPermissionThenPositionBecomesPickup() {
        launchToNewOrder()
        val findMe = screen<FragmentNewOrderFirst>()!!.binding.fabFindMe
        findMe.performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(3, asked.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions)

        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = activity.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        activity.onRequestPermissionsResult(3, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val p = server.pointOf(1, "ул. Советская", "11")!!
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            longitude = p[0]; latitude = p[1]; accuracy = 5f; time = System.currentTimeMillis()
        })
        idle()
        assertEquals(p[1], activity.currentCoords!!.latitude, 1e-9)
        findMe.performClick()
        waitUntil("pickup at the position") {
            advance(200)
            activity.loadOrderInfo(0)!!.addresses.firstOrNull()?.let { it.street == "ул. Советская" && it.house == "11" } == true
        }
    }

    @Test fun carArrivedPushOpensDialogAndReportsStatus() {
        launchToNewOrder()
        login()
        val id = place(trip, false)
        server.assignCar(id); server.arrive(id)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        val service = Robolectric.buildService(FirebaseMessagingService::class.java).create().get()
        fun push(data: Map<String, String>) = service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))
        val data = server.pushData(id)
        push(data)
        val started = shadowOf(activity.application).nextStartedActivity
        assertEquals(ExternalDialogsActivity::class.java.name, started.component!!.className)
        val dialog = Robolectric.buildActivity(ExternalDialogsActivity::class.java, started).setup().get()
        assertTrue(dialog.findViewById<TextView>(R.id.tvInfo).text.contains(data["waiting_tariff"]!!))
        waitUntil("push_status") { server.pushStatuses.any { it.orderId == "$id" && it.type == "2" } }
        val notifications = activity.getSystemService(NotificationManager::class.java)
        assertEquals(1, shadowOf(notifications).allNotifications.size)

        push(data - "orderId")
        assertTrue(generateSequence { shadowOf(activity.application).nextStartedActivity }.none { it.component?.className == ExternalDialogsActivity::class.java.name })
        assertEquals(1, shadowOf(notifications).allNotifications.size)
        idle()
        assertEquals(1, server.pushStatuses.size)
    }

    @Test fun nearbyCarsShownAndMovedOnUpdate() {
        launchToNewOrder()
        val map = activity.mainMap!!
        waitUntil("cars") { map.drivers.isNotEmpty() }
        assertEquals(4, map.drivers.size)
        val before = map.drivers.mapValues { it.value.marker.position.clone() }
        server.setTime(server.now() + 30)
        advance(NEARBY_CAR_UPDATE_PERIOD)
        waitUntil("cars moved") {
            advance(500)
            map.drivers.any { (id, car) -> car.marker.position.distanceToAsDouble(before[id]) > 20 }
        }
    }
}

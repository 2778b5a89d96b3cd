/*
 * Starts MainActivity through AppTest's launch helpers against the server and checks three
 * start-up paths. A two-stop draft and a changed city must survive a restart with the server
 * stopped. The loading screen must go from offline to error and, after Retry, to the new-order
 * screen. A second back press must exit. Each test sets the server's held and failing sets before
 * the launch they are meant to affect.
 */
package ru.selrenia.s280356.luza

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class StartTest : AppTest() {
    private fun visible(id: Int) = activity.findViewById<View>(id)?.visibility == View.VISIBLE

    @Test fun firstStartLoadsCitiesAndOpensNewOrderThenLaterStartResumesDraft() {
        twoStopDraft()
        assertEquals(View.VISIBLE, activity.binding.bMenu.visibility)
        assertEquals(activity.taxiInfo!!.cities.first().id, activity.taxiInfo!!.currentCity)
        activity.taxiInfo!!.currentCity = activity.taxiInfo!!.cities.last().id
        activity.saveTaxiInfo()
        controller.pause().stop().destroy() // while the route is still being drawn in

        // With the server stopped, the draft and the city can only come from what the first run
        // stored before it was destroyed.
        server.stop()
        launch(online = false)
        assertTrue(screen<FragmentNewOrderSecond>() != null)
        assertEquals(2, activity.loadOrderInfo(0)!!.addresses.size)
        assertEquals(activity.taxiInfo!!.cities.last().id, activity.taxiInfo!!.currentCity)
    }

    @Test fun loadingScreenShowsOfflineThenErrorAndRetries() {
        // A screen wider than the loading screen's background picture
        RuntimeEnvironment.setQualifiers("w2000dp-h1000dp")
        // The app is closed while the cities are on their way, and they fail
        server.held += "get_cities"; server.failing += "get_cities"
        launch()
        controller.pause().stop().destroy()
        // get_cities stays held while the first activity is destroyed, so its answer reaches no
        // live screen.
        releaseHeld()
        server.failing.clear()

        launch(online = false)
        assertTrue(visible(R.id.tvOfflineTitle))
        assertTrue(visible(R.id.bRetry))

        server.failing += "get_cities"
        networkUp()
        waitUntil("error state") { visible(R.id.tvErrorMessage) }
        assertTrue(visible(R.id.bRetry))
        assertNull(screen<FragmentNewOrderFirst>())

        server.failing.clear()
        activity.findViewById<View>(R.id.bRetry).performClick()
        waitUntil("new-order screen") { screen<FragmentNewOrderFirst>() != null }
    }

    @Test fun twoBackPressesWithinThreeSecondsExit() {
        launchToNewOrder()
        activity.onBackPressed()
        assertEquals("Нажмите еще раз для выхода", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}

/*
 * Pairs an osmdroid marker with mutable start and target bearings and coordinates, and offers
 * bearing helpers.
 */
package ru.selrenia.s280356.luza

import org.osmdroid.views.overlay.Marker
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

class CarMarkerInfo(val marker: Marker) {

    companion object {

        /**
         * Initial great-circle bearing from point 1 to point 2, clockwise from north; atan2 gives
         * -90 for due west, and (-90 + 360) % 360 = 270.
         */
        fun calcBearing(lat1 : Double, lon1 : Double, lat2 : Double, lon2 : Double) : Float {
            val startLat = Math.toRadians(lat1)
            val startLong = Math.toRadians(lon1)
            val endLat = Math.toRadians(lat2)
            val endLong = Math.toRadians(lon2)
            val dLong = endLong - startLong
            val y = sin(dLong) * cos(endLat)
            val x = cos(startLat) * sin(endLat) - sin(startLat) * cos(endLat) * cos(dLong)
            var bearing = atan2(y, x)
            bearing = Math.toDegrees(bearing)
            bearing = (bearing + 360) % 360
            return bearing.toFloat()
        }

        fun switchRotationType(angle : Float) : Float {
            // Reverses direction: 90 becomes 270, and 0 becomes 360.
            return 360f - angle
        }
    }
    var startBearing : Float = 0f
    var toBearing : Float = 0f
    var startLat : Double = 0.0
    var startLon : Double = 0.0
    var endLat : Double = 0.0
    var endLon : Double = 0.0
}

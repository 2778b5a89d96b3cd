package ru.selrenia.s280356.luza

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker
import ru.selrenia.s280356.luza.CarMarkerInfo.Companion.switchRotationType
import kotlin.math.abs

class NearbyDriversCallback(private val mainMap: MainMap) : (ArrayList<NearestDriverInfo>) -> Unit {
    override fun invoke(nearbyDrivers: ArrayList<NearestDriverInfo>): Unit = mainMap.run {
        isNearbyDriversUpdating = false
        // A result that arrives after the updates were stopped, or below the minimum zoom, is dropped.
        if (!shouldUpdateNearbyDrivers || mapView.zoomLevelDouble < NEARBY_CARS_MINIMUM_ZOOM)
            return
        stopAnimationThread()
        synchronized(layersSync) {
            val ids = nearbyDrivers.map { it.id }.toSet()
            drivers.keys.filter { it !in ids }.forEach { mapView.overlays.remove(drivers.remove(it)!!.marker) }
            nearbyDrivers.forEach { driver ->
                val info = drivers[driver.id]
                if (info == null) {
                    val marker = Marker(mapView)
                    marker.position = GeoPoint(driver.lat, driver.lon)
                    marker.rotation = switchRotationType(driver.bearing)
                    marker.setAnchor(0.5f, 0.5f)
                    marker.icon = getDriverIcon(mapView.zoomLevelDouble)
                    mapView.overlays.add(marker)
                    drivers[driver.id] = CarMarkerInfo(marker)
                } else info.run {
                    // A state change may have cleared the overlays while the car was kept.
                    if (!mapView.overlays.contains(marker))
                        mapView.overlays.add(marker)
                    // Moves on from where the car is drawn now, turning the short way round.
                    startLat = marker.position.latitude
                    startLon = marker.position.longitude
                    endLat = driver.lat
                    endLon = driver.lon
                    startBearing = switchRotationType(marker.rotation)
                    toBearing = driver.bearing
                    if (abs(toBearing - startBearing) > 180F)
                        toBearing += if (toBearing > 180) -360 else 360
                }
            }
        }
        driversAnimationStart = 0
        toggleAnimationThread()
        mapView.invalidate()
        // Keeps at most one update queued.
        zoomHandler.removeCallbacks(updateNearbyDrivers)
        zoomHandler.postDelayed(updateNearbyDrivers, NEARBY_CAR_UPDATE_PERIOD)
    }
}

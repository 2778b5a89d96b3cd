/*
 * Drives an osmdroid map through a series of order-related states. Each setState call removes or
 * builds overlays for stop markers, the route, a search radar, the assigned taxi and nearby cars,
 * then refits the camera in the states that follow an order. Stops arrive through setStops, which
 * rebuilds only when their coordinates change; the route is fetched asynchronously and revealed
 * point by point. A single Choreographer frame loop moves the radar, route, nearby cars and taxi
 * together and posts itself again 40 ms later while it runs. Polling and the loop stop on pause
 * and are rebuilt on resume by reapplying the stored state.
 */
package ru.selrenia.s280356.luza

import android.content.Context
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.core.os.postDelayed
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import org.osmdroid.api.IGeoPoint
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.ItemizedIconOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.OverlayItem
import org.osmdroid.views.overlay.Polyline
import ru.selrenia.s280356.luza.CarMarkerInfo.Companion.calcBearing
import ru.selrenia.s280356.luza.CarMarkerInfo.Companion.switchRotationType
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Loop periods in ms: the route reveal finishes 2 s after it starts, and the radar pulse restarts
 * every 4 s.
 */
private const val ROUTE_ANIMATION_PERIOD = 2000
private const val RADAR_ANIMATION_PERIOD = 4000
/**
 * Below zoom 14 nearby cars are removed and not requested.
 */
internal const val NEARBY_CARS_MINIMUM_ZOOM = 14.0
internal const val NEARBY_CAR_UPDATE_PERIOD = 5000L

class MainMap(internal val mapView: MapView, private val context: Context, private val lifecycle: Lifecycle) : DefaultLifecycleObserver {

    /**
     * GET_ADDRESS and DISABLED leave the camera alone; every other state ends setState with a
     * refit.
     */
    enum class MapState
    {
        DISABLED, GET_ADDRESS, SHOW_ROUTE, SEARCHING_CAR, WAITING_FOR_DRIVER, WAITING_FOR_CLIENT, ORDER_IN_PROGRESS, ORDER_COMPLETE
    }

    /**
     * isUser reports whether a finger is on the map, as tracked by the touch listener in init.
     */
    interface MapCallbacks
    {
        fun onScroll(event: ScrollEvent?, isUser: Boolean)
        fun onZoom(event: ZoomEvent?, isUser: Boolean)
    }

    private var listenerCallbacks = ArrayList<MapCallbacks>()
    /**
     * Lock for the overlay list; most overlay additions and removals take it.
     */
    internal var layersSync = Any()
    /**
     * Main-thread handler for the delayed camera moves, tagged with cameraMoveToken.
     * stopNearbyDriversUpdate and onPause remove the nearby-drivers runnable from it.
     */
    internal val zoomHandler = Handler(Looper.getMainLooper())
    private val cameraMoveToken = Any()
    /**
     * Gate for the route response. It is false in GET_ADDRESS, so a late response draws nothing.
     */
    private var shouldShowRoute = false
    private var animateRoute = true
    /**
     * A user scroll turns the automatic camera fit off, and nothing in this class turns it back
     * on.
     */
    var autoZoom = true
    private var showCarsForGetAddress = true
    /**
     * Starts as GET_ADDRESS. onResume reapplies whatever state is stored.
     */
    private var currentState: MapState = MapState.GET_ADDRESS
    private var stops: ArrayList<AddressInfo>? = null
    private val stopsMarkers = ArrayList<OverlayItem>()
    private var stopMarkersOverlay: ItemizedIconOverlay<OverlayItem>? = null
    private var taxiMarker: CarMarkerInfo? = null
    /**
     * The current stops joined as semicolon-separated lon,lat pairs. setStops compares against it
     * to skip rebuilds.
     */
    private var routeCoordinates = ""
    private var routePoints = ArrayList<GeoPoint>()
    /**
     * Number of route points drawn so far; it equals routePoints.size when the route is complete.
     */
    private var routeProgress = 0
    private var routeLine: Polyline? = null
    /**
     * Frame time in ns at which the reveal begins; 0 means it is not scheduled yet.
     */
    private var routeAnimationStart: Long = 0
    private var searchOverlay: CircleMapOverlay? = null
    private var routeRect: RectCoordinates? = null
    private var isAnimationRunning: Boolean = false
    private var isUserTouch = false
    /**
     * Dashed path from the taxi towards pickup, plus a connector from the path's first point to
     * the taxi, which the frame loop rebuilds as the taxi moves.
     */
    private var driverPathLine: Polyline? = null
    private var firstDriverLine: Polyline? = null
    internal var driversAnimationStart: Long = 0
    private var taxiAnimationStart: Long = 0
    /**
     * Nearby cars keyed by id. The frame loop glides them towards their end points.
     */
    internal var drivers = HashMap<Long, CarMarkerInfo>()
    internal var isNearbyDriversUpdating = false
    var cityId = 0
        set(value) {
            // Switching city polls nearby cars again at once while polling is on; an equal value
            // does nothing.
            val changed = field != value
            field = value
            if(changed && shouldUpdateNearbyDrivers)
                updateNearbyDrivers.run()
        }
    internal var shouldUpdateNearbyDrivers = false
    /**
     * Zoom seen by the previous updateIconsScale call, used to detect crossing the nearby-car
     * threshold.
     */
    private var lastZoom: Double = 0.0
    /**
     * Scroll events before this time, in ms, come from moveTo's own animation. They are ignored so
     * they do not switch off autoZoom.
     */
    private var ignoreMapScrollUntil = 0L
    var orderInProgress = false
        set(value)
        {
            field = value
            // Restyles the existing route line in place; the two styles differ only in colour.
            routeLine?.let { setRouteColor(it.outlinePaint) }
        }

    private val defaultCarIcon:VectorDrawableCompat = VectorDrawableCompat.create(context.resources, R.drawable.ic_car2, context.theme)!!
    private val defaultCarIcon15:VectorDrawableCompat = VectorDrawableCompat.create(context.resources, R.drawable.ic_car1_5, context.theme)!!
    private val defaultCarIconSmall:VectorDrawableCompat = VectorDrawableCompat.create(context.resources, R.drawable.ic_car, context.theme)!!

    /**
     * Above 16 the large car, above 15 the medium one, otherwise the small one; 15.5 gives the
     * medium car. Markers share these drawable instances.
     */
    internal fun getDriverIcon(zoom: Double):Drawable?
    {
        return if(zoom > 16.0)
            defaultCarIcon
        else if(zoom > 15.0)
            defaultCarIcon15
        else
            defaultCarIconSmall
    }

    fun setGetAddressMode(showCars: Boolean)
    {
        showCarsForGetAddress = showCars
        setState(MapState.GET_ADDRESS)
    }

    fun addMapListener(listener: MapCallbacks)
    {
        listenerCallbacks.add(listener)
    }

    fun removeMapListener(listener: MapCallbacks)
    {
        listenerCallbacks.remove(listener)
    }

    /**
     * Skips while a request is outstanding or below zoom 14, and sends nothing without a city id.
     * The query centre is the map centre, or the pickup point when a route is shown and both of
     * its coordinates are non-zero.
     */
    internal var updateNearbyDrivers: Runnable = Runnable {
        if(isNearbyDriversUpdating)
            return@Runnable

        if(mapView.zoomLevelDouble < NEARBY_CARS_MINIMUM_ZOOM)
            return@Runnable

        var mapCenter:IGeoPoint = mapView.mapCenter
        if(currentState == MapState.SHOW_ROUTE)
            stops?.let {
                if(it.size > 0 && it[0].lat != 0.0 && it[0].lon != 0.0)
                    mapCenter = GeoPoint(it[0].lat, it[0].lon)
            }

        if(cityId > 0) {
            isNearbyDriversUpdating = true
            getNearbyDrivers(mapCenter.longitude, mapCenter.latitude, cityId, NearbyDriversCallback(this))
        }
    }

    val mapCenter:IGeoPoint get() {
        return mapView.mapCenter
    }

    /**
     * Stops any running camera animation first. Duration 0 jumps; otherwise scroll events are
     * ignored for the duration plus 200 ms, so 500 ms mutes them for 700 ms. A null zoom keeps the
     * current level.
     */
    fun moveTo(point: GeoPoint, zoom: Double?, animationDuration: Long)
    {
        mapView.controller.apply {
            stopAnimation(true)
            if(animationDuration == 0L)
            {
                setCenter(point)
                zoom?.let { setZoom(it) }
                return
            }

            ignoreMapScrollUntil = System.currentTimeMillis() + animationDuration + 200

            zoom?.let { animateTo(point, zoom, animationDuration) } ?: run {
                animateTo(point, mapView.zoomLevelDouble, animationDuration)
            }
        }
    }

    private fun clearStopMarkers()
    {
        synchronized(layersSync) {
            stopMarkersOverlay?.let { mapView.overlays.remove(it) }
        }
        // Resetting the key means the next setStops always rebuilds.
        routeCoordinates = ""
        stops = null
        stopsMarkers.clear()
    }

    /**
     * Only the first six stops get numbered markers, and stops still at 0,0 are skipped. A new
     * overlay is added on each call after clearStopMarkers has removed the old one; the route
     * states fetch the route again and the searching state moves the radar to the new pickup.
     */
    private fun updateStops(newStops: ArrayList<AddressInfo>)
    {
        // Create stops and destination markers
        for (i in 0 until if(newStops.size > 6) 6 else newStops.size) {

            if (newStops[i].lat != 0.0 || newStops[i].lon != 0.0) {
                val item =
                    OverlayItem("", "", GeoPoint(newStops[i].lat, newStops[i].lon))

                val drawableResource = when (i) {
                    0 -> R.drawable.ic_position_1
                    1 -> R.drawable.ic_position_2
                    2 -> R.drawable.ic_position_3
                    3 -> R.drawable.ic_position_4
                    4 -> R.drawable.ic_position_5
                    5 -> R.drawable.ic_position_6
                    else -> R.drawable.ic_position_finish
                }

                val markerIcon = VectorDrawableCompat.create(context.resources, drawableResource, context.theme)
                item.setMarker(markerIcon)
                item.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER)
                stopsMarkers.add(item)
            }
        }

        stopMarkersOverlay = ItemizedIconOverlay(
            context,
            stopsMarkers,
            StopItemGestureListener()
        )
        synchronized(layersSync) {
            mapView.overlays.add(stopMarkersOverlay)
        }


        if(currentState == MapState.SHOW_ROUTE || currentState == MapState.WAITING_FOR_DRIVER || currentState == MapState.SEARCHING_CAR || currentState == MapState.WAITING_FOR_CLIENT || currentState == MapState.ORDER_IN_PROGRESS || currentState == MapState.ORDER_COMPLETE)
            showRoute()

        if (currentState == MapState.SEARCHING_CAR) {
            synchronized(layersSync) {
                mapView.overlays.remove(searchOverlay)
                searchOverlay =
                    CircleMapOverlay(GeoPoint(newStops[0].lat, newStops[0].lon), 800.0f)
                mapView.overlays.add(0, searchOverlay)
            }
        }
    }

    /**
     * Builds the comparison key: stops at (37.6, 55.7) and (37.7, 55.8) give
     * "37.6,55.7;37.7,55.8". If any stop is still at 0,0 the builder is cleared, so the key
     * matches the one for no stops.
     */
    fun setStops(value: ArrayList<AddressInfo>?)
    {
        val sb = StringBuilder()
        if (value != null) {
            for (info in value) {
                if(info.lon == 0.0 && info.lat == 0.0) {
                    sb.clear()
                    break
                }
                if (sb.isNotEmpty())
                    sb.append(";")
                sb.append(info.lon)
                sb.append(",")
                sb.append(info.lat)
            }
        }

        val newCoordinates = sb.toString()
        // Unchanged coordinates keep the existing markers and route, so no new route request is
        // made.
        if(newCoordinates == routeCoordinates)
            return

        // Clear current markers
        clearStopMarkers()

        // Save route coordinates
        routeCoordinates = newCoordinates
        stops = value

        value?.let { updateStops(it) }
    }

    private fun setRouteColor(paint: Paint)
    {
        if (orderInProgress)
        {
            paint.color = 0xAAD92B44.toInt()
            paint.isAntiAlias = true
            paint.strokeWidth = 20F
        }
        else {
            paint.color = 0x88D92B44.toInt()
            paint.isAntiAlias = true
            paint.strokeWidth = 20F
        }
    }

    /**
     * The frame loop is paused while the line is removed. Afterwards toggleAnimationThread
     * restarts it only if something still needs animating; other overlay methods repeat this
     * pattern.
     */
    private fun hideRoute()
    {
        if(routeLine == null)
            return

        val wasInAnimation = isAnimationRunning
        if(wasInAnimation)
            stopAnimationThread()

        routePoints.clear()

        routeProgress = 0
        routeRect = null

        val oldRouteLine = routeLine
        routeLine = null

        synchronized(layersSync) {
            mapView.overlays.remove(oldRouteLine)
        }
        if(wasInAnimation)
            toggleAnimationThread()
    }

    /**
     * The route request is asynchronous, and its result is applied only while shouldShowRoute is
     * set. An animated route starts from zero points and is revealed by the frame loop; in
     * SHOW_ROUTE the camera then refits to the route bounds.
     */
    private fun showRoute()
    {
        if(stops == null)
            return

        // Hide current route, if exists
        hideRoute()

        stops?.let {
            getRoute(it) { pointArrayList: ArrayList<GeoPoint>, rect: RectCoordinates? ->
                routePoints = pointArrayList
                routeRect = rect
                if (shouldShowRoute) {
                    routeAnimationStart = 0
                    if (!animateRoute) {
                        routeProgress = routePoints.size
                        drawRoute()
                    } else {
                        routeProgress = 0
                        toggleAnimationThread()
                    }
                    if(currentState == MapState.SHOW_ROUTE)
                        zoom()
                }
            }
        }
    }

    /**
     * Builds a new polyline from the first progress points, so each animation frame creates a
     * fresh line.
     */
    private fun getRouteLine(progress: Int): Polyline
    {
        val line = Polyline(mapView, true)
        line.setInfoWindow(null)
        line.isGeodesic = true
        for (i in 0 until progress) {
            line.addPoint(routePoints[i])
        }
        setRouteColor(line.outlinePaint)

        return line
    }

    /**
     * Swaps the new line in at the old line's overlay index, keeping the stacking order; a first
     * line goes to index 0, beneath the other overlays.
     */
    private fun drawRoute()
    {
        synchronized(layersSync) {
            val routeIndex = routeLine?.let { mapView.overlays.indexOf(it) } ?: -1
            routeLine = getRouteLine(routeProgress)
            if (routeIndex >= 0)
                mapView.overlays[routeIndex] = routeLine
            else
                mapView.overlays.add(0, routeLine)
        }
    }

    fun setShowRouteMode(stops: ArrayList<AddressInfo>, isAnimated: Boolean)
    {
        setStops(stops)
        shouldShowRoute = true
        animateRoute = isAnimated
        // Runs before setState switches to SHOW_ROUTE, while shouldShowRoute is already set for
        // the response.
        showRoute()
        setState(MapState.SHOW_ROUTE)
    }

    /**
     * Dashed green stroke shared by the pickup path and its connector.
     */
    private fun setDriverPathStyle(paint: Paint?)
    {
        paint?.let {
            it.color = 0xFF86B543.toInt()
            it.isAntiAlias = true
            it.strokeWidth = 15F
            it.style = Paint.Style.STROKE
            it.pathEffect = DashPathEffect(floatArrayOf(35f, 20f), 0f)
        }
    }

    /**
     * permanent also stops future polling. Otherwise only the current cars go, as when zooming
     * below the threshold, and zooming back above it polls again.
     */
    private fun stopNearbyDriversUpdate(permanent: Boolean)
    {
        if(permanent)
            shouldUpdateNearbyDrivers = false
        val wasInAnimation = isAnimationRunning
        if(wasInAnimation) {
            stopAnimationThread()
        }
        synchronized(layersSync) {
            drivers.forEach { (_, u) -> mapView.overlays.remove(u.marker) }
        }
        drivers.clear()
        isNearbyDriversUpdating = false
        zoomHandler.removeCallbacks(updateNearbyDrivers)
        if(wasInAnimation) {
            toggleAnimationThread()
        }
    }

    /**
     * Called on each zoom event. Crossing up through 14 polls at once, as in 13.5 to 14.2;
     * crossing down removes the cars; otherwise the markers switch to the icon for the new zoom.
     * lastZoom is updated in every case.
     */
    fun updateIconsScale(zoom: Double)
    {
        if(shouldUpdateNearbyDrivers) {

            val wasInAnimation = isAnimationRunning
            if(wasInAnimation) {
                stopAnimationThread()
            }
            if(lastZoom < NEARBY_CARS_MINIMUM_ZOOM && zoom >= NEARBY_CARS_MINIMUM_ZOOM)
                updateNearbyDrivers.run()
            else if(lastZoom >= NEARBY_CARS_MINIMUM_ZOOM && zoom < NEARBY_CARS_MINIMUM_ZOOM)
                stopNearbyDriversUpdate(false)
            else
            {
                getDriverIcon(zoom)?.let { icon ->
                    drivers.forEach { (_, u) -> u.marker.icon = icon }
                }
            }
            if(wasInAnimation) {
                toggleAnimationThread()
            }
        }

        lastZoom = zoom
    }

    private fun hideRadar()
    {
        synchronized(layersSync) {
            searchOverlay?.let {
                mapView.overlays.remove(it)
                searchOverlay = null
            }
        }
    }

    /**
     * Centred on the first stop. A new radar overlay is created each time, below the other
     * overlays, and the loop is stopped and restarted around the swap.
     */
    private fun showRadar()
    {
        if(stops == null)
            return

        if(isAnimationRunning)
            stopAnimationThread()

        // Hide current radar, if exists
        hideRadar()

        stops?.let {
            searchOverlay = CircleMapOverlay(GeoPoint(it[0].lat, it[0].lon), 800.0f)
            mapView.overlays.add(0, searchOverlay)
        }
        toggleAnimationThread()
    }

    /**
     * The mode setters all pass the stops first and then switch state, so setState finds the new
     * markers in place.
     */
    fun setSearchingCarMode(stops: ArrayList<AddressInfo>)
    {
        setStops(stops)
        setState(MapState.SEARCHING_CAR)
    }

    fun setDisabledMode()
    {
        setState(MapState.DISABLED)
    }

    fun setWaitingForDriverMode(stops: ArrayList<AddressInfo>)
    {
        setStops(stops)
        setState(MapState.WAITING_FOR_DRIVER)
    }

    fun setWaitingForClientMode(stops: ArrayList<AddressInfo>)
    {
        setStops(stops)
        setState(MapState.WAITING_FOR_CLIENT)
    }

    fun setInProgressMode(stops: ArrayList<AddressInfo>)
    {
        setStops(stops)
        setState(MapState.ORDER_IN_PROGRESS)
    }

    /**
     * The taxi is cleared through setTaxiInfo with nulls before the final state is applied.
     */
    fun setCompleteMode(stops: ArrayList<AddressInfo>)
    {
        setStops(stops)
        // Hide taxi marker
        setTaxiInfo(null, 0F, null, null)
        setState(MapState.ORDER_COMPLETE)
    }

    private fun removeTaxiMarker()
    {
        taxiMarker?.let {
            it.marker.let {
                mapView.overlays.remove(it)
            }
            taxiMarker = null
        }
        driverPathLine?.let {
            mapView.overlays.remove(it)
            driverPathLine = null
        }
        firstDriverLine?.let {
            mapView.overlays.remove(it)
            firstDriverLine = null
        }
    }

    /**
     * Each branch keeps only the overlays its state needs. DISABLED and GET_ADDRESS clear the
     * overlay list outright, and GET_ADDRESS polls nearby cars only when asked to show them.
     * SHOW_ROUTE and SEARCHING_CAR keep cars polling, while the later order states stop it.
     * onResume calls it again with the same state to rebuild.
     */
    private fun setState(newState: MapState)
    {
        currentState = newState
        when(newState)
        {
            MapState.DISABLED ->
            {
                stopAnimationThread()
                clearStopMarkers()
                removeTaxiMarker()
                hideRoute()
                hideRadar()
                stopNearbyDriversUpdate(true)
                synchronized(layersSync) {
                    mapView.overlays.clear()
                }
            }
            MapState.GET_ADDRESS ->
            {
                stopAnimationThread()
                removeTaxiMarker()
                clearStopMarkers()
                hideRoute()
                hideRadar()
                shouldShowRoute = false
                synchronized(layersSync) {
                    mapView.overlays.clear()
                }
                if(showCarsForGetAddress) {
                    if (!shouldUpdateNearbyDrivers) {
                        shouldUpdateNearbyDrivers = true
                        updateNearbyDrivers.run()
                    }
                }
                else
                    stopNearbyDriversUpdate(true)
            }
            MapState.SHOW_ROUTE ->
            {
                removeTaxiMarker()
                hideRadar()
                if(!shouldUpdateNearbyDrivers) {
                    shouldUpdateNearbyDrivers = true
                    updateNearbyDrivers.run()
                }
            }
            MapState.SEARCHING_CAR ->
            {
                removeTaxiMarker()
                showRadar()
                if(!shouldUpdateNearbyDrivers) {
                    shouldUpdateNearbyDrivers = true
                    updateNearbyDrivers.run()
                }
                shouldShowRoute = true
                showRoute()
            }
            MapState.WAITING_FOR_DRIVER ->
            {
                // The taxi marker is kept. toggleAnimationThread keeps the loop running because
                // this state always animates.
                stopNearbyDriversUpdate(true)
                hideRadar()
                shouldShowRoute = true
                showRoute()
                toggleAnimationThread()
            }
            MapState.WAITING_FOR_CLIENT ->
            {
                stopAnimationThread()
                stopNearbyDriversUpdate(true)
                driverPathLine?.let {
                    mapView.overlays.remove(it)
                    driverPathLine = null
                }
                firstDriverLine?.let {
                    mapView.overlays.remove(it)
                    firstDriverLine = null
                }
                hideRadar()
                shouldShowRoute = true
                showRoute()
            }
            MapState.ORDER_IN_PROGRESS ->
            {
                stopNearbyDriversUpdate(true)
                hideRadar()
                driverPathLine?.let {
                    mapView.overlays.remove(it)
                    driverPathLine = null
                }

                firstDriverLine?.let {
                    mapView.overlays.remove(it)
                    firstDriverLine = null
                }
                shouldShowRoute = true
                showRoute()
                toggleAnimationThread()
            }
            MapState.ORDER_COMPLETE ->
            {
                stopAnimationThread()
                removeTaxiMarker()
                stopNearbyDriversUpdate(true)
                hideRadar()
                shouldShowRoute = true
                // The final route is drawn in full at once, without the reveal.
                animateRoute = false
                showRoute()
            }
            else -> {}
        }
        if(newState != MapState.GET_ADDRESS && newState != MapState.DISABLED)
            zoom()
        else
            mapView.invalidate()
    }

    /**
     * Screen padding in pixels reserved by UI panels. Outside GET_ADDRESS, setting it refits the
     * camera; in GET_ADDRESS it offsets the map centre by minus half the padding width and height,
     * so Rect(0, 0, 200, 400) gives (-100, -200).
     */
    var mapBounds:Rect = Rect(0, 0, 0, 0)
    set(value) {
        field = value
        if(currentState != MapState.GET_ADDRESS)
            zoom()
        else
            mapView.setMapCenterOffset(
                0-(field.right - field.left)/2,
                0-(field.bottom - field.top)/2
            )
    }

    /**
     * Moves the assigned taxi. An existing marker gets a new end point and glides there in the
     * frame loop, while a new one is placed directly. A null location or icon removes the marker;
     * the pickup path is trimmed and redrawn as dashed lines.
     */
    fun setTaxiInfo(taxiLocation: GeoPoint?, taxiBearing: Float, taxiIcon: Drawable?, pathToPickup: ArrayList<GeoPoint>?)
    {
        val wasAnimationInLoop = isAnimationRunning
        if(wasAnimationInLoop)
            stopAnimationThread()

        synchronized(layersSync) {
            if(taxiLocation != null && taxiIcon != null)
            {
                taxiMarker = if(taxiMarker != null) {
                    // Update
                    taxiMarker!!.endLat = taxiLocation.latitude
                    taxiMarker!!.endLon = taxiLocation.longitude
                    taxiMarker
                } else {
                    val newMarker = Marker(mapView)
                    newMarker.position = taxiLocation
                    newMarker.rotation = switchRotationType(taxiBearing)
                    newMarker.setAnchor(0.5f, 0.5f)
                    newMarker.icon = taxiIcon
                    mapView.overlays.add(newMarker)
                    CarMarkerInfo(newMarker)
                }

                taxiMarker?.run {

                    startLat = marker.position.latitude
                    startLon = marker.position.longitude
                    // Movement under 0.0001 degrees on both axes counts as none. The end point is
                    // zeroed so the loop leaves the marker where it is.
                    if (abs(endLat - startLat) < 0.0001 && abs(endLon - startLon) < 0.0001) {
                        // No movement
                        endLon = 0.0
                        endLat = 0.0
                    } else {
                        // Auto rotate the car
                        startBearing = switchRotationType(marker.rotation)
                        toBearing = calcBearing(startLat, startLon, endLat, endLon)
                        // Unwraps the target so the car turns the short way: from 350 to 10 the
                        // target becomes 370, a 20 degree turn instead of 340.
                        if (abs(toBearing - startBearing) > 180F) {
                            if (toBearing > 180)
                                toBearing -= 360
                            else
                                toBearing += 360
                        }
                    }

                    if (driverPathLine != null) {
                        mapView.overlays.remove(driverPathLine!!)
                        driverPathLine = null
                    }
                    if (firstDriverLine  != null) {
                        mapView.overlays.remove(firstDriverLine!!)
                        firstDriverLine = null
                    }

                    val taxi = GeoPoint(marker.position.latitude, marker.position.longitude)
                    pathToPickup?.let {
                        // Do we really need to show the line?
                        var deleteFrom = 0
                        // Drops the leading path points the taxi has already passed. A point is
                        // skipped while the angle between the direction from the taxi to it and
                        // the next leg exceeds 90 degrees; bearings 0 and 180 fold to 180 and
                        // skip, while 350 and 10 fold to 20 and stop. The caller's list is
                        // shortened in place.
                        for (i in 0..it.size - 2)
                        {
                            val bearingToTaxi = calcBearing(
                                taxi.latitude,
                                taxi.longitude,
                                it[i].latitude,
                                it[i].longitude
                            )
                            val bearingToNextPoint = calcBearing(
                                it[i].latitude,
                                it[i].longitude,
                                it[i + 1].latitude,
                                it[i + 1].longitude
                            )

                            if (180 - abs(abs(bearingToTaxi - bearingToNextPoint) - 180) > 90F) {
                                // Skip this point, car is already in middle of path
                                deleteFrom = i + 1
                            } else
                                break
                        }

                        if (deleteFrom > 0)
                            it.subList(0, deleteFrom).clear()

                        if(it.isNotEmpty()) {
                            driverPathLine = Polyline(mapView, true)
                            driverPathLine!!.isGeodesic = true
                            it.forEach { point ->
                                driverPathLine!!.addPoint(point)
                            }
                            setDriverPathStyle(driverPathLine!!.outlinePaint)
                            mapView.overlays.add(0, driverPathLine!!)
                            driverPathLine?.run {
                                // The connector runs from the path's first point to the taxi and
                                // sits at index 0, beneath the path.
                                firstDriverLine = Polyline(mapView, true)
                                setDriverPathStyle(firstDriverLine!!.outlinePaint)
                                firstDriverLine!!.addPoint(
                                    GeoPoint(
                                        actualPoints[0].latitude,
                                        actualPoints[0].longitude
                                    )
                                )
                                firstDriverLine!!.addPoint(taxi)
                                mapView.overlays.add(0, firstDriverLine!!)
                            }
                        }
                    }
                }
            }
            else
            {
                // Remove taxi from the map if can't update it (yet?)
                taxiMarker?.apply {
                    mapView.overlays.remove(marker)
                }
                taxiMarker = null
            }
        }


        // Restarts the glide timing on the next frame.
        taxiAnimationStart = 0

        if(wasAnimationInLoop)
            toggleAnimationThread()

        zoom()
    }

    var zoomAnimated = true

    /**
     * Fits the camera to what the current state cares about. It starts from an inverted box that
     * any real point overturns, then takes in the taxi's start and end, the pickup (except while
     * in progress), all stops in SHOW_ROUTE and ORDER_COMPLETE, the route bounds and the dashed
     * lines.
     */
    internal fun zoom()
    {
        if(!autoZoom)
            return

        var north:Double = -80.0
        var south:Double = 80.0
        var east:Double = -180.0
        var west:Double = 180.0

        var nearestStopLat = 0.0
        var nearestStopLon = 0.0
        var minDist = Double.MAX_VALUE // Distance to the nearest stop so far

        // Taxi marker bounds
        taxiMarker?.apply {
            if(endLat == 0.0 && endLon == 0.0)
            {
                north = startLat
                south = startLat
                east = startLon
                west = startLon
            }
            else {
                north = max(startLat, endLat)
                south = min(startLat, endLat)
                east = max(startLon, endLon)
                west = min(startLon, endLon)
            }
        }

        stops?.let {
            for (i in 0 until it.size) {
                val stopPoint = GeoPoint(it[i].lat, it[i].lon)
                if (stopPoint.latitude != 0.0 || stopPoint.longitude != 0.0) {
                    // Pickup point, unless the order is in progress
                    if(currentState != MapState.ORDER_IN_PROGRESS && i == 0) {
                        north = max(north, stopPoint.latitude)
                        south = min(south, stopPoint.latitude)
                        east = max(east, stopPoint.longitude)
                        west = min(west, stopPoint.longitude)
                    }
                    if (currentState == MapState.ORDER_COMPLETE || currentState == MapState.SHOW_ROUTE) {
                        if (north == 0.0 || stopPoint.latitude > north) {
                            north = stopPoint.latitude
                        }
                        if (south == 0.0 || stopPoint.latitude < south) {
                            south = stopPoint.latitude
                        }
                        if (east == 0.0 || stopPoint.longitude > east) {
                            east = stopPoint.longitude
                        }
                        if (west == 0.0 || stopPoint.longitude < west) {
                            west = stopPoint.longitude
                        }
                    }
                    taxiMarker?.run {
                        // The nearest later stop is measured in plain degrees, not metres.
                        if (currentState == MapState.ORDER_IN_PROGRESS && i > 0) {
                            // Nearest client point
                            val dist = sqrt(
                                    (stopPoint.latitude - startLat).pow(2.0) + (stopPoint.longitude - startLon).pow(
                                        2.0
                                    )
                                )
                            if (dist < minDist
                            ) {
                                minDist = dist
                                nearestStopLat = stopPoint.latitude
                                nearestStopLon = stopPoint.longitude
                            }
                        }
                    }
                }
            }
        }

        // Route bounds
        if(currentState == MapState.SHOW_ROUTE || currentState == MapState.ORDER_COMPLETE)
        {
            routeRect?.run {
                if (north < this.north)
                    north = this.north
                if (south > this.south)
                    south = this.south
                if (east < this.east)
                    east = this.east
                if (west > this.west)
                    west = this.west
            }
        }

        // Get bounds of all points that we care about:
        taxiMarker?.run {
            if(currentState == MapState.ORDER_IN_PROGRESS)
            {
                // While the order is in progress, the box is rebuilt from the taxi and the nearest
                // stop only, replacing whatever the stops added. Driver path lines are merged in
                // afterwards.
                val newNorth = max(nearestStopLat, if(endLat == 0.0) startLat else max(startLat, endLat))
                val newSouth = min(nearestStopLat, if(endLat == 0.0) startLat else min(startLat, endLat))
                val newEast = max(nearestStopLon, if(endLon == 0.0) startLon else max(startLon, endLon))
                val newWest = min(nearestStopLon, if(endLon == 0.0) startLon else min(startLon, endLon))

                north = newNorth
                south = newSouth
                east = newEast
                west = newWest
            }
        }

        driverPathLine?.let {
            north = max(north, it.bounds.latNorth)
            south = min(south, it.bounds.latSouth)
            east = max(east, it.bounds.lonEast)
            west = min(west, it.bounds.lonWest)
        }
        firstDriverLine?.let {
            north = max(north, it.bounds.latNorth)
            south = min(south, it.bounds.latSouth)
            east = max(east, it.bounds.lonEast)
            west = min(west, it.bounds.lonWest)
        }

        // A box that is still inverted means there is nothing to show, so the camera stays.
        if(north == -80.0 && south == 80.0 && east == -180.0 && west == 180.0)
            return

        if(north != south && west != east) {
            val box = BoundingBox(north, east, south, west)
            // The box is fitted into the view minus the mapBounds padding and a further 300 px per
            // axis, so a 1080 px wide view with a right padding of 100 fits it into 680 px. The
            // result is clamped to the map's zoom range, and NaN falls back to the maximum.
            val calcZoom = MapView.getTileSystem().getBoundingBoxZoom(box, mapView.measuredWidth - mapBounds.right - mapBounds.left - 300, mapView.measuredHeight - mapBounds.top - mapBounds.bottom - 300);
            val newZoomLevel = min(
                mapView.maxZoomLevel,
                max(
                    if (calcZoom.isNaN() || calcZoom > mapView.maxZoomLevel) mapView.maxZoomLevel else calcZoom,
                    mapView.minZoomLevel
                )
            )
            val center = box.centerWithDateLine

            // Clears an earlier camera move still pending, so only the latest one runs; the queued
            // nearby-drivers poll stays.
            zoomHandler.removeCallbacksAndMessages(cameraMoveToken)
            zoomHandler.postDelayed(100, cameraMoveToken) {
                mapView.setMapCenterOffset(0-(mapBounds.right - mapBounds.left)/2, 0-(mapBounds.bottom - mapBounds.top)/2)
                mapView.controller.run {
                    if(zoomAnimated) {
                        animateTo(center, newZoomLevel, 200)
                    }
                    else {
                        setCenter(center)
                        setZoom(newZoomLevel)
                    }
                }
            }
        }
        else{
            // Select center of the map
            zoomHandler.removeCallbacksAndMessages(cameraMoveToken)
            val finalNorth = north
            val finalEast = east
            zoomHandler.postDelayed(100, cameraMoveToken) {
                mapView.setMapCenterOffset(0-(mapBounds.right - mapBounds.left)/2, 0-(mapBounds.bottom - mapBounds.top)/2)
                if(currentState != MapState.SHOW_ROUTE && currentState != MapState.SEARCHING_CAR) {
                    if (zoomAnimated)
                    {
                        mapView.controller.animateTo(GeoPoint(finalNorth, finalEast))
                    }
                    else {
                        mapView.controller.setCenter(GeoPoint(finalNorth, finalEast))
                    }
                }
                else {
                    val EarthRadius = 6378137.0 // WGS84
                    val radiusMeters = 1000.0 // radius in meters
                    // 1000 m over the WGS84 radius is about 0.009 degrees of latitude. Longitude
                    // is widened by 1/cos(lat), giving about 0.018 degrees at 60 degrees.
                    val latRadius = radiusMeters / EarthRadius * (180.0 / Math.PI)
                    val lonRadius = latRadius / cos(Math.toRadians(finalNorth))
                    val box = BoundingBox(
                        finalNorth + latRadius,
                        finalEast + lonRadius,
                        finalNorth - latRadius,
                        finalEast - lonRadius
                    );

                    mapView.zoomToBoundingBox(box, zoomAnimated);
                }
            }
        }
    }

    /**
     * Keeps the loop running while anything animates: searching, waiting for a driver, in
     * progress, nearby cars present, or an unfinished route reveal. Otherwise it stops the loop.
     */
    internal fun toggleAnimationThread()
    {
        if(currentState == MapState.SEARCHING_CAR || currentState == MapState.WAITING_FOR_DRIVER || currentState == MapState.ORDER_IN_PROGRESS || !drivers.isEmpty() || routeProgress < routePoints.size)
            startAnimationThread()
        else{
            stopAnimationThread()
        }
    }

    private var choreographer: Choreographer = Choreographer.getInstance()
    private var interpolator: Interpolator = LinearInterpolator();
    private var radarInterpolator: Interpolator = AccelerateInterpolator();
    private fun startAnimationThread()
    {
        // Starts only in RESUMED, and the flag prevents a second callback being posted.
        if(!isAnimationRunning && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
        {
            isAnimationRunning = true
            choreographer.postFrameCallback(animationCallback)
        }
    }

    internal fun stopAnimationThread()
    {
        if(!isAnimationRunning)
            return

        isAnimationRunning = false
        choreographer.removeFrameCallback(animationCallback)
    }

    /**
     * One frame step for every animated layer. Each layer keeps its own start time, where 0 means
     * that layer starts on this frame.
     */
    private val animationCallback = object:Choreographer.FrameCallback{
        override fun doFrame(frameTimeNanos: Long) {
            if(!isAnimationRunning)
                return

            var needRedraw = false

            searchOverlay?.run {
                if(animationStartTime != 0L)
                {
                    val elapsed:Long = (frameTimeNanos - animationStartTime)/1000000
                    if(elapsed > RADAR_ANIMATION_PERIOD) {
                        animationStartTime = frameTimeNanos
                        progress = 0.0f
                    }
                    else {
                        // Two seconds into the 4 s pulse gives an input of 0.5, which the
                        // accelerating curve maps to 0.25.
                        progress = radarInterpolator.getInterpolation(elapsed.toFloat() / RADAR_ANIMATION_PERIOD)
                    }
                    needRedraw = true
                }
                else
                    animationStartTime = frameTimeNanos
            }

            if(routePoints.isNotEmpty()) {
                if (routeAnimationStart == 0L)
                    // The first frame schedules the route start one second (1e9 ns) ahead. Until
                    // then elapsed is negative and nothing is drawn.
                    routeAnimationStart = frameTimeNanos + 1000000000
                else {
                    // Draw route progress
                    if (routeProgress < routePoints.size) {
                        // Half a second into the 2000 ms reveal of an 80-point route draws 20
                        // points.
                        val elapsed: Long = (frameTimeNanos - routeAnimationStart) / 1000000
                        if (elapsed >= 0) {
                            if (elapsed >= ROUTE_ANIMATION_PERIOD)
                                routeProgress = routePoints.size
                            else
                                routeProgress =
                                    (elapsed.toFloat() / ROUTE_ANIMATION_PERIOD * routePoints.size).toInt()
                            drawRoute()
                            needRedraw = true
                        }
                    }
                }
            }

            if(!drivers.isEmpty())
            {
                if(driversAnimationStart == 0L)
                    driversAnimationStart = frameTimeNanos
                else {
                    val elapsed:Long = (frameTimeNanos - driversAnimationStart)/1000000
                    // Cars glide over 6 s and turn during the first 20 % of it. The bearing blends
                    // by progress times 5, so at progress 0.1 it is halfway between start and
                    // target.
                    val progress = if(elapsed < 6000) (elapsed.toFloat()) / 6000.0f else 1.0f

                    drivers.forEach { (_, u) ->
                        if(u.endLat != 0.0 || u.endLon != 0.0) {
                            u.marker.position = GeoPoint(
                                u.endLat * progress + u.startLat * (1 - progress),
                                u.endLon * progress + u.startLon * (1 - progress)
                            )

                            if(progress <= 0.2) {
                                // Calculate current bearing
                                val currentBearing = u.startBearing * (1 - progress * 5) + u.toBearing * progress * 5
                                // Adding 360 and taking the remainder maps the blend back into 0
                                // to 360: -20 becomes 340 and 370 becomes 10.
                                val currentBearingDegrees = (currentBearing + 360.0f) % 360.0f
                                u.marker.rotation = switchRotationType(currentBearingDegrees)
                            }

                            needRedraw = true
                        }
                    }
                }
            }

            taxiMarker?.run {
                if(taxiAnimationStart == 0L)
                    taxiAnimationStart = frameTimeNanos
                else {
                    val elapsed:Long = (frameTimeNanos - taxiAnimationStart)/1000000
                    // The assigned taxi glides over 12 s, turning during the first 2.4 s in the
                    // same way as the nearby cars.
                    val progress = if(elapsed < 12000) (elapsed.toFloat()) / 12000.0f else 1.0f

                    if((endLat != 0.0 || endLon != 0.0)) {
                        // Draw new point
                        val newPoint = GeoPoint(
                            endLat * progress + startLat * (1 - progress),
                            endLon * progress + startLon * (1 - progress)
                        )

                        marker.position = newPoint

                        if(progress <= 0.2) {
                            // Calculate current bearing
                            var currentBearing = startBearing * (1 - progress * 5) + toBearing * progress * 5
                            currentBearing = (currentBearing + 360.0f) % 360.0f

                            marker.rotation = switchRotationType(currentBearing)
                        }

                        // The connector is rebuilt each frame from the path's first point to the
                        // taxi's current position and swapped in at the same overlay index. If it
                        // is no longer in the overlays, the field is dropped.
                        driverPathLine?.let { driveline ->
                            val firstLineIndex = mapView.overlays.indexOf(firstDriverLine)
                            if(firstLineIndex == -1)
                                firstDriverLine = null
                            else
                            {
                                val animatedFirstLine = Polyline(mapView, true)
                                animatedFirstLine.run {
                                    setDriverPathStyle(animatedFirstLine.outlinePaint)
                                    animatedFirstLine.addPoint(
                                        GeoPoint(
                                            driveline.actualPoints[0].latitude,
                                            driveline.actualPoints[0].longitude
                                        )
                                    )
                                    animatedFirstLine.addPoint(newPoint)
                                    firstDriverLine = animatedFirstLine
                                    mapView.overlays.set(firstLineIndex, firstDriverLine)
                                }
                            }
                        }

                        needRedraw = true
                    }
                }
            }

            if(needRedraw)
                mapView.postInvalidate()

            // Posts itself again after 40 ms while running. stopAnimationThread both clears the
            // flag and removes the pending callback.
            if(isAnimationRunning)
                choreographer.postFrameCallbackDelayed(this, 40)
        }
    }

    init
    {
        // Observes the lifecycle so onPause and onResume below are called.
        lifecycle.addObserver(this)
        mapView.addMapListener(object:MapListener{
            override fun onScroll(event: ScrollEvent?): Boolean {

                if(System.currentTimeMillis() <= ignoreMapScrollUntil)
                    return false // Ignore scroll events caused by programmatic animation

                // User interaction disables auto zoom
                if(isUserTouch && autoZoom)
                    autoZoom = false

                listenerCallbacks.forEach {
                    it.onScroll(event, isUserTouch)
                }

                return false
            }

            override fun onZoom(event: ZoomEvent?): Boolean {
                listenerCallbacks.forEach {
                    it.onZoom(event, isUserTouch)
                }
                // Zoom events rescale car icons and handle crossing the nearby-car threshold.
                event?.let { updateIconsScale(it.zoomLevel) }
                return false
            }
        })

        // Tracks whether a finger is down so the map callbacks can tell user moves from
        // programmatic ones. A lift that ends a touch is consumed and reported as a click; other
        // events go on to the map.
        mapView.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                event.let {
                    if (it.action == MotionEvent.ACTION_UP && isUserTouch) {
                        isUserTouch = false
                        v.performClick()
                        return true
                    } else if (it.action == MotionEvent.ACTION_DOWN)
                        isUserTouch = true
                    else if (it.action == MotionEvent.ACTION_UP || it.action == MotionEvent.ACTION_OUTSIDE)
                        isUserTouch = false
                }
                return false
            }
        })
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // Stops driver refreshes and the frame loop while paused. onResume calls setState, which
        // re-enables them for the states that show drivers and restarts the loop.
        stopAnimationThread()
        shouldUpdateNearbyDrivers = false
        isNearbyDriversUpdating = false
        zoomHandler.removeCallbacks(updateNearbyDrivers)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Reapplying the stored state rebuilds overlays, restarts polling where the state wants it
        // and refits the camera.
        setState(currentState)
    }

    fun zoomIn()
    {
        if(mapView.canZoomIn())
            mapView.controller.zoomIn()
    }

    fun zoomOut()
    {
        if(mapView.canZoomOut())
            mapView.controller.zoomOut()
    }
}

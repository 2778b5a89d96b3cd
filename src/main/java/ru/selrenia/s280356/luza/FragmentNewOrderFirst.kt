/*
 * First step of a new order. The map center picks the pickup point, whose address is looked up
 * once panning settles, and the screen also offers a city selector, the user's saved addresses and
 * a button to choose a destination. The draft order (id 0) is loaded from the activity into
 * newOrderInfo in onResume and saved back after each change. Once a second address is added, the
 * flow moves on to showNewOrderSecond. followCoordinates and firstCoordinates decide whether
 * location fixes move the map; a user scroll, a city change by the user or a resolved address
 * turns following off. Map, location, offsets, city and account callbacks are registered in
 * onResume and removed in onPause under FRAGMENT_NAME.
 */
package ru.selrenia.s280356.luza

import android.graphics.Rect
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.core.view.doOnPreDraw
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.util.GeoPoint

import ru.selrenia.s280356.luza.databinding.FragmentNewOrderFirstBinding

private const val FRAGMENT_NAME = "FragmentNewOrderFirst"

class FragmentNewOrderFirst : Fragment(), CurrentCityUpdates {
    private var _binding: FragmentNewOrderFirstBinding? = null

    /**
     * Set when onResume opens the enable-GPS dialog, so the dialog is not shown again. On a later
     * check where location is OK, the map follows the current fix once and the flag is cleared.
     */
    private var isEnableGPSRequested: Boolean = false
    /**
     * Marks a find-me press that had to ask for permission or for GPS. The delayed check in
     * onResume presses the button again if location is OK by then, and clears this flag whatever
     * the result.
     */
    private var isFindMeWaitingForGPS: Boolean = false
    // Город, для которого сейчас показаны данные; если в onResume он отличается от текущего,
    // вызывается onCurrentCityChange
    private var currentCity: Int = 0

    /**
     * Center of the last address lookup. A new lookup within 100 m of it is skipped. Each user
     * scroll resets it, so a pan always leads to a new lookup.
     */
    private var lastCoordinatesToAddress: GeoPoint? = null
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var lastMove: Long = 0
    /**
     * Requests the address once 200 ms have passed since lastMove and checks again every 200 ms
     * until then; setting lastMove to 0 makes the first run request.
     */
    private val getAddressOnMapMoveDelay = object : Runnable {
        override fun run() {
            val now = System.currentTimeMillis()
            if (now - lastMove < 200) {
                handler.postDelayed(this, 200)
            } else {
                requestAddressByCoords()
            }
        }
    }
    internal val binding get() = _binding!!
    /**
     * Replaced by the stored draft on every onResume; changes reach other screens only through
     * act.saveOrderInfo.
     */
    internal var newOrderInfo: Order = Order()

    /**
     * True while the find-me progress indicator is shown. Each path that stops waiting for a fix
     * hides the indicator and clears this flag.
     */
    private var isFindMeAnimating: Boolean = false

    /**
     * Lets the first location fix move the map even when following is off. Both flags are cleared
     * once a pickup address is known.
     */
    internal var firstCoordinates: Boolean = true
    internal var followCoordinates: Boolean = true

    /**
     * First pops the address picker with a back press. Index 0 replaces the pickup, and an index
     * at or past the end appends. When that makes two addresses, the draft is saved and the second
     * step opens. An index between 1 and the last address changes nothing.
     */
    private val onAddressChangedCallback = object : FragmentGetAddress.OnSelectCallback {
        override fun onSelect(index: Int, address: AddressInfo) {
            activity?.onBackPressed()
            if (index == 0) {
                newOrderInfo.addresses[0] = address
            } else if (index >= newOrderInfo.addresses.size) {
                newOrderInfo.addresses.add(address)
                if (newOrderInfo.addresses.size == 2) {
                    (activity as MainActivity).apply {
                        saveOrderInfo(newOrderInfo)
                        showNewOrderSecond()
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (_binding == null) _binding = FragmentNewOrderFirstBinding.inflate(inflater, container, false)

        val act = activity as MainActivity

        // Remembers the city shown now, so onResume can detect a change made elsewhere while this
        // fragment was paused.
        currentCity = act.taxiInfo?.currentCity ?: 0

        binding.gTopGuide.setGuidelineBegin(act.windowOffsets.top)
        // The offset view gets the bottom inset minus the top inset, and 1 when the bottom inset
        // or the difference is not positive.
        binding.vBottomCenterOffset.layoutParams.height =
            if (act.windowOffsets.bottom <= 0 || act.windowOffsets.bottom - act.windowOffsets.top <= 0) 1
            else act.windowOffsets.bottom - act.windowOffsets.top

        when (act.tryToEnablePreciseLocationUpdates(true, false)) {
            MainActivity.EnableLocationUpdatesResult.OK -> binding.fabFindMe.setImageResource(R.drawable.ic_location)
            else -> binding.fabFindMe.setImageResource(R.drawable.ic_location_disabled)
        }
        binding.fabFindMe.setOnClickListener {
            val result = act.tryToEnablePreciseLocationUpdates(false, false)
            isFindMeAnimating = false
            binding.fabLocationProgress.hide()
            if (result == MainActivity.EnableLocationUpdatesResult.OK) {
                if (act.currentCoords != null) {
                    // Moves to the known fix and schedules a lookup in 500 ms. lastMove 0 makes
                    // that lookup run when the timer fires, unless a scroll in between has updated
                    // lastMove.
                    act.mainMap?.moveTo(GeoPoint(act.currentCoords), null, 100)
                    // дожидаемся завершения анимации для определения адреса
                    handler.removeCallbacks(getAddressOnMapMoveDelay)
                    lastMove = 0
                    handler.postDelayed(getAddressOnMapMoveDelay, 500)
                } else {
                    // No fix yet: following is switched on and the indicator is shown. The next
                    // call to followCoordinates moves the map and hides the indicator.
                    followCoordinates = true
                    binding.fabLocationProgress.show()
                    isFindMeAnimating = true
                }
                // Иначе просим разрешение на местоположение или включение GPS
            } else {
                when (result) {
                    MainActivity.EnableLocationUpdatesResult.OK -> {
                        binding.fabLocationProgress.show()
                        isFindMeAnimating = true
                    }
                    MainActivity.EnableLocationUpdatesResult.SHOW_WHY -> {
                        // The SHOW_WHY and GPS_DISABLED branches both leave isFindMeWaitingForGPS
                        // set, so onResume repeats the press after the user returns from the
                        // prompt.
                        isFindMeWaitingForGPS = true
                        act.showRequestGPSFragment()
                    }
                    MainActivity.EnableLocationUpdatesResult.GPS_DISABLED -> {
                        // просим включить GPS
                        isFindMeWaitingForGPS = true
                        act.showEnableGPSDialog(true)
                    }
                    else -> {}
                }

            }
        }

        binding.atvCities.setOnItemClickListener { _, _, i, _ ->
            val cityInfo = binding.atvCities.adapter.getItem(i) as CityInfo
            // The selection is reported as made by the user, which is what lets
            // onCurrentCityChange move the map to the city.
            act.changeCurrentCity(cityInfo.id, true)
        }

        binding.bNewDestination.setOnClickListener {
            // Reads the stored draft rather than newOrderInfo and needs a pickup address in it. An
            // out-of-service pickup blocks the destination step with a toast.
            val addresses = act.loadOrderInfo(0)?.addresses ?: return@setOnClickListener
            if (addresses.isEmpty()) return@setOnClickListener
            if (addresses[0].precision == CheckAddressResultCode.OUT_OF_SERVICE) {
                Toast.makeText(requireContext(), R.string.pickup_out_of_service_message,
                    Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            val city = act.taxiInfo?.currentCityInfo ?: return@setOnClickListener
            // The starting destination has the city's default coordinates and EMPTY precision. Its
            // text fields are empty when default_city is blank, and otherwise default_city fills
            // the first, second and last text fields.
            val cityDefaultAddress =
                if (city.default_city.isBlank()) AddressInfo("", "", "", "",
                    "", "", city.default_lon,
                    city.default_lat, CheckAddressResultCode.EMPTY, 0, "")
                else AddressInfo(
                    city.default_city,
                    city.default_city,
                    "", "", "", "", city.default_lon,
                    city.default_lat, CheckAddressResultCode.EMPTY,
                    0, city.default_city)
            // Index 1 makes the picker treat the new address as the first destination; the
            // callback appends it because the draft holds only the pickup.
            act.showGetAddressFragment(1,
                binding.ivMeIcon, null, null, binding.bNewDestination,
                cityDefaultAddress,
                onAddressChangedCallback)
        }
        binding.cvPickupAddress.setOnClickListener {
            // The pickup can be edited only after one exists; index 0 replaces it.
            if (newOrderInfo.addresses.isNotEmpty()) {
                act.showGetAddressFragment(0,
                    binding.ivMeIcon, binding.tvPickup, binding.tvPickupTitle,
                    binding.cvPickupAddress,
                    newOrderInfo.addresses[0],
                    onAddressChangedCallback)
            }
        }

        // Set up addresses

        binding.svAddresses.layoutManager = LinearLayoutManager(requireContext()).also {
            it.orientation = LinearLayoutManager.HORIZONTAL
            it.reverseLayout = false
        }

        // Tapping a saved address appends it as the next address and goes straight to the second
        // step.
        binding.svAddresses.adapter = UserAddressesAdapter(requireContext()) { index ->
            ((binding.svAddresses.adapter as UserAddressesAdapter).getItem(index))?.let {
                newOrderInfo.addresses.add(it)
                act.saveOrderInfo(newOrderInfo)
                act.showNewOrderSecond()
            }
        }
        // Stays hidden until updateUserAddresses returns a non-empty list.
        binding.svAddresses.visibility = View.GONE

        // The enter transition is delayed until the first draw pass, so shared elements are
        // measured before it runs.
        postponeEnterTransition()
        binding.root.doOnPreDraw {
            startPostponedEnterTransition()
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Looks up the pickup address under the map center, with a fade-out and loading indicator, and
     * shows the result after at least 200 ms. It is skipped when the fragment is hidden, when
     * there is no map, or when the center is within 100 m of the last lookup.
     */
    private fun requestAddressByCoords() {
        if (!isVisible) return
        val act = (activity as MainActivity)
        val cameraMapCenter = act.mainMap?.mapCenter ?: return

        // Если мы уже получали адрес для близких координат, то не спрашиваем адрес
        if (lastCoordinatesToAddress != null &&
            lastCoordinatesToAddress!!.distanceToAsDouble(cameraMapCenter) < 100) return
        // For example, a center 60 m from the previous lookup returns above, while one 150 m away
        // is stored here and looked up.
        lastCoordinatesToAddress = GeoPoint(cameraMapCenter)

        // Убираем данные по первой точке, заменяем на загрузку и запоминаем, когда ушла функция на загрузку адреса
        (AlphaAnimation(1f, 0f)).apply {
            duration = 200
            fillAfter = true
            interpolator = AccelerateInterpolator()
            binding.tvPickup.clearAnimation()
            binding.tvPickup.setAnimation(this)
            start()
        }
        binding.pbAddressLoading.showAnimated()
        // Used to keep the loading state on screen for at least 200 ms.
        val requestStartTime = System.currentTimeMillis()
        // City 0 is sent when no city is known yet.
        val cityId = act.taxiInfo?.currentCity ?: 0

        getAddressByLocation(0, cityId,
            cameraMapCenter.longitude,
            cameraMapCenter.latitude, getString(R.string.lang)) { _, city_id_result, address ->
            if (!isVisible) return@getAddressByLocation

            // Stores the address as the pickup, creating it on the first lookup, sets the draft's
            // city, saves the draft and shows the address. It then turns off following, because
            // the user now has a pickup point.
            val showAddressFun = {
                // Когда потрачено достаточно времени на получение адреса, показываем его
                // Если новых адресов еще не было, то сохраняем адреса
                if (newOrderInfo.addresses.isEmpty()) {
                    // The first pickup address also reveals the destination button.
                    newOrderInfo.addresses.add(address)
                    binding.bNewDestination.visibility = View.VISIBLE
                } else newOrderInfo.addresses[0] = address
                newOrderInfo.city_id = cityId
                // Если API определил город адреса, берём его; иначе остаётся город, для которого шёл запрос
                if (city_id_result != -1 && act.taxiInfo?.cities?.none { city -> city.id == city_id_result } == false)
                    newOrderInfo.city_id = city_id_result
                act.saveOrderInfo(newOrderInfo)

                act.changeCurrentCity(city_id_result, false)

                binding.tvPickup.text =
                    address.getFormatted(requireContext(), false)
                if (address.precision == CheckAddressResultCode.OUT_OF_SERVICE) {
                    // An out-of-service pickup shows the warning and hides saved addresses;
                    // otherwise the saved addresses are reloaded for the new pickup.
                    binding.tvPickupOutOfService.visibility = View.VISIBLE
                    binding.svAddresses.visibility = View.GONE
                } else {
                    binding.tvPickupOutOfService.visibility = View.GONE
                    updateUserAddresses()
                }

                // убираем загрузку и показываем обновленный адрес
                binding.tvPickup.clearAnimation()
                binding.tvPickup.alpha = 1f
                (AlphaAnimation(0f, 1f)).apply {
                    duration = 200
                    fillAfter = true
                    interpolator = DecelerateInterpolator()
                    binding.tvPickup.setAnimation(this)
                    start()
                }
                binding.pbAddressLoading.hideAnimated()

                // Больше не следуем за координатами пользователя
                followCoordinates = false
                firstCoordinates = false
            }
            // For example, an answer after 50 ms is shown 150 ms later, while one after 300 ms is
            // shown at once.
            val elapsed = System.currentTimeMillis() - requestStartTime
            if (elapsed < 200) {
                handler.postDelayed({
                    showAddressFun.invoke()
                }, 200 - elapsed)
            } else {
                showAddressFun.invoke()
            }
        }
    }

    /**
     * Loads the user's saved addresses for the pickup's text and coordinates. It needs a current
     * city, a complete login and a pickup, and returns silently otherwise. On a network error or a
     * null list, the shown list stays as it was; an empty list hides it.
     */
    internal fun updateUserAddresses() {
        val act = activity as MainActivity
        val city_id = act.taxiInfo?.currentCity ?: return
        act.userInfo?.let {
            val phone = it.phone ?: return@let
            val dev_id = it.auth_dev_id ?: return@let
            val auth_key = it.auth_key ?: return@let
            if (newOrderInfo.addresses.size == 0) return
            val address = newOrderInfo.addresses[0].toString(requireContext(), false, false)
            getUserAddresses(getString(R.string.lang), city_id, address,
                newOrderInfo.addresses[0].lon, newOrderInfo.addresses[0].lat,
                phone, dev_id, auth_key) { hasInternetError, _, addresses ->
                if (hasInternetError || addresses == null || !isAdded) return@getUserAddresses
                (binding.svAddresses.adapter as UserAddressesAdapter).setAddresses(addresses)
                if (addresses.isNotEmpty()) binding.svAddresses.showAnimated()
                else binding.svAddresses.visibility = View.GONE
            }
        }
    }

    /**
     * Removes each callback that onResume registers, under the same key.
     */
    override fun onPause() {
        super.onPause()
        (activity as MainActivity).apply {
            mainMap?.removeMapListener(mapListener)
            locationUpdatesCallbacks.removeCallback(FRAGMENT_NAME)
            offsetsUpdatesCallbacks.removeCallback(FRAGMENT_NAME)
            currentCityCallbacks.removeCallback(FRAGMENT_NAME)
            userInfoUpdatesCallbacks.removeCallback(FRAGMENT_NAME)
        }
    }

    override fun onResume() {
        super.onResume()

        val act = (activity as MainActivity)

        // Reloaded on every resume, so changes saved by the address picker or the second step are
        // shown.
        newOrderInfo = act.loadOrderInfo(0) ?: Order()

        act.mainMap?.setGetAddressMode(true)
        act.mainMap?.addMapListener(mapListener)
        act.mainMap?.mapBounds = Rect(0, 0, 0, 0)

        // This fragment itself receives city changes through onCurrentCityChange.
        act.currentCityCallbacks.addCallback(FRAGMENT_NAME, this)
        act.offsetsUpdatesCallbacks.addCallback(FRAGMENT_NAME, object : OffsetUpdates {
            override fun onOffsetsUpdate(offsets: Rect) {
                binding.gTopGuide.setGuidelineBegin(offsets.top)
                binding.vBottomCenterOffset.layoutParams.height = if (offsets.bottom <= 0 ||
                    act.windowOffsets.bottom - act.windowOffsets.top <= 0) 1
                else act.windowOffsets.bottom - act.windowOffsets.top
            }

            override fun keyboardOffsetsChanged(offsets: Rect) {}
        })
        binding.gTopGuide.setGuidelineBegin(act.windowOffsets.top)
        binding.vBottomCenterOffset.layoutParams.height = if (act.windowOffsets.bottom <= 0 ||
            act.windowOffsets.bottom - act.windowOffsets.top <= 0) 1
        else act.windowOffsets.bottom - act.windowOffsets.top

        // A city change made while this fragment was paused is handled as not made by the user,
        // which updates only the selector text.
        val newCity = act.taxiInfo?.currentCity ?: 0
        if (currentCity != newCity) {
            // Город сменился, пока фрагмент был неактивен
            onCurrentCityChange(newCity, false)
        }

        // Checks location availability 500 ms after resuming, once any permission or GPS prompt
        // has had time to finish. isAdded guards against the fragment having left in the meantime.
        handler.postDelayed({
            if (!isAdded) return@postDelayed

            when (act.tryToEnablePreciseLocationUpdates(false, false)) {
                // Местоположение доступно
                MainActivity.EnableLocationUpdatesResult.OK -> {
                    binding.fabFindMe.setImageResource(R.drawable.ic_location)
                    // Repeats a find-me press that had been waiting for permission or GPS.
                    if (isFindMeWaitingForGPS) binding.fabFindMe.callOnClick()
                    if (isEnableGPSRequested) {
                        followCoordinates = true
                        isFindMeAnimating = true
                        binding.fabLocationProgress.show()
                        if (act.currentCoords != null) followCoordinates(act.currentCoords!!)
                        isEnableGPSRequested = false
                    }
                }
                MainActivity.EnableLocationUpdatesResult.PERMISSION_ASKED -> {
                    binding.fabFindMe.setImageResource(R.drawable.ic_location_disabled)
                }
                // OFF: Нужно попросить полное разрешение, сначала показав почему нужно поделиться LOCATION
                MainActivity.EnableLocationUpdatesResult.SHOW_WHY -> {
                    binding.fabFindMe.setImageResource(R.drawable.ic_location_disabled)
                    // Without location, the address under the current center is looked up instead,
                    // and the reason screen is shown for the permission request.
                    requestAddressByCoords()
                    act.showRequestGPSFragment()
                }
                // OFF: Нужно только включить локацию
                MainActivity.EnableLocationUpdatesResult.LOCATION_DISABLED -> {
                    binding.fabFindMe.setImageResource(R.drawable.ic_location_disabled)
                    requestAddressByCoords()
                }
                // OFF: Нужно включить GPS
                MainActivity.EnableLocationUpdatesResult.GPS_DISABLED -> {
                    binding.fabFindMe.setImageResource(R.drawable.ic_location_disabled)
                    requestAddressByCoords()
                    // The GPS dialog is shown only once until location becomes available.
                    if (!isEnableGPSRequested) {
                        isEnableGPSRequested = true
                        act.showEnableGPSDialog(false)
                    }
                }
                else -> {}
            }
            // A pending find-me press gets exactly one retry, on this check.
            isFindMeWaitingForGPS = false

        }, 500)

        // Uses the last known fix at once; followCoordinates ignores it unless following or
        // waiting for the first fix.
        if (act.currentCoords != null) followCoordinates(act.currentCoords!!)

        act.locationUpdatesCallbacks.addCallback(FRAGMENT_NAME,
            object : LocationUpdates {
                override fun onCoordinatesChanged(loc: Location) {
                    followCoordinates(loc)
                }
            })

        // The city selector appears only with more than one city. After the text is set, filtering
        // with "" and dismissing leaves the full list without an open dropdown.
        act.taxiInfo?.cities?.let {
            if (it.size > 1) {
                val citiesAdapter = ArrayAdapter(requireContext(),
                    R.layout.simple_list_item, it)
                binding.atvCities.setAdapter(citiesAdapter)
                act.taxiInfo?.currentCityInfo?.let { city ->
                    binding.atvCities.setText(city.city_title)
                    citiesAdapter.filter.filter("")
                    binding.atvCities.dismissDropDown()
                }
                binding.tilCurrentCity.visibility = View.VISIBLE
            } else {
                binding.tilCurrentCity.visibility = View.GONE
            }
        }

        // Without a pickup there is nothing to add a destination to, so both the button and the
        // saved addresses are hidden.
        if (newOrderInfo.addresses.size == 0) {
            binding.bNewDestination.visibility = View.GONE
            binding.svAddresses.visibility = View.GONE
        } else {
            binding.bNewDestination.visibility = View.VISIBLE
            // Saved addresses are shown again only if an earlier load filled the adapter.
            if (binding.svAddresses.adapter != null && binding.svAddresses.adapter!!.itemCount > 0) {
                binding.svAddresses.visibility = View.VISIBLE
            }
        }

        // Если точка подачи уже есть, показываем её на карте
        if (newOrderInfo.addresses.size > 0) {
            // A pickup with both coordinates 0.0 has no position, so the map goes to the city's
            // default view; otherwise it centers on the pickup at zoom 16.
            if (newOrderInfo.addresses[0].lon == 0.0 && newOrderInfo.addresses[0].lat == 0.0) {
                // Координат адреса нет - переходим к точке, заданной для текущего города
                act.taxiInfo?.currentCityInfo?.let {
                    act.mainMap?.moveTo(GeoPoint(it.default_lat, it.default_lon),
                        it.default_zoom.toDouble(), 0)
                }
            } else {
                act.mainMap?.moveTo(GeoPoint(newOrderInfo.addresses[0].lat,
                    newOrderInfo.addresses[0].lon), 16.0, 0)
            }
            // With a pickup already chosen, location fixes must not move the map away from it.
            followCoordinates = false
            firstCoordinates = false
            if (isFindMeAnimating) {
                binding.fabLocationProgress.hide()
                isFindMeAnimating = false
            }
            // Если адрес подачи уже был введен, сразу показываем его
            binding.tvPickup.text =
                newOrderInfo.addresses[0].getFormatted(requireContext(), false)
            binding.cvPickupAddress.alpha = 1f // безуслвно показываем точку
            binding.tvPickup.alpha = 1f // гарантируем что адрес показан, даже когда скрытие ушло
            binding.tvPickupTitle.alpha = 1f // гарантируем что адрес показан, даже когда скрытие ушло
            if (newOrderInfo.addresses[0].precision == CheckAddressResultCode.OUT_OF_SERVICE) {
                binding.tvPickupOutOfService.visibility = View.VISIBLE
                binding.svAddresses.visibility = View.GONE
            } else {
                binding.tvPickupOutOfService.visibility = View.GONE
                updateUserAddresses()
            }
        }

        // A login or account change reloads the saved addresses for the current pickup.
        act.userInfoUpdatesCallbacks.addCallback(FRAGMENT_NAME,
            object : AccountInfoUpdates {
                override fun onAccountInfoUpdate(info: UserInfo?) {
                    updateUserAddresses()
                }
            })

        act.toggleBottomOffset(true)

        act.toggleMap(true)
    }

    /**
     * Only user scrolls count: they stop following, forget the last lookup point, cancel a pending
     * find-me and restart the lookup timer. The runnable then also needs 200 ms without movement.
     */
    private val mapListener = object : MainMap.MapCallbacks {
        override fun onScroll(event: ScrollEvent?, isUser: Boolean) {
            if (isUser) {
                followCoordinates = false
                lastMove = System.currentTimeMillis()
                lastCoordinatesToAddress = null
                if (isFindMeAnimating) {
                    binding.fabLocationProgress.hide()
                    isFindMeAnimating = false
                }
                handler.removeCallbacks(getAddressOnMapMoveDelay)
                handler.postDelayed(getAddressOnMapMoveDelay, 300)
            }
        }

        override fun onZoom(event: ZoomEvent?, isUser: Boolean) {}
    }

    /**
     * Moves the map to the fix at zoom 16, but only while following or before the first fix, and
     * schedules a lookup after 1000 ms with lastMove 0, so it runs when that timer fires.
     */
    fun followCoordinates(loc: Location) {
        if (!followCoordinates && !firstCoordinates) return
        if (isFindMeAnimating) {
            binding.fabLocationProgress.hide()
            isFindMeAnimating = false
        }
        // The first fix proves location works, so the find-me icon switches to enabled.
        if (firstCoordinates) binding.fabFindMe.setImageResource(R.drawable.ic_location)
        val act = activity as MainActivity
        firstCoordinates = false
        act.mainMap?.moveTo(GeoPoint(loc), 16.0, 100)
        // дожидаемся завершения анимации для определения адреса
        handler.removeCallbacks(getAddressOnMapMoveDelay)
        lastMove = 0
        handler.postDelayed(getAddressOnMapMoveDelay, 1000)
    }

    override fun onStart() {
        super.onStart()
        (activity as MainActivity).hideSystemUI()
    }

    /**
     * Ignores the city already shown. Otherwise it saves the new city in the draft first, then
     * returns if the city is unknown. A change by the user stops following, moves to the city's
     * default view and looks up its address 250 ms later; any other change only updates the
     * selector text.
     */
    override fun onCurrentCityChange(city_id: Int, by_user: Boolean) {
        if (city_id == currentCity) return
        currentCity = city_id
        newOrderInfo.city_id = city_id
        val act = activity as MainActivity
        act.saveOrderInfo(newOrderInfo)
        val city = act.taxiInfo?.cities?.firstOrNull { it.id == city_id } ?: return
        if (by_user) {
            followCoordinates = false
            firstCoordinates = false
            if (isFindMeAnimating) {
                binding.fabLocationProgress.hide()
                isFindMeAnimating = false
            }
            act.mainMap?.moveTo(GeoPoint(city.default_lat, city.default_lon),
                city.default_zoom.toDouble(),
                200)
            handler.postDelayed({
                requestAddressByCoords()
            }, 250)
        } else {
            binding.atvCities.setText(city.city_title)
            (binding.atvCities.adapter as ArrayAdapter<*>?)?.filter?.filter("")
            binding.atvCities.dismissDropDown()
        }
    }
}

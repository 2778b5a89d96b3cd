/*
 * Lets the user pick one address of a ride in two ways: by typing, with server autocomplete, or by
 * panning the map, in which case the address under the map center is looked up. Three debounce
 * runnables on the main-thread handler turn bursts of typing or map movement into single requests,
 * with lastAddressChange and lastMove as the timestamps they compare against. Every result,
 * whether from autocomplete, reverse geocoding or a text check, goes through setAddress, which
 * stores selectedAddress, rewrites the field with the text watcher muted, sets the status icon and
 * may move the map. choose passes the final address and raceIndex to onSelectCallback, and create
 * is the only place that sets raceIndex and that callback.
 */
package ru.selrenia.s280356.luza

import android.graphics.Rect
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.Toast

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.selrenia.s280356.luza.databinding.FragmentGetAddressBinding

import org.osmdroid.api.IGeoPoint
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.util.GeoPoint

/**
 * Quiet period in milliseconds after the last map scroll before the address under the center is
 * requested.
 */
private const val GET_ADDRESS_BY_COORDINATES_DELAY = 500L

/**
 * Quiet period in milliseconds after the last keystroke before suggestions are requested.
 */
private const val AUTOCOMPLETE_DELAY = 200
private const val CHECK_DELAY = 5000

private const val FRAGMENT_NAME = "FragmentGetAddress"

class FragmentGetAddress : Fragment() {
    private var _binding : FragmentGetAddressBinding? = null
    private val binding get() = _binding!!

    /**
     * 0 marks the pickup point and gives the pickup title and the "my position" marker. Any other
     * value gives the destination title and a numbered or finish marker.
     */
    private var raceIndex = 0
    private var selectedAddress: AddressInfo? = null
    /**
     * Prepended to autocomplete and check queries as "prefix, text". It is taken from the last
     * non-null address passed to setAddress and cleared when the field becomes blank.
     */
    private var regionPrefix = ""
    /**
     * Allows only one reverse-geocoding request at a time. It is cleared on every path through the
     * response callback.
     */
    private var requestingAddressByCoordinates = false
    /**
     * Set when the locate button has no fix to use yet. The next location update then recenters
     * the map and clears it.
     */
    private var firstCoordinates = false

    /**
     * Timestamps in milliseconds read by the debounce runnables. Setting lastMove to 0 makes the
     * next run request at once.
     */
    private var lastAddressChange = 0L
    private var lastMove = 0L

    private var onSelectCallback: OnSelectCallback? = null

    /**
     * Shared-element transition names from create; a blank name leaves the matching view without
     * one.
     */
    private var transitionNameAddress: String = ""
    private var transitionNameTitle: String = ""
    private var transitionNameCenterMarker: String = ""
    private var transitionNameHeaderBackground: String = ""

    private lateinit var autocompleteAdapter: AddressAutocompleteAdapter
    private var handler = Handler(Looper.getMainLooper())

    private var mapMovedProgrammaticallyTime = 0L

    /**
     * Receives the race index together with the chosen address; FragmentNewOrderFirst and
     * FragmentNewOrderSecond use it to store the address in their order.
     */
    interface OnSelectCallback {
        fun onSelect(index: Int, address: AddressInfo)
    }

    // Waits until the map has stopped moving before asking for the address under the center
    private val getAddressOnMapMoveDelay: Runnable = Runnable {
        // If a scroll happened within the last 500 ms, the runnable schedules itself again instead
        // of requesting; each scroll moves lastMove forward, which keeps pushing the request back.
        val timeNow = System.currentTimeMillis()
        val diff = timeNow - lastMove
        if (diff < GET_ADDRESS_BY_COORDINATES_DELAY) {
            handler.postDelayed(getAddressOnMapMoveDelay, diff)
        } else {
            requestAddressByCoords()
        }
    }

    // Waits until typing pauses before requesting suggestions
    private val autocompleteDelayRunnable: Runnable = Runnable {
        // Uses the same pattern as the map runnable, but with the typing timestamp and the 200 ms
        // limit.
        val timeNow = System.currentTimeMillis()
        val diff = timeNow - lastAddressChange
        if (diff < AUTOCOMPLETE_DELAY) {
            handler.postDelayed(autocompleteDelayRunnable, diff)
        } else {
            requestAutocomplete()
        }
    }

    private val checkAddressDelayRunnable: Runnable = Runnable {
        handler.removeCallbacks(checkAddressDelayRunnable)
        val timeNow = System.currentTimeMillis()
        val diff = timeNow - lastAddressChange
        if (diff < CHECK_DELAY) {
            handler.postDelayed(checkAddressDelayRunnable, diff)
        } else {
            checkCurrentAddress(false)
        }
    }

    /**
     * Tracks which characters each edit inserted, so that typing over the coordinates placeholder
     * can keep only the new characters. disable and enable mute it around programmatic setText
     * calls, which must not count as typing.
     */
    private val addressTextWatcher = object : TextWatcher {
        private var ignore = false
        private var beforePart = ""
        private var changedText = ""

        fun disable() {
            ignore = true
        }

        fun enable() {
            ignore = false
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            if (ignore) return
            // Keeps the text that the coming edit will replace; onTextChanged compares the
            // inserted text against it.
            beforePart = s?.subSequence(start, start + count)?.toString() ?: ""
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (ignore) return
            changedText = ""
            // Only edits that add characters produce changedText. For example, typing "a" at the
            // end has before 0 and count 1. Deletions, or a replacement shorter than what it
            // replaced, leave changedText empty.
            if (count > before) {
                changedText = s?.subSequence(start, start + count)?.toString() ?: ""
                if (changedText.length < beforePart.length) changedText = ""
                else changedText = changedText.diffWith(beforePart)
            }
        }

        override fun afterTextChanged(s: Editable?) {
            if (ignore) return
            // Edits made while the field has no focus are ignored, so text set before focus does
            // not start autocomplete or clear the selection.
            if (!binding.etAddress.hasFocus()) return

            // This timestamp is what autocompleteDelayRunnable measures the 200 ms quiet period
            // from.
            lastAddressChange = System.currentTimeMillis()

            val text = s.toString()

            // A blank field drops the status icon and the region prefix, so the next query is not
            // limited to the previous region.
            if (text.isBlank()) {
                binding.tilAddress.startIconDrawable = null
                regionPrefix = ""
            }

            val info = selectedAddress
            if (info != null) {
                // Typing over a coordinates placeholder starts a fresh address with only the typed text
                if (info.precision == CheckAddressResultCode.COORDINATES &&
                    text != getString(R.string.coordinates_address_title)
                ) {
                    setAddress(null, true)
                    // Sets the mute flag directly, with the same effect as disable and enable, so
                    // that replacing the placeholder with the typed characters is not itself
                    // handled as an edit.
                    ignore = true
                    binding.etAddress.setText(changedText)
                    binding.etAddress.setSelection(changedText.length)
                    ignore = false
                    // lastAddressChange was set just above, so run() finds almost no elapsed time
                    // and schedules itself again; this starts the 200 ms debounce rather than
                    // requesting at once.
                    autocompleteDelayRunnable.run()
                    return
                }
                // The selection is kept while the text still starts with the selected address's
                // short form, for example when a house number is typed after it. Any other edit
                // drops the selection.
                val shortAddress = info.toString(requireContext(), true, false)
                if (info.title.isNotBlank() && shortAddress
                        .isNotBlank() && text.startsWith(shortAddress)
                ) return
                else setAddress(null, true)
            }

            // Only text without a selected address is sent for suggestions.
            if (selectedAddress == null) {
                autocompleteDelayRunnable.run()
            }

            changedText = ""
        }
    }

    /**
     * Every scroll, whether from the user or from moveTo, restarts the 500 ms countdown to a
     * reverse-geocoding request.
     */
    private val mapListener = object : MainMap.MapCallbacks {
        override fun onScroll(event: ScrollEvent?, isUser: Boolean) {
            lastMove = System.currentTimeMillis()
            handler.removeCallbacks(getAddressOnMapMoveDelay)
            handler.postDelayed(getAddressOnMapMoveDelay, GET_ADDRESS_BY_COORDINATES_DELAY)
        }

        override fun onZoom(event: ZoomEvent?, isUser: Boolean) {}
    }

    /**
     * The map center sent with the pending reverse-geocoding request. The response is checked
     * against it to detect that the map has moved since.
     */
    private var requestCoordinatesMapCenter: IGeoPoint = GeoPoint(0.0, 0.0)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (_binding == null) _binding = FragmentGetAddressBinding.inflate(
            inflater,
            container,
            false
        )

        if (transitionNameCenterMarker.isNotBlank()) ViewCompat.setTransitionName(
            binding.ivMeIcon,
            transitionNameCenterMarker
        )
        if (transitionNameAddress.isNotBlank()) ViewCompat.setTransitionName(
            binding.tilAddress,
            transitionNameAddress
        )
        if (transitionNameTitle.isNotBlank()) ViewCompat.setTransitionName(
            binding.tvHeadTitle,
            transitionNameTitle
        )
        if (transitionNameHeaderBackground.isNotBlank()) ViewCompat.setTransitionName(
            binding.vHead,
            transitionNameHeaderBackground
        )

        // raceIndex 0 means the pickup point; every other index is titled as a destination.
        if (raceIndex == 0) binding.tvHeadTitle.setText(R.string.pickup_title)
        else binding.tvHeadTitle.setText(R.string.destination_title)

        val act = activity as MainActivity

        binding.gTopGuide.setGuidelineBegin(act.windowOffsets.top)
        // The offset view gets the bottom inset minus the top inset when that difference is
        // positive, and 1 otherwise. For example, top 24 and bottom 48 give 24, top 48 and bottom
        // 24 give 1, and bottom 0 gives 1.
        binding.vBottomCenterOffset.layoutParams.height = if (act.windowOffsets.bottom > 0)
            (act.windowOffsets.bottom - act.windowOffsets.top).takeIf { it > 0 } ?: 1 else 1

        binding.fabMyLocation.setOnClickListener {
            // Each result other than OK with a known fix shows the progress indicator and sets
            // firstCoordinates, so the first location update that arrives recenters the map.
            // GPS_DISABLED and SHOW_WHY also open the matching activity prompt.
            when (act.tryToEnablePreciseLocationUpdates(false, false)) {
                MainActivity.EnableLocationUpdatesResult.OK -> {
                    if (act.currentCoords != null) {
                        act.mainMap?.moveTo(GeoPoint(act.currentCoords), null, 100)
                        handler.removeCallbacks(getAddressOnMapMoveDelay)
                        // Setting lastMove to 0 lets the runnable request immediately when it
                        // fires 120 ms later, unless a scroll during the move has updated lastMove
                        // by then.
                        lastMove = 0L
                        handler.postDelayed(getAddressOnMapMoveDelay, 120)
                    } else {
                        binding.fabLocationProgress.show()
                        firstCoordinates = true
                    }
                }
                MainActivity.EnableLocationUpdatesResult.GPS_DISABLED -> {
                    binding.fabLocationProgress.show()
                    firstCoordinates = true
                    act.showEnableGPSDialog(true)
                }
                MainActivity.EnableLocationUpdatesResult.SHOW_WHY -> {
                    binding.fabLocationProgress.show()
                    firstCoordinates = true
                    act.showRequestGPSFragment()
                }
                else -> {
                    binding.fabLocationProgress.show()
                    firstCoordinates = true
                }
            }
        }

        binding.bZoomIn.setOnClickListener {
            act.mainMap?.zoomIn()
        }

        binding.bZoomOut.setOnClickListener {
            act.mainMap?.zoomOut()
        }

        binding.etAddress.addTextChangedListener(addressTextWatcher)
        // Tapping the field asks for suggestions again, except while it shows the coordinates
        // placeholder.
        binding.etAddress.setOnClickListener {
            if (selectedAddress?.precision == CheckAddressResultCode.COORDINATES) return@setOnClickListener
            requestAutocomplete()
        }

        val context = requireContext()

        autocompleteAdapter = AddressAutocompleteAdapter(context, object : AddressAutocompleteAdapter.Callbacks {
            override fun onItemSelected(position: Int) {
                val address = autocompleteAdapter.getItem(position) ?: return
                setAddress(address, true)
                // An address that is OK or has a house number is submitted at once. Any other
                // address stays in the field with the cursor at the end, so the user can add to
                // it.
                if (address.precision == CheckAddressResultCode.OK || address.house.isNotEmpty()) {
                    choose()
                } else {
                    val text = binding.etAddress.text
                    if (text != null) binding.etAddress.setSelection(text.length)
                }
            }

            // Deletes a saved user address only when the phone, device id and key are all present;
            // otherwise it returns silently. City 0 is sent when no city is known, and on success
            // the suggestions are reloaded.
            override fun onUserItemDelete(position: Int) {
                val city_id = act.taxiInfo?.currentCity ?: 0
                val id = autocompleteAdapter.getItem(position)?.userAddressId ?: return

                val phone = act.userInfo?.phone ?: return
                val auth_dev_id = act.userInfo?.auth_dev_id ?: return
                val auth_key = act.userInfo?.auth_key ?: return

                removeUserAddress(getString(R.string.lang), city_id, id, phone, auth_dev_id, auth_key) { success, _ ->
                    if (success) requestAutocomplete()
                }
            }
        })
        binding.rvAutocomplete.adapter = autocompleteAdapter
        binding.rvAutocomplete.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        binding.bChoose.setOnClickListener {
            choose()
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onStart() {
        super.onStart()

        // Fades in the choose button 550 ms after the fragment starts, as a 250 ms alpha
        // animation.
        Handler(Looper.getMainLooper()).postDelayed({
            val animation = AlphaAnimation(0f, 1f)
            animation.interpolator = AccelerateInterpolator()
            animation.duration = 250L
            binding.bChoose.visibility = View.VISIBLE
            binding.bChoose.setAnimation(animation)
            animation.start()
        }, 550L)

        // Applies the address passed to create, or the one kept from before, filling the field,
        // the icon and the map position.
        if (selectedAddress != null) setAddress(selectedAddress, true)

        // Indexes 1 to 5 get numbered markers, and index 6 and above share the finish marker.
        binding.ivMeIcon.setImageResource(
            when(raceIndex) {
                0 -> R.drawable.ic_position_my
                1 -> R.drawable.ic_position_2
                2 -> R.drawable.ic_position_3
                3 -> R.drawable.ic_position_4
                4 -> R.drawable.ic_position_5
                5 -> R.drawable.ic_position_6
                else -> R.drawable.ic_position_finish
            }
        )
    }

    override fun onResume() {
        super.onResume()

        binding.etAddress.text?.let { binding.etAddress.setSelection(it.length) }
        // Focuses the field for typing, except while the coordinates placeholder is shown.
        if (selectedAddress?.precision != CheckAddressResultCode.COORDINATES) binding.etAddress.focus(activity)

        val act = activity as MainActivity
        act.mainMap?.addMapListener(mapListener)

        act.offsetsUpdatesCallbacks.addCallback(FRAGMENT_NAME, object : OffsetUpdates {
            override fun keyboardOffsetsChanged(offsets: Rect) {
                // When the keyboard closes, the suggestion list hides. The bottom guide sits at
                // the keyboard height minus the navigation inset; for example, a 900 px keyboard
                // with a 48 px inset gives 852.
                if (offsets.bottom == 0) toggleAutocomplete(false)
                binding.gBottomGuide.setGuidelineEnd(offsets.bottom - act.windowOffsets.bottom)
            }

            override fun onOffsetsUpdate(offsets: Rect) {
                binding.gTopGuide.setGuidelineBegin(offsets.top)
                binding.vBottomCenterOffset.layoutParams.height = if (offsets.bottom > 0)
                    (offsets.bottom - offsets.top).takeIf { it > 0 } ?: 1 else 1
            }
        })

        // Recomputed here because the insets may have changed while the fragment was paused.
        binding.gTopGuide.setGuidelineBegin(act.windowOffsets.top)
        binding.vBottomCenterOffset.layoutParams.height = if (act.windowOffsets.bottom > 0)
            (act.windowOffsets.bottom - act.windowOffsets.top).takeIf { it > 0 } ?: 1 else 1
        // Acts only while the fragment is visible and a locate request is waiting. The first fix
        // recenters the map, sets the city from the fix for the pickup, and schedules an immediate
        // address lookup in the same way as the locate button.
        act.locationUpdatesCallbacks.addCallback(FRAGMENT_NAME, object : LocationUpdates {
            override fun onCoordinatesChanged(loc: Location) {
                if (!isVisible) return
                if (firstCoordinates) {
                    binding.fabLocationProgress.hide()
                    firstCoordinates = false
                    mapMovedProgrammaticallyTime = System.currentTimeMillis()
                    act.mainMap?.moveTo(GeoPoint(loc), null, 100)
                    if (raceIndex == 0) act.setCurrentCityByLocation(loc.longitude, loc.latitude)
                    handler.removeCallbacks(getAddressOnMapMoveDelay)
                    lastMove = 0L
                    handler.postDelayed(getAddressOnMapMoveDelay, 120)
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()

        val act = activity as MainActivity
        act.offsetsUpdatesCallbacks.removeCallback(FRAGMENT_NAME)
        act.mainMap?.removeMapListener(mapListener)
    }

    /**
     * Central update for a chosen or found address. null clears the selection and shows the
     * unknown icon. For any other address it rewrites the field, sets the status icon and any
     * error, and moves the map or hides the keyboard depending on precision.
     */
    private fun setAddress(address: AddressInfo?, moveMap: Boolean) {
        selectedAddress = address
        // Passing null keeps the previous region prefix.
        if (address != null) regionPrefix = address.boundaryPart

        binding.tilAddress.setError(null)
        if (address == null) binding.tilAddress.setStartIconDrawable(R.drawable.ic_status_unknown)
        else {
            if (address.precision == CheckAddressResultCode.COORDINATES) {
                addressTextWatcher.disable()
                // The watcher is muted so that this programmatic text is not seen as typing over
                // the placeholder, which would clear the selection again.
                binding.etAddress.setText(R.string.coordinates_address_title)
                addressTextWatcher.enable()
            } else {
                // Text is mainPart and title joined by ", ", for example "A" and "B" give "A, B".
                // With no title, an address that can be clarified gets a trailing ", " so the user
                // can continue typing.
                var addressText = address.mainPart

                if (address.title.isNotEmpty()) {
                    if (addressText.isNotEmpty()) addressText += ", "
                    addressText += address.title
                } else if (addressText.isNotBlank() && address.canBeClarified) {
                    addressText += ", "
                }

                addressTextWatcher.disable()
                binding.etAddress.setText(addressText)
                addressTextWatcher.enable()

                // An address that can be clarified immediately offers suggestions to complete it;
                // any other address closes the keyboard.
                if (address.canBeClarified) {
                    requestAutocomplete()
                } else {
                    (activity as MainActivity).hideKeyboard()
                }
            }

            binding.tilAddress.setError(null)
            when(address.precision) {
                CheckAddressResultCode.COORDINATES -> binding.tilAddress.setStartIconDrawable(R.drawable.ic_location)
                CheckAddressResultCode.ERROR -> binding.tilAddress.setStartIconDrawable(R.drawable.ic_status_error)
                CheckAddressResultCode.OK -> binding.tilAddress.setStartIconDrawable(R.drawable.ic_status_ok)
                CheckAddressResultCode.INACCURATE -> binding.tilAddress.setStartIconDrawable(R.drawable.ic_status_warning)
                // Out of service shows an error message under the field without the error icon;
                // the start icon already shows the error state.
                CheckAddressResultCode.OUT_OF_SERVICE -> {
                    binding.tilAddress.setStartIconDrawable(R.drawable.ic_status_error)
                    binding.tilAddress.error = getString(R.string.pickup_out_of_service)
                    binding.tilAddress.errorIconDrawable = null
                }
                else -> binding.tilAddress.setStartIconDrawable(R.drawable.ic_status_unknown)
            }

            if (address.precision == CheckAddressResultCode.COORDINATES) {
                (activity as MainActivity).hideKeyboard()
            } else {
                val act = activity as MainActivity
                // The map moves only when both coordinates are non-zero. If either is exactly 0.0,
                // the map goes to the current city's default view instead.
                if (address.lat != 0.0 && address.lon != 0.0) {
                    if (moveMap) {
                        // Inaccurate results are shown at zoom 14 and precise ones at zoom 18.
                        val zoom = if (address.precision == CheckAddressResultCode.INACCURATE) 14.0 else 18.0
                        act.mainMap?.moveTo(GeoPoint(address.lat, address.lon), zoom, 150)
                    } else {
                        act.mainMap?.moveTo(GeoPoint(address.lat, address.lon), null, 150)
                        act.mainMap?.moveTo(GeoPoint(address.lat, address.lon), null, 150)
                    }

                    // Only the pickup point, with a usable precision, switches the app's current
                    // city.
                    if (raceIndex == 0 && (address.precision == CheckAddressResultCode.INACCURATE || address.precision == CheckAddressResultCode.OK)) {
                        act.setCurrentCityByLocation(address.lon, address.lat)
                    }
                } else {
                    // No coordinates: fall back to the current city's default view
                    act.taxiInfo?.currentCityInfo?.let {
                        act.mainMap?.moveTo(GeoPoint(it.default_lat, it.default_lon), it.default_zoom.toDouble(), 0)
                    }
                }
            }
        }
    }

    /**
     * With nothing selected, the typed text is checked with final set, and that check may submit
     * the address. A selected address is submitted unless it is out of service, in which case a
     * toast is shown instead.
     */
    private fun choose() {
        if (selectedAddress == null) checkCurrentAddress(true)
        else {
            if (selectedAddress?.precision != CheckAddressResultCode.OUT_OF_SERVICE) onSelectCallback?.onSelect(raceIndex, selectedAddress!!)
            else Toast.makeText(requireContext(), R.string.pickup_out_of_service_message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Looks up the address under the map center. It returns early while another lookup is running,
     * when the fragment is hidden, or when there is no map.
     */
    private fun requestAddressByCoords() {
        if (requestingAddressByCoordinates) return
        if (!isVisible) return
        val act = activity as MainActivity
        val map_center = act.mainMap?.mapCenter ?: return
        // City 0 is sent when no city is known yet.
        val city_id = act.taxiInfo?.currentCity ?: 0
        requestCoordinatesMapCenter = map_center
        requestingAddressByCoordinates = true
        getAddressByLocation(raceIndex, city_id, map_center.longitude, map_center.latitude, getString(R.string.lang)) { _, found_city_id, result ->
            if (!isVisible) {
                requestingAddressByCoordinates = false
                return@getAddressByLocation
            }

            // The map moved while waiting for the answer: ask again for the new center
            val map_center_now = act.mainMap?.mapCenter
            // If the center differs from the one that was requested, the answer is discarded and a
            // new lookup starts for the current center. This repeats until an answer matches the
            // map position.
            if (map_center_now != null && (map_center_now.latitude != requestCoordinatesMapCenter.latitude || map_center_now.longitude != requestCoordinatesMapCenter.longitude)) {
                requestingAddressByCoordinates = false
                requestAddressByCoords()
                return@getAddressByLocation
            }
            setAddress(result, false)
            // -1 means the server found no city for the point, and the current city is left
            // unchanged.
            if (found_city_id != -1) act.changeCurrentCity(found_city_id, false)

            val text = binding.etAddress.text
            if (text != null) binding.etAddress.setSelection(text.length)
            requestingAddressByCoordinates = false
        }
    }

    /**
     * Sends the typed text, with the region prefix, to the server for validation. It does nothing
     * if an address is already selected or no city is known. final is true only when called from
     * choose, and only then does a result lead to submission.
     */
    private fun checkCurrentAddress(final: Boolean) {
        if (!isVisible) return
        if (selectedAddress != null) return
        binding.tilAddress.error = null
        val act = activity as MainActivity
        val query = binding.etAddress.text?.toString() ?: return
        var result_query = query
        // For example, the prefix "R" and the text "Main st 5" send "R, Main st 5".
        if (regionPrefix.isNotEmpty()) result_query = "$regionPrefix, $result_query"
        val city_id = act.taxiInfo?.currentCity ?: return
        val phone = act.userInfo?.phone
        val auth_dev_id = act.userInfo?.auth_dev_id
        val auth_key = act.userInfo?.auth_key
        val lang = getString(R.string.lang)
        checkAddress(lang, result_query, city_id, raceIndex, phone, auth_dev_id, auth_key) { addressInfo, error ->
            if (addressInfo == null) {
                if (error == null) {
                    Log.d("ZT", "CheckAddressError: json error")
                } else {
                    Log.d("ZT", "CheckAddressError: $error")
                }
            } else {
                // An OK result is always selected. Results that are not OK matter only when final:
                // they are submitted as a free-form address if the city allows that, and otherwise
                // show an error.
                if (addressInfo.precision == CheckAddressResultCode.OK) {
                    setAddress(addressInfo, true)
                    val text = binding.etAddress.text
                    if (text != null) binding.etAddress.setSelection(text.length)
                    if (final) onSelectCallback?.onSelect(raceIndex, addressInfo)
                } else if (final) {
                    // A free-form address carries the typed text without the region prefix, zero
                    // coordinates and ERROR precision.
                    if (act.taxiInfo?.currentCityInfo?.allow_arbitrary_addresses == true) {
                        onSelectCallback?.onSelect(raceIndex, AddressInfo(
                            "", "", "", "", query, "", 0.0, 0.0,
                            CheckAddressResultCode.ERROR, 0, ""
                        ))
                    } else binding.tilAddress.error = getString(R.string.wrong_address_error)
                }
            }

        }
    }

    /**
     * Requests suggestions for the current text, with the region prefix. It is skipped while
     * hidden, while the coordinates placeholder is shown, or when no city is known.
     */
    fun requestAutocomplete() {
        if (!isVisible) return
        if (selectedAddress?.precision == CheckAddressResultCode.COORDINATES) return
        binding.pbAddressAutocomplete.show()
        val act = activity as MainActivity
        var query = binding.etAddress.text?.toString() ?: ""
        if (regionPrefix.isNotEmpty()) query = "$regionPrefix, $query"
        val city_id = act.taxiInfo?.currentCity ?: return
        val phone = act.userInfo?.phone
        val auth_dev_id = act.userInfo?.auth_dev_id
        val auth_key = act.userInfo?.auth_key
        val lang = getString(R.string.lang)
        getAddressesAutocomplete(lang, query, city_id, raceIndex, phone, auth_dev_id, auth_key) { code, _, result ->
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return@getAddressesAutocomplete
            binding.pbAddressAutocomplete.hide()
            // A non-zero code or a null result leaves the current list and its visibility
            // unchanged.
            if (code == 0 && result != null) {
                if (result.size == 0) {
                    toggleAutocomplete(false)
                } else if (result.size == 1 && result[0] == selectedAddress) {
                    toggleAutocomplete(false)
                } else {
                    toggleAutocomplete(true)
                    autocompleteAdapter.setAddresses(result)
                }
            }
        }
    }

    /**
     * VISIBLE counts as shown and INVISIBLE as hidden. A request for the state the list is already
     * in returns without animating.
     */
    private fun toggleAutocomplete(show: Boolean) {
        if ((binding.rvAutocomplete.visibility == View.VISIBLE && show) || ((binding.rvAutocomplete.visibility == View.INVISIBLE && !show))) return

        val animationSet = AnimationSet(true)

        val alphaAnim = if (show) AlphaAnimation(0f, 1f) else AlphaAnimation(1f, 0f)
        alphaAnim.fillBefore = true
        alphaAnim.fillAfter = true

        // The list slides 20 px vertically while it fades.
        val translateAnim = if (show) TranslateAnimation(0f, 0f, -20f, 0f) else TranslateAnimation(0f, 0f, 0f, -20f)

        animationSet.addAnimation(alphaAnim)
        animationSet.addAnimation(translateAnim)
        animationSet.interpolator = AccelerateInterpolator()
        animationSet.duration = 400

        // Showing makes the list visible before the animation starts. Hiding sets it INVISIBLE
        // only when the fade ends, so the fade out can be seen.
        if (show) binding.rvAutocomplete.visibility = View.VISIBLE
        else {
            animationSet.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(p0: Animation?) {}
                override fun onAnimationEnd(p0: Animation?) {
                    binding.rvAutocomplete.visibility = View.INVISIBLE
                }
                override fun onAnimationRepeat(p0: Animation?) {}
            })
        }

        // Clears any animation still running, so the new set replaces it.
        binding.rvAutocomplete.clearAnimation()
        binding.rvAutocomplete.setAnimation(animationSet)
        animationSet.start()
    }

    companion object {
        /**
         * The only way to set the race index, the starting address, the callback and the
         * transition names. A fragment created without it has index 0, no address and no callback.
         */
        fun create(index: Int, address: AddressInfo, callback: OnSelectCallback?, transitionNameAddress: String, transitionNameTitle: String, transitionNameCenterMarker: String, transitionNameHeaderBackground: String): FragmentGetAddress {
            val fragment = FragmentGetAddress()
            fragment.raceIndex = index
            fragment.selectedAddress = address
            fragment.onSelectCallback = callback
            fragment.transitionNameAddress = transitionNameAddress
            fragment.transitionNameTitle = transitionNameTitle
            fragment.transitionNameCenterMarker = transitionNameCenterMarker
            fragment.transitionNameHeaderBackground = transitionNameHeaderBackground
            return fragment
        }
    }
}

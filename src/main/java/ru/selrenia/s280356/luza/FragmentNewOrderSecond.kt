/*
 * Second step of a new or edited order. It shows the route addresses, which can be reordered,
 * removed and edited, an entrance picker, payment and options buttons, the price with manual plus
 * and minus steps, and the order button. Each handler reloads the order with
 * act.loadOrderInfo(currentOrderId) and stores changes with act.saveOrderInfo, so the stored order
 * is the state and no handler keeps its own copy. refreshPrice asks the server for distance and
 * price, stores them with deltaPrice reset to 0, and recalcPrice turns them into the rounded,
 * colored total; the plus and minus buttons change deltaPrice within the city's limits and call
 * recalcPrice again. placeOrder sends the order with addOrder when its id is 0 and with editOrder
 * otherwise.
 */
package ru.selrenia.s280356.luza

import android.animation.LayoutTransition
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils

import java.util.Collections

import kotlin.math.abs

import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.util.GeoPoint

import ru.selrenia.s280356.luza.databinding.FragmentNewOrderSecondBinding

private const val FRAGMENT_NAME = "FragmentNewOrderSecond"

class FragmentNewOrderSecond : Fragment() {
    private var _binding: FragmentNewOrderSecondBinding? = null

    private val binding get() = _binding!!

    /**
     * Read from the ORDER_ID argument in onCreateView; 0 selects the new-order draft that the
     * first step also uses.
     */
    var currentOrderId = 0L
    val handler = Handler(Looper.getMainLooper())

    /**
     * Tracks whether the auto-zoom button is shown, so a user pan calls show only once; the button
     * click and onResume hide it again.
     */
    var fabAutoZoomVisible = false

    /**
     * Lets the keyboard callback close the entrance panel when the keyboard hides, and reopen its
     * dropdown when the keyboard appears.
     */
    private var entranceShown = false

    /**
     * Keeps one price request at a time. It is cleared when an answer arrives while the fragment
     * is resumed.
     */
    private var isPriceRefreshing = false

    /**
     * Keeps the route clear of system bars and the bottom sheet. For example, a 600 px sheet with
     * a 48 px navigation inset gives a bottom bound of 552.
     */
    private fun updateMapOffset() {
        val bottomHeight = binding.bottomSheetBackground.measuredHeight
        val act = (activity as MainActivity)
        act.mainMap?.let {
            it.mapBounds =
                Rect(
                    0,
                    act.windowOffsets.top,
                    0,
                    bottomHeight - act.windowOffsets.bottom
                )
        }
    }

    /**
     * The first user pan turns off the map's auto zoom view and offers the button to bring it
     * back.
     */
    private val mapListener = object :
        MainMap.MapCallbacks {
        override fun onScroll(event: ScrollEvent?, isUser: Boolean) {
            if (isUser) {
                if (!fabAutoZoomVisible) {
                    binding.fabAutoZoom.show()
                    fabAutoZoomVisible = true
                }
            }
        }

        override fun onZoom(event: ZoomEvent?, isUser: Boolean) {}
    }

    /**
     * Slides the bottom sheet and its controls up from below by the sheet's measured height, over
     * 400 ms, and updates the map bounds to match the sheet.
     */
    private val slideUpRunnable: Runnable = Runnable {
        val height = binding.bottomSheetBackground.measuredHeight
        if (height == 0) {
            handler.postDelayed(slideUpRunnable, 50)
        }
        updateMapOffset()
        // One animation instance is shared by every view, so they all move together.
        val createAnim = TranslateAnimation(
            0F,
            0F,
            height.toFloat(),
            0F
        ).apply {
            duration = 400
            interpolator = AccelerateInterpolator()
            repeatMode = Animation.INFINITE
        }
        with(binding) {
            bottomSheetBackground.animation =
                createAnim
            rvAddressesList.animation = createAnim
            bPayment.animation = createAnim
            lOptions.animation = createAnim
            bOrder.animation = createAnim
            tvRidePrice.animation = createAnim
        }
        createAnim.start()
    }

    private var optionsBadge: BadgeDrawable? = null

    /**
     * Pops the address picker, replaces the address at index in the stored order and saves it. If
     * the order no longer exists, a second back press leaves this screen too. A complete route is
     * drawn on the map, and a route with a stop lacking coordinates shows the city's default view
     * instead.
     */
    private val onAddressChangedCallback = object :
        FragmentGetAddress.OnSelectCallback {
        override fun onSelect(
            index: Int,
            address: AddressInfo
        ) {
            val act = activity as MainActivity
            act.onBackPressed()
            val orderInfo = act.loadOrderInfo(currentOrderId)
            if (orderInfo == null) {
                act.onBackPressed()
                return
            }
            orderInfo.addresses[index] = address
            // A stop counts as missing its position when both coordinates are exactly 0.0.
            val emptyAddress = orderInfo.addresses.firstOrNull {
                it.lon == 0.0 && it.lat == 0.0
            }
            if (emptyAddress == null) {
                orderInfo.addresses.let {
                    act.mainMap?.setShowRouteMode(it, true)
                }
            } else {
                act.mainMap?.apply {
                    this.setGetAddressMode(false)
                    act.taxiInfo?.currentCityInfo?.let {
                        moveTo(
                            GeoPoint(it.default_lat, it.default_lon),
                            it.default_zoom.toDouble(),
                            0
                        )
                    }
                }
            }
            act.saveOrderInfo(orderInfo)
        }
    }

    /**
     * Opens the entrance panel with the keyboard forced open. An empty entrance starts from the
     * first value in entrance_values; filtering with "" and dismissing keeps the full list loaded
     * without showing the dropdown yet.
     */
    private fun showEntranceView() {
        val act = activity as MainActivity
        val orderInfo = act.loadOrderInfo(currentOrderId) ?: return
        if (orderInfo.entrance.isEmpty()) {
            binding.atvEntrances.setText((binding.atvEntrances.adapter.getItem(0)).toString())
        } else {
            binding.atvEntrances.setText(orderInfo.entrance)
        }
        act.saveOrderInfo(orderInfo)
        binding.vEntranceBackground.visibility = View.VISIBLE
        act.toggleMenuButton(false)
        binding.llEntrance.visibility = View.VISIBLE
        binding.atvEntrances.requestFocus()
        (activity?.window)?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        )
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
            binding.atvEntrances,
            InputMethodManager.SHOW_FORCED
        )
        (binding.atvEntrances.adapter as ArrayAdapter<*>).filter.filter("")

        binding.atvEntrances.dismissDropDown()
        entranceShown = true
    }

    /**
     * Closes the entrance panel and the keyboard, and brings back the menu button that
     * showEntranceView hid.
     */
    private fun hideEntranceView() {
        val act = activity as MainActivity
        act.hideKeyboard()
        act.toggleMenuButton(true)
        binding.llEntrance.visibility = View.GONE
        binding.vEntranceBackground.visibility = View.GONE

        entranceShown = false
    }

    /**
     * Stores the entrance in the order and in the list's adapter, then closes the panel.
     */
    private fun onEntranceSelected(entrance: String) {
        val act = activity as MainActivity
        val orderInfo = act.loadOrderInfo(currentOrderId) ?: return
        orderInfo.entrance = entrance
        act.saveOrderInfo(orderInfo)
        (binding.rvAddressesList.adapter as NewOrderAddressesAdapter).setEntrance(entrance)
        hideEntranceView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (_binding == null) {
            _binding = FragmentNewOrderSecondBinding.inflate(inflater, container, false)
        }

        val act = activity as MainActivity
        currentOrderId = arguments?.getLong(ORDER_ID, 0L) ?: 0L

        binding.rvAddressesList.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        }
        // Keeps the stored order in step with drags and swipes in the address list, and redraws
        // the map stops after each change.
        val swipeCallback = object : SwipeAdapterCallback(requireContext()) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Each step of a drag swaps two neighboring stops in the stored order, so dragging
                // over several rows is done as a chain of swaps. The extra notifyItemChanged with
                // a payload refreshes the row that now sits at the old position.
                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition
                (binding.rvAddressesList.adapter as NewOrderAddressesAdapter).apply {
                    when (val orderInfo = act.loadOrderInfo(currentOrderId)) {
                        null -> {}
                        else -> {
                            Collections.swap(orderInfo.addresses, fromPosition, toPosition)
                            act.saveOrderInfo(orderInfo)
                            notifyItemMoved(fromPosition, toPosition)
                            notifyItemChanged(fromPosition, Unit)
                        }
                    }
                }

                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                (binding.rvAddressesList.adapter as NewOrderAddressesAdapter).apply {
                    // Marks the holder as deleted, so clearView neither redraws it nor resets the
                    // stops. After 1 ms, once the list has shrunk, the map bounds and the price
                    // are updated.
                    val position = viewHolder.adapterPosition
                    act.apply {
                        onSwiped(position)
                        (viewHolder as NewOrderAddressesAdapter.ViewHolder).isDeleted = true
                        var orderInfo: Order?
                        when (loadOrderInfo(currentOrderId)
                            .also { orderInfo = it }) {
                            null -> {}
                            else -> {
                                mainMap?.setStops(orderInfo!!.addresses)
                            }
                        }
                    }
                    handler.postDelayed({
                        updateMapOffset()
                        refreshPrice()
                    }, 1)
                }
            }

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Rows can always be dragged. A left swipe, which deletes, is allowed only on rows
                // other than 0, and not when the list has exactly two items. For example, with 3
                // items row 1 can be swiped; with 2 items no row can.
                val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
                val swipeFlags = if ((binding.rvAddressesList.adapter as NewOrderAddressesAdapter).itemCount != 2 && viewHolder.adapterPosition != 0) ItemTouchHelper.LEFT else 0
                return ItemTouchHelper.SimpleCallback.makeMovementFlags(dragFlags, swipeFlags)
            }

            // After a drag ends, the row is redrawn and the map shows the stops in their new
            // order.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                if (!(viewHolder as NewOrderAddressesAdapter.ViewHolder).isDeleted) {
                    (recyclerView.adapter as NewOrderAddressesAdapter).notifyItemChanged(viewHolder.adapterPosition)
                    var orderInfo: Order?
                    when (act.loadOrderInfo(currentOrderId).also { orderInfo = it }) {
                        null -> {}
                        else -> {
                            act.mainMap?.setStops(orderInfo!!.addresses)
                        }
                    }
                }
                super.clearView(recyclerView, viewHolder)
            }
        }
        val itemTouchHelper = ItemTouchHelper(swipeCallback)

        // Handles the list's actions: editing the entrance, adding a stop, editing an address and
        // starting a drag.
        var callbacks = object : NewOrderAddressesAdapter.Callbacks {
            override fun onChangeEntrance() {
                showEntranceView()
            }

            override fun onAddAddress() {
                (binding.rvAddressesList.adapter as NewOrderAddressesAdapter).apply {
                    act.apply {
                        taxiInfo?.currentCityInfo?.let {
                            // A new stop starts at the city's default coordinates with EMPTY
                            // precision and no text.
                            val addressInfo = AddressInfo(
                                "", "", "", "", "", "",
                                it.default_lon, it.default_lat,
                                CheckAddressResultCode.EMPTY, 0, ""
                            )
                            loadOrderInfo(currentOrderId)?.let { orderInfo ->
                                orderInfo.addresses.apply {
                                    add(addressInfo)
                                    // For example, going from 3 to 4 stops marks row 2 as changed
                                    // and inserts row 3, so the row that used to be last is
                                    // redrawn.
                                    notifyItemChanged(this.size - 2)
                                    notifyItemInserted(this.size - 1)
                                }
                                saveOrderInfo(orderInfo)
                            }
                            handler.postDelayed({updateMapOffset() }, 1)
                        }
                    }
                }
            }

            override fun onAddressClicked(position: Int, addressView: View) {
                (binding.rvAddressesList.adapter as NewOrderAddressesAdapter).apply adapter@{
                    act.apply {
                        // The row position becomes the picker's index, so onAddressChangedCallback
                        // replaces that same stop.
                        showGetAddressFragment(
                            position,
                            null,
                            null,
                            null,
                            null,
                            this@adapter.getAddress(position),
                            onAddressChangedCallback
                        )
                    }
                }
            }

            override fun onStartDrag(viewHolder: NewOrderAddressesAdapter.ViewHolder) {
                itemTouchHelper.startDrag(viewHolder)
            }
        }
        val addressesAdapter =
            NewOrderAddressesAdapter(requireContext(), callbacks)

        itemTouchHelper.attachToRecyclerView(binding.rvAddressesList)
        binding.rvAddressesList.adapter = addressesAdapter

        updateOrderInfo(act)

        // Animates the root layout's size changes, for example when stops are added or the
        // entrance panel appears.
        binding.root.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        val entrances = ArrayList(resources.getStringArray(R.array.entrance_values).toList())
        val entranceAdapter =
            ArrayAdapter(requireContext(), R.layout.spinner_item_entrance, entrances)
        binding.atvEntrances.apply {
            setAdapter(entranceAdapter)
            setOnItemClickListener { _, _, _, _ ->
                onEntranceSelected(binding.atvEntrances.text.toString())
            }
        }
        // Filters with an empty string so the full entrance list is loaded before the first
        // dropdown.
        entranceAdapter.filter.filter("")

        binding.bSaveEntrance.setOnClickListener {
            onEntranceSelected(binding.atvEntrances.text.toString())
        }
        binding.vEntranceBackground.setOnClickListener {
            hideEntranceView()
        }
        binding.bOptions.setOnClickListener {
            act.showNewOrderOptions(currentOrderId)
        }
        binding.bPayment.setOnClickListener {
            act.showOrderChoosePayment(currentOrderId)
        }
        binding.tvRidePrice.setOnClickListener {
            refreshPrice()
        }
        // Brings back auto zoom and hides the button until the next user pan.
        binding.fabAutoZoom.setOnClickListener {
            act.mainMap?.let {
                it.autoZoom = true
                it.zoom()
            }
            binding.fabAutoZoom.hide()
            fabAutoZoomVisible = false
        }
        // For the draft (id 0), this simply goes back. For an existing order, it stores a fresh
        // Order holding only that order's pickup and the first valid payment, then opens the first
        // step.
        binding.fabBackToFirst.setOnClickListener {
            var orderInfo: Order
            act.loadOrderInfo(currentOrderId).also { orderInfo = it ?: return@setOnClickListener }
            if (currentOrderId == 0L) {
                act.onBackPressed()
                return@setOnClickListener
            }
            orderInfo = Order().apply {
                this.addresses.add(orderInfo.addresses[0])
                this.paymentInfo = act.getFirstValidPayment()
            }
            act.saveOrderInfo(orderInfo)
            act.showNewOrderFirst()
        }
        binding.bOrder.setOnClickListener {
            placeOrder()
        }
        // Lowers deltaPrice by one step. It is refused when both lower limits are 0 and the delta
        // is already 0 or below, when the new negative delta goes past the percent limit of
        // fixPrice or past the money limit, or when it would bring the server price to 0 or below.
        binding.bMinusPrice.setOnClickListener {
            var orderInfo: Order
            var distanceInfo: GetDistanceInfo
            act.loadOrderInfo(currentOrderId).let { orderInfo = it ?: return@setOnClickListener }
            orderInfo.distanceInfo.let { distanceInfo = it ?: return@setOnClickListener }
            act.apply {
                taxiInfo?.currentCityInfo?.let {
                    var price =
                        orderInfo.deltaPrice - it.deltaIncrement
                    if (it.minDeltaPercent == 0F && it.minDeltaPrice == 0F &&
                        orderInfo.deltaPrice <= 0F) return@setOnClickListener
                    // For example, a step of 10 from delta 0 gives -10; with minDeltaPercent 5 and
                    // fixPrice 150, that is 6.67 %, which is more than 5 %, so the step is
                    // refused.
                    if (it.minDeltaPercent != 0F && price < 0 && abs(price) / orderInfo.fixPrice * 100 > abs(it.minDeltaPercent)) return@setOnClickListener
                    if (it.minDeltaPrice   != 0F && price < 0 && abs(price) > abs(it.minDeltaPrice)) return@setOnClickListener
                    if (distanceInfo.price + price <= 0) return@setOnClickListener
                    orderInfo.deltaPrice = price
                    saveOrderInfo(orderInfo)
                    recalcPrice(orderInfo)
                }
            }
        }
        // Raises deltaPrice by one step with the same checks against the upper limits. For
        // example, with maxDeltaPrice 50 and delta 50, a step of 10 gives 60, which is refused.
        // When both upper limits are 0, only a negative delta can be raised, and only up to 0.
        binding.bPlusPrice.setOnClickListener {
            var orderInfo: Order
            act.loadOrderInfo(currentOrderId).also { orderInfo = it ?: return@setOnClickListener }
            act.apply {
                taxiInfo?.currentCityInfo?.let {
                    val price = orderInfo.deltaPrice + it.deltaIncrement
                    if (it.maxDeltaPercent == 0F && it.maxDeltaPrice == 0F &&
                        orderInfo.deltaPrice >= 0F) return@setOnClickListener
                    if (it.maxDeltaPercent != 0F && price > 0 && abs(price) / orderInfo.fixPrice * 100 > it.maxDeltaPercent) return@setOnClickListener
                    if (it.maxDeltaPrice   != 0F && price > 0 && abs(price) > it.maxDeltaPrice) return@setOnClickListener
                    orderInfo.deltaPrice = price
                    saveOrderInfo(orderInfo)
                    recalcPrice(orderInfo)
                }
            }
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Fills the address list, the map, the payment button, the options badge and the order button
     * text from the stored order. It does nothing if the order does not exist.
     */
    private fun updateOrderInfo(act: MainActivity) {
        act.loadOrderInfo(currentOrderId).let { orderInfo ->
            when (orderInfo) {
                null -> return
                else -> {
                    (binding.rvAddressesList.adapter as NewOrderAddressesAdapter).setAddresses(orderInfo.addresses)
                    (binding.rvAddressesList.adapter as NewOrderAddressesAdapter).setEntrance(orderInfo.entrance)
                    val emptyAddress = orderInfo.addresses.firstOrNull {
                        it.lon == 0.0 && it.lat == 0.0
                    }
                    if (emptyAddress == null) {
                        orderInfo.addresses.let {
                            act.mainMap?.setShowRouteMode(it, true)
                        }
                    } else {
                        act.mainMap?.apply {
                            this.setGetAddressMode(false)
                            act.taxiInfo?.currentCityInfo?.let {
                                moveTo(
                                    GeoPoint(it.default_lat, it.default_lon),
                                    it.default_zoom.toDouble(),
                                    0
                                )
                            }
                        }
                    }

                    // update payment method
                    var option: CarOption? = null
                    // A payment option that the current city no longer offers is shown as cash.
                    if (orderInfo.paymentInfo.type == PaymentType.OPTION) {
                        option = act.taxiInfo?.currentCityInfo?.car_options?.firstOrNull {
                            it.extern_id == orderInfo.paymentInfo.optionId
                        }
                        if (option == null) {
                            orderInfo.paymentInfo = PaymentInfo(PaymentType.CASH, null, null, 0L)
                        }
                    }
                    when (orderInfo.paymentInfo.type) {
                        PaymentType.CASH -> {
                            binding.bPayment.setText(R.string.pd_payment_type_cash)
                            binding.bPayment.icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_payment_cash)
                        }
                        PaymentType.ACCOUNT -> {
                            binding.bPayment.setText(R.string.pd_payment_type_account)
                            binding.bPayment.icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_payment_account)
                        }
                        PaymentType.OPTION -> {
                            if (option != null) {
                                // The option's short title is shown when it has one, and its full
                                // title otherwise.
                                binding.bPayment.text = if (option.short_title.isEmpty()) option.title else option.short_title
                                val icon = when (option.paymentIcon) {
                                    PaymentIcon.ACCOUNT -> R.drawable.ic_payment_account
                                    PaymentIcon.CARD    -> R.drawable.ic_payment_card
                                    PaymentIcon.SBERBANK -> R.drawable.ic_payment_sber
                                    PaymentIcon.CASH -> R.drawable.ic_payment_cash
                                }
                                binding.bPayment.icon = ContextCompat.getDrawable(requireContext(), icon)
                            }
                        }
                        PaymentType.CARD -> {
                            // A card shows its number with a brand icon, and the generic icon for
                            // OTHER; with no card info, the button is left unchanged.
                            var icon = R.drawable.ic_payment_card
                            orderInfo.paymentInfo.cardInfo.let { po ->
                                if (po != null) {
                                    binding.bPayment.text = po.number
                                    when (po.cardType) {
                                        CardType.MC   -> icon = R.drawable.ic_payment_card_mc
                                        CardType.MIR  -> icon = R.drawable.ic_payment_card_mir
                                        CardType.VISA -> icon = R.drawable.ic_payment_card_visa
                                        CardType.OTHER -> {}
                                    }
                                    binding.bPayment.icon = ContextCompat.getDrawable(requireContext(), icon)
                                }
                            }
                        }
                        PaymentType.UNSPECIFIED -> {
                            binding.bPayment.setText(R.string.pd_payment_type_unspecified)
                            binding.bPayment.icon = null
                        }
                    }

                    // update options
                    if (orderInfo.car_options.isNotEmpty()) {
                        // The badge is attached after the next layout, because attaching needs the
                        // button's final position; the listener then removes itself, so it
                        // attaches only once. For example, 3 options show a badge with 3.
                        binding.bOptions.viewTreeObserver.addOnGlobalLayoutListener(object :
                            ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                optionsBadge = BadgeDrawable.create(requireContext())
                                optionsBadge?.number = orderInfo.car_options.size
                                optionsBadge?.backgroundColor = ContextCompat.getColor(
                                    requireContext(),
                                    R.color.colorCardsButtonBackground
                                )
                                optionsBadge?.badgeTextColor = ContextCompat.getColor(
                                    requireContext(),
                                    R.color.colorCardsButtonText
                                )
                                optionsBadge?.verticalOffset = 30
                                BadgeUtils.attachBadgeDrawable(optionsBadge!!, binding.bOptions, binding.lOptions)
                                binding.bOptions.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            }
                        })
                    } else {
                        // With no options, any badge from an earlier call is detached.
                        optionsBadge?.let {
                            BadgeUtils.detachBadgeDrawable(it, binding.bOptions)
                        }
                        optionsBadge = null
                    }

                    // An immediate ride shows the plain order text; a scheduled one includes the
                    // ride time.
                    if (orderInfo.rideTime.isNow)
                        binding.bOrder.setText(R.string.button_order)
                    else
                        binding.bOrder.text = getString(R.string.button_order_later, orderInfo.rideTime.toString())
                }
            }

        }
    }

    /**
     * Each resume re-reads the insets, registers the offsets and account callbacks, turns auto
     * zoom back on with its button hidden, and requests a fresh price.
     */
    override fun onResume() {
        super.onResume()

        val act = activity as MainActivity
        act.toggleBottomOffset(false)

        val bars = act.windowOffsets
        binding.gTopGuide.setGuidelineBegin(bars.top)
        binding.gBottomGuide.setGuidelineEnd(bars.bottom)

        // register for window insets updates
        act.offsetsUpdatesCallbacks.addCallback(
            FRAGMENT_NAME,
            object : OffsetUpdates {
                override fun onOffsetsUpdate(offsets: Rect) {
                    binding.gTopGuide.setGuidelineBegin(offsets.top)
                    binding.gBottomGuide.setGuidelineEnd(offsets.bottom)
                }

                override fun keyboardOffsetsChanged(offsets: Rect) {
                    // When the keyboard closes, the entrance panel closes too. When the keyboard
                    // opens with the panel shown, the dropdown opens 600 ms later with the cursor
                    // at the end.
                    if (offsets.bottom == 0 && entranceShown)
                        hideEntranceView()
                    else if (offsets.bottom != 0 && entranceShown) {
                        handler.postDelayed({
                            binding.atvEntrances.setSelection(binding.atvEntrances.text.length)
                            binding.atvEntrances.requestFocus()
                            binding.atvEntrances.showDropDown()
                        }, 600)
                    }
                    // Keeps the entrance panel just above the keyboard.
                    binding.gKeyboardTop.setGuidelineEnd(offsets.bottom)
                }
            })
        act.userInfoUpdatesCallbacks.addCallback(
            FRAGMENT_NAME,
            object : AccountInfoUpdates {
                // Login, payment or bonus changes can alter both the order display and the price,
                // so both are refreshed.
                override fun onAccountInfoUpdate(info: UserInfo?) {
                    updateOrderInfo(act)
                    refreshPrice()
                }
            }
        )
        act.mainMap?.let {
            it.autoZoom = true
            it.zoom()
        }
        binding.fabAutoZoom.visibility = View.INVISIBLE
        act.mainMap?.addMapListener(mapListener)
        refreshPrice()
    }

    override fun onPause() {
        super.onPause()

        val act = activity as MainActivity
        act.offsetsUpdatesCallbacks.removeCallback(FRAGMENT_NAME)
        act.userInfoUpdatesCallbacks.removeCallback(FRAGMENT_NAME)
        act.mainMap?.removeMapListener(mapListener)
    }

    override fun onStart() {
        super.onStart()

        val act = (activity as MainActivity)
        act.hideSystemUI()

        // Runs the slide-in on every start, so the sheet also slides up when the user comes back
        // from another screen.
        slideUpRunnable.run()
    }

    fun refreshPrice() {
        if (isPriceRefreshing) return
        isPriceRefreshing = true
        val act = activity as MainActivity
        val city = act.taxiInfo?.currentCityInfo ?: return
        val phone     = act.userInfo?.phone
        val auth_id   = act.userInfo?.auth_dev_id
        val auth_code = act.userInfo?.auth_key

        with(binding.tvRidePrice) {
            // Blank spaces keep the view's width while its background plays the loading animation;
            // the animation restarts itself each time it ends, so it loops until recalcPrice
            // clears the background.
            text = "        "
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            val loadingDrawable = AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.money_loading)
            loadingDrawable?.apply {
                registerAnimationCallback(object: Animatable2Compat.AnimationCallback(){
                    override fun onAnimationEnd(drawable: Drawable?) {
                        loadingDrawable.start()
                    }
                })
            }
            background = loadingDrawable
            loadingDrawable?.start()
        }
        with(binding) {
            // The plus and minus buttons stay hidden until a price is known.
            bMinusPrice.visibility = View.INVISIBLE
            bPlusPrice.visibility  = View.INVISIBLE
        }

        val orderInfo = act.loadOrderInfo(currentOrderId)
        if (orderInfo == null)
            return
        getPriceInfo(getString(R.string.lang), city.id, orderInfo, phone, auth_id, auth_code) { info, bonus ->
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) // already left fragment
                return@getPriceInfo
            isPriceRefreshing = false
            if (info != null) {
                when (val oi = act.loadOrderInfo(this.currentOrderId)) {
                    null -> return@getPriceInfo
                    else -> {
                        // A new server price resets any manual adjustment to 0.
                        oi.deltaPrice = 0F
                        oi.distanceInfo = info
                        act.saveOrderInfo(oi)
                        // Manual adjustment is offered only for a positive price in a city with a
                        // positive step.
                        if (info.price > 0) act.taxiInfo?.currentCityInfo?.let {
                            if (it.deltaIncrement > 0) {
                                binding.bMinusPrice.visibility = View.VISIBLE
                                binding.bPlusPrice.visibility  = View.VISIBLE
                            }
                        }
                        recalcPrice(orderInfo)
                    }
                }
            }
            // Updates the bonus balance whenever one is returned, even if no price came with it.
            if (bonus != null)
                act.updateUserBonuses(bonus.toFloat())
        }
    }

    /**
     * Builds the displayed price from the stored distance info, then colors it by the manual
     * delta. A price of exactly 0.0 shows the taximeter text instead of an amount.
     */
    private fun recalcPrice(orderInfo: Order) {
        if (!isAdded) return
        val act = activity as MainActivity
        val city = act.taxiInfo?.currentCityInfo ?: return
        val currency = city.currency

        val distanceInfo = orderInfo.distanceInfo ?: return

        var priceText = ""
        if (distanceInfo.price == 0.0) {
            priceText = resources.getString(R.string.c_ma_taximeter)
            binding.tvRidePrice.background = null
        } else {
            var price = distanceInfo.price
            for (option in orderInfo.car_options) {
                // For example, a price of 200 with an option costing 30 fixed plus 10 % adds 30 +
                // 20 = 50, giving 250.
                val optionCost = option.price_fix + distanceInfo.price * option.price_percent.toDouble() / 100.0
                price += optionCost
            }
            // add the surcharge of the option chosen as payment method
            if (orderInfo.paymentInfo.type == PaymentType.OPTION) {
                val paymentOption = orderInfo.car_options.firstOrNull {
                    it.is_payment && it.extern_id == orderInfo.paymentInfo.optionId
                }
                if (paymentOption != null) {
                    price += paymentOption.price_fix + distanceInfo.price * paymentOption.price_percent.toDouble() / 100.0
                }
            }

            // Bonuses are subtracted before rounding, and the result never goes below 0.
            price -= orderInfo.useBonuses
            if (price < 0.0) price = 0.0

            // Math.rint rounds half to even. "-0.50" rounds to a multiple of 5 (262 gives 260),
            // "-0.60" rounds up to a multiple of 5 (261 gives 265, 260 stays 260), "0" rounds to
            // whole units, "-1" to tens (265 gives 260), "1" to tenths, "-2" to hundreds, and any
            // other value to hundredths.
            val rounded: Double = when (distanceInfo.rounding) {
                "-0.50" -> Math.rint(price / 5.0) * 5.0
                "-0.60" -> { val p = price / 5.0; if (p == Math.floor(p)) (Math.rint(p) * 5.0) else ((Math.floor(p) + 1.0)*5.0) }
                "0"     -> Math.rint(price)
                "-1"    -> Math.rint(price / 10.0) * 10.0
                "1"     -> Math.rint(price * 10.0) / 10.0
                "-2"    -> Math.rint(price / 100.0) * 100.0
                else    -> Math.rint(price * 100.0) / 100.0
            }
            // This rounded price is the base that the plus and minus handlers use for their
            // percent limits.
            orderInfo.fixPrice = rounded.toFloat()
            // The manual delta is added after rounding, so the total can fall outside the rounding
            // step.
            val totalPrice = rounded + orderInfo.deltaPrice

            binding.tvRidePrice.background = null
            // A price that is not final is shown with the "from" prefix.
            if (distanceInfo.isFinalPrice) {
                priceText = "${totalPrice.toFloat().formatPrice()} ${currency.toString(requireContext())}"
            } else {
                priceText =
                    "${resources.getString(R.string.from)} ${totalPrice.toFloat().formatPrice()} ${
                        currency.toString(
                            requireContext()
                        )
                    }"
            }
        }

        binding.tvRidePrice.text = priceText

        /* set color
            1. if deltaPrice > 0 price will be green
            1.1. intensity depends on deltaPrice relative to the max delta
            2. if deltaPrice < 0 price will be red
            2.1. intensity depends on deltaPrice relative to the max delta
            3. if deltaPrice == 0 price has the default text color
         */
        val maxDelta: Float
        // The limit used for coloring is the percent limit applied to the server price, unless a
        // non-zero money limit is smaller. For example, with 10 % of 300 the percent limit is 30:
        // a money limit of 50 gives 30, and a money limit of 20 gives 20. Without city info, the
        // defaults are 100 and 0 %.
        if (orderInfo.deltaPrice > 0) {
            val mdMoney   = act.taxiInfo?.currentCityInfo?.maxDeltaPrice                  ?: 100F
            val mdPercent = act.taxiInfo?.currentCityInfo?.maxDeltaPercent                ?: 0F
            val mdPercentPrice = mdPercent * distanceInfo.price.toFloat() / 100
            maxDelta = if (mdMoney == 0F || !(mdMoney < mdPercentPrice))
                        mdPercentPrice
                    else mdMoney
        } else {
            val mdMoney   = act.taxiInfo?.currentCityInfo?.minDeltaPrice?.let{abs(it)}    ?: 100F
            val mdPercent = act.taxiInfo?.currentCityInfo?.minDeltaPercent?.let{abs(it)}  ?: 0F
            val mdPercentPrice = mdPercent * distanceInfo.price.toFloat() / 100

            maxDelta = if (mdMoney == 0F || !(mdMoney < mdPercentPrice))
                        mdPercentPrice
                    else mdMoney
        }

        // A limit of 0 is replaced by 100, which avoids dividing by zero below.
        val md       = if (maxDelta != 0F) maxDelta else 100F
        var baseColor = ContextCompat.getColor(requireContext(), R.color.colorCardsText).toLong()
        // Colors with alpha 0x80 or above are negative as Int, so masking to 32 bits makes them
        // positive as Long; for example, 0xFF333333 stays 0xFF333333.
        if (baseColor < 0L) baseColor = baseColor and 0xffffffffL
        val priceColor = if (orderInfo.deltaPrice > 0) {
            // The color is mixed toward green for a raised price, or toward red for a lowered one,
            // weighted by |delta| divided by the limit, capped at 1. For example, delta 15 with a
            // limit of 30 gives 0.5.
            addColorsWithTransparency(baseColor, 0x0000FF00, if (abs(orderInfo.deltaPrice) < md) { abs(orderInfo.deltaPrice) / md } else 1F)
        } else if (orderInfo.deltaPrice < 0) {
            addColorsWithTransparency(baseColor, 0x00FF0000, if (abs(orderInfo.deltaPrice) < md) { abs(orderInfo.deltaPrice) / md } else 1F)
        } else baseColor.toInt()

        binding.tvRidePrice.setTextColor(priceColor)
    }

    /**
     * Opens the login dialog if nobody is logged in. It returns silently if the order or the
     * stored FIREBASE_TOKEN value is null; otherwise it creates or saves the order behind a
     * progress overlay.
     */
    fun placeOrder() {
        val act = activity as MainActivity
        val userInfo = act.userInfo ?: run {
            act.showLoginDialog(LoginOrigins.ORDER_TAXI)
            return
        }
        var orderInfo: Order?

        act.loadOrderInfo(currentOrderId)
            .also { orderInfo = it ?: return }

        var fcmId: String
        act.sPref.getString(FIREBASE_TOKEN, "")
            .also {
                fcmId = it ?: return
            }
        binding.gProgress.visibility = View.VISIBLE
        if (orderInfo!!.id == 0L) {
            binding.tvProgressInfo.setText(R.string.creating_order)
            // Sends longVersionCode on API 28 and above and versionCode below that, or an empty
            // string if the package lookup fails.
            var version = ""
            try {
                val pInfo = act.packageManager.getPackageInfo(act.packageName, 0);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    version = pInfo.longVersionCode.toString()
                } else {
                    version = pInfo.versionCode.toString()
                }

            } catch (e: PackageManager.NameNotFoundException) {
                // ignore
            }
            // On success, the order gets its new id and a status, and is handed to
            // newOrderCreated; on failure, the server's error text is shown in a toast.
            addOrder(getString(R.string.lang), orderInfo!!, fcmId, userInfo.phone, userInfo.auth_dev_id, userInfo.auth_key, version) { id: Long?, errorString: String? ->
                binding.gProgress.visibility = View.GONE
                if (id != null) {
                    orderInfo!!.id = id
                    // Immediate rides get STATUS_NEW. Scheduled rides get STATUS_DEFERRED and keep
                    // their ride time as text.
                    if (orderInfo!!.rideTime.isNow) {
                        orderInfo!!.status = Order.STATUS_NEW
                    } else {
                        orderInfo!!.status =
                            Order.STATUS_DEFERRED
                        orderInfo!!.order_time_str =
                            orderInfo!!.rideTime.toString()
                    }
                    act.newOrderCreated(orderInfo!!)
                } else {
                    Toast.makeText(requireContext(), errorString, Toast.LENGTH_LONG).show()
                }
            }
        } else {
            binding.tvProgressInfo.setText(R.string.saving_order)
            // Saving an existing order only hides the progress overlay when it finishes; no result
            // is checked here.
            editOrder(getString(R.string.lang), orderInfo!!, fcmId, userInfo.phone, userInfo.auth_dev_id,  userInfo.auth_key) {
                binding.gProgress.visibility = View.GONE
            }
        }
    }
}

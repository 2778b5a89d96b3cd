/*
 * Shows one taxi order over the shared map and keeps it current while the screen is resumed.
 * onResume sets the map mode from the order status, calls updateInfo to redraw price, car,
 * addresses, buttons and the pulsing status strip, and runs updateInfoRunnable to ask the server
 * for fresh order data. updateInfo ends by posting updateTimerRunnable, which redraws the elapsed
 * or remaining time every second while the status lies between taken and in progress. onPause
 * removes both runnables, stops the animator and puts the map into disabled mode. lastOrderStatus
 * makes map-mode switches and orderNotActiveAnymore happen only when the status changes. Receipts
 * load on demand into a pager, and the visible page can be drawn to a PNG and then saved or shared
 * on an IO scope that onDestroyView cancels.
 */
package ru.selrenia.s280356.luza

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Color.TRANSPARENT
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.animation.ArgbEvaluatorCompat

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent

import ru.selrenia.s280356.luza.databinding.AddressesRowBinding
import ru.selrenia.s280356.luza.databinding.FragmentOrderBinding

/**
 * Key for the window-offset callback; onResume adds it and onPause removes it, so both must use
 * the same string.
 */
private const val FRAGMENT_NAME = "FragmentOrder"
const val ORDER_UPDATE_PERIOD = 10000L

class FragmentOrder : Fragment() {
    /**
     * Non-null only from onCreateView until onDestroyView; the binding getter throws outside that
     * span, so any callback arriving after the view is gone fails on its first binding access.
     */
    private var _binding: FragmentOrderBinding? = null
    private val binding get() = _binding!!

    /**
     * Order this screen renders, set from outside the class; while it is null, updateInfo, both
     * runnables and most click handlers return early and leave the views as they were.
     */
    internal var orderShown: Order? = null

    /**
     * At most one pulse animation runs at a time; updateInfo cancels the old animator before it
     * creates a new one, and onPause cancels it.
     */
    private var statusAnimator: ValueAnimator? = null

    /**
     * Both runnables are posted to this main-thread handler, so onPause can stop them by removing
     * their callbacks from it.
     */
    internal val handler = Handler(Looper.getMainLooper())

    /**
     * Set to true just before getOrderInfo is called; while it stays true, updateInfoRunnable
     * returns at once and sends no new request.
     */
    internal var isUpdateInProgress = false

    /**
     * Records whether fabAutoZoom is shown, so repeated user scrolls call show() only once; the
     * fab click handler hides it and resets this flag.
     */
    var fabAutoZoomVisible = false

    /**
     * Becomes true when updateInfo sees a change into STATUS_COMPLETE; it picks which path
     * onFeedbackLater takes.
     */
    private var orderJustFinished = false

    /**
     * Draws the ccReceipt view of the current pager page into a new ARGB_8888 bitmap with the
     * view's measured size. Child 0 of vpReceipts is taken as the pager's inner RecyclerView, and
     * the holder is found by currentReceiptInd, which page changes keep up to date. The drawing
     * runs on Main because views may only be read and drawn on the UI thread, even though callers
     * launch on the IO scope.
     */
    private suspend fun createReceiptBitmap(): Bitmap? {
        var screenShot: Bitmap? = null

        withContext(Dispatchers.Main) {
            val receiptHolder =
                (binding.vpReceipts[0] as RecyclerView).findViewHolderForAdapterPosition(
                    currentReceiptInd
                ) as ReceiptsAdapter.ViewHolder
            val v = receiptHolder.binding.ccReceipt
            screenShot = Bitmap.createBitmap(v.measuredWidth, v.measuredHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(screenShot!!)
            v.draw(canvas)
        }

        return screenShot
    }

    /**
     * Runs ReceiptImageSaver on the IO dispatcher and returns the bitmapUri it holds after save().
     * Save and share pass different permission ids, so a later permission result can tell which
     * action asked.
     */
    private suspend fun saveReceiptImage(bitmap: Bitmap, permissionId: Int): Uri? =
        withContext(Dispatchers.IO) {
            ReceiptImageSaver(this@FragmentOrder, bitmap, permissionId).apply { save() }.bitmapUri
        }

    /**
     * Sends the image URI as EXTRA_STREAM with a PNG type and wraps the intent in a chooser titled
     * "Share", so the user picks the target app.
     */
    private fun shareReceipt(bitmapUri: Uri) {
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, bitmapUri)
        }

        startActivity(Intent.createChooser(shareIntent, "Share"))
    }

    /**
     * Flow: draw the bitmap on Main, save it on IO, then report on Main, because the notifier gets
     * the fragment and the URI, which may be null.
     */
    fun onSaveClick() {
        scope.launch {
            val screenShot = createReceiptBitmap()
            if (screenShot == null) {
                return@launch
            }

            // The request codes differ (save and share) so a permission result can be
            // matched to the action that asked. With no permission, null comes back and the user
            // has to tap again.
            val savedUri = saveReceiptImage(screenShot, WRITE_EXTERNAL_RECEIPT_SAVE)

            withContext(Dispatchers.Main) {
                SaveResultNotifier(this@FragmentOrder, savedUri).notifySaved()
            }
        }
    }

    /**
     * Same draw-and-save steps as saving, but a null URI ends the coroutine with no message, and
     * the chooser opens only when a file was written.
     */
    fun onShareClick() {
        scope.launch {
            val screenShot = createReceiptBitmap()
            if (screenShot == null) {
                return@launch
            }

            val bitmapUri = saveReceiptImage(screenShot, WRITE_EXTERNAL_RECEIPT_SHARE) ?: return@launch

            shareReceipt(bitmapUri)
        }
    }

    /**
     * One-shot poll that does not repost itself in this file. It skips when a request is already
     * running or when there is no order or user, and it asks for data only for statuses up to
     * STATUS_IN_PROGRESS or for STATUS_DEFERRED, so finished and canceled orders are never polled.
     */
    internal val updateInfoRunnable = object : Runnable {
        override fun run() {
            if (isUpdateInProgress) {
                return
            }

            val shownOrder = orderShown ?: return
            val activity = (activity as MainActivity)
            val userInfo = activity.userInfo ?: return

            // обновляем информацию по заказу
            if (shownOrder.status <= Order.STATUS_IN_PROGRESS || shownOrder.status == Order.STATUS_DEFERRED) {
                // Marked busy before the request starts. The taken flag is passed as its own
                // argument, and the callback receives both the fragment and the order that was
                // shown when the request began.
                isUpdateInProgress = true
                getOrderInfo(
                    getString(R.string.lang),
                    shownOrder.id,
                    shownOrder.status == Order.STATUS_TAKEN,
                    userInfo.phone,
                    userInfo.auth_dev_id,
                    userInfo.auth_key,
                    OrderInfoCallback(this@FragmentOrder, shownOrder)
                )
            }
        }
    }

    /**
     * Redraws only the status timer text once per second, using the same formulas as the matching
     * branches of updateInfo. Times are in seconds: Date().time and activity.timeCorrection are
     * divided by 1000 from milliseconds, and minute fields are multiplied by 60.
     */
    private var updateTimerRunnable: Runnable = object : Runnable {
        override fun run() {
            val shownOrder = orderShown ?: return
            val activity = (activity as MainActivity)

            val status = shownOrder.status
            if (status == Order.STATUS_TAKEN) {
                // Time left until the driver arrives. For example, boarding_time 5,
                // driver_receive_time 1000, now 1120 and zero correction give 300 - 1120 + 1000 =
                // 180 s, shown grey; once it drops below 0 the colour turns red.
                val t =
                    shownOrder.boarding_time * 60 - Date().time / 1000 + shownOrder.driver_receive_time + activity.timeCorrection / 1000
                val timeColor = if (t >= 0) "#8E8E91" else "red"
                binding.statusStr.text = HtmlCompat.fromHtml(
                    getString(
                        R.string.c_fo_order_status_1,
                        timeColor,
                        Order.formatTime(t)
                    ), HtmlCompat.FROM_HTML_MODE_LEGACY
                )

            } else if (status == Order.STATUS_WAITING_FOR_CLIENT) {
                // если заказ будет К КОНКРЕТНОМУ ВРЕМЕНИ и б/н = false, то
                // ждать клиента следует с поправкой на время прибытия
                // (таймер покажет ожидание в минусах, так как клиент придет чуть позже, а потом с таким же таймером будет в минусах ждать клиента).
                //  waiting time is counted from booking time (order time)!
                var t =
                    Date().time / 1000 - shownOrder.boarding_time2 - shownOrder.free_waiting * 60 - activity.timeCorrection / 1000
                // Waiting time beyond the free period. Example: now 2000, boarding_time2 1500 and
                // free_waiting 5 give 2000 - 1500 - 300 = 200. If order_time is 1600, later than
                // arrival, then -100 is added to give 100, so the count effectively runs from
                // order_time rather than from the arrival time.
                if (shownOrder.order_time > 0 && shownOrder.boarding_time2 - shownOrder.order_time < 0) {
                    t += shownOrder.boarding_time2 - shownOrder.order_time
                }
                // Grey while t is zero or less, which means free waiting is still running; red
                // once the paid wait has started.
                val timeColor = if (t <= 0) "#8E8E91" else "red"
                binding.statusStr.text = HtmlCompat.fromHtml(
                    getString(
                        R.string.c_fo_order_status_2,
                        timeColor,
                        Order.formatTime(t),
                        shownOrder.free_waiting
                    ), HtmlCompat.FROM_HTML_MODE_LEGACY
                )

            } else if (status == Order.STATUS_IN_PROGRESS) {
                // Ride time elapsed since boarding_time3, adjusted by the same server-time
                // correction.
                val t = Date().time / 1000 - shownOrder.boarding_time3 - activity.timeCorrection / 1000
                binding.statusStr.text =
                    HtmlCompat.fromHtml(
                        getString(
                            R.string.c_fo_order_status_3,
                            Order.formatTime(t)
                        ), HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
            }

            // если идет процесс ожидания/обработки, периодически обновляем таймер
            if (status in Order.STATUS_TAKEN..Order.STATUS_IN_PROGRESS) {
                // Removing first keeps a single one-second chain even when updateInfo has already
                // posted this runnable. The chain stops once the status leaves this range.
                handler.removeCallbacks(this)
                handler.postDelayed(this, 1000)
            }
        }
    }
    /**
     * IO scope not tied to the lifecycle. onDestroyView cancels only its children, so the scope
     * stays usable when the view is created again.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Index of the receipt page that save and share draw; it resets to 0 each time receipts load.
     */
    private var currentReceiptInd = 0

    /**
     * Holds the last loaded receipt list, cleared and refilled on each successful load.
     */
    private val receipts = arrayListOf<ReceiptInfo>()

    /**
     * -1 means no status has been handled yet, so the first updateInfo treats any status as a
     * change. onCreateView seeds it from orderShown, so a recreated view does not switch the map
     * mode again or repeat orderNotActiveAnymore.
     */
    var lastOrderStatus: Int = -1
    /**
     * Kept in a field so the animator's update listener can recolour whichever drawable updateInfo
     * created last.
     */
    private var gradientDrawable: GradientDrawable? = null

    /**
     * Set by onFeedbackLater; it makes updateInfo keep the small, detached feedback layout for an
     * order that has no rating yet.
     */
    private var isFeedbackDismissed = false

    /**
     * Registered as a property initializer because an activity result launcher must be registered
     * before the fragment is created. Both RESULT_OK and 1 are accepted, and the code itself is
     * stored as the order's feedback.
     */
    private val feedbackLauncher =
        registerForActivityResult(LeaveFeedbackActivityContract()) {
            if (it == Activity.RESULT_OK || it == 1) {
                // Activity.RESULT_OK is -1, so the stored value is -1 or 1, and updateInfo then
                // shows it as the filled dislike or like icon with a collapsed card.
                orderShown?.feedback?.feedback = it
                updateInfo()

                val activity = (activity as MainActivity)
                activity.showRootView()
            }
        }

    /**
     * Feedback is accepted up to seven days (86400 * 7 = 604800 s) after create_time. For example,
     * create_time 1,000,000 gives a deadline of 1,604,800; past that, only a toast is shown.
     */
    private fun onFeedbackClick(feedback: Int) {
        val orderToShow = orderShown ?: return
        val feedbackDeadline = orderToShow.create_time + 86400 * 7
        val tooLate = Date().time / 1000 > feedbackDeadline

        if (tooLate) {
            Toast.makeText(requireContext(), getString(R.string.too_late_to_feedback), Toast.LENGTH_SHORT).show()
        } else {
            // This branch only runs when the deadline has not passed, so tooLate is false here;
            // the chosen rating (1 or -1) goes to the feedback screen.
            feedbackLauncher.launch(LeaveFeedbackData(orderToShow, tooLate, feedback))
        }
    }

    /**
     * Only user-driven scrolls reveal the auto-zoom button, so the map's own camera moves do not
     * bring it back.
     */
    private val mapListener = object : MainMap.MapCallbacks {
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
     * Builds the view once per binding, wires every button, seeds lastOrderStatus and schedules
     * the first map-bounds update after layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // After onDestroyView clears the binding, a new view is inflated; the listeners below are
        // attached again to that new view each time.
        if (_binding == null)
            _binding = FragmentOrderBinding.inflate(inflater, container, false)

        binding.btnReceipts.setOnClickListener { showReceipts() }
        binding.bCloseReceipts.setOnClickListener { hideReceipts() }

        // Keeps the dots and currentReceiptInd matched to the page the user swipes to.
        binding.vpReceipts.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                changeReceiptsIndicator(position)
            }
        })

        binding.bSendReceipt.setOnClickListener {
            onShareClick()
        }

        binding.bSaveReceipt.setOnClickListener {
            onSaveClick()
        }

        binding.cancelBtn.setOnClickListener {
            onCancelOrder()
            //ask user to cancel the order or not
            //if 'cancel', call cancelOrder and wait for a status set to 5
            //if not, just hide all input fields and bottom sheet again
        }

        binding.repeatBtn.setOnClickListener {
            onRepeatOrder(false)
        }

        binding.repeatBackwardsBtn.setOnClickListener {
            onRepeatOrder(true)
        }

        binding.bFeedbackLater.setOnClickListener {
            onFeedbackLater()
        }

        val activity = (activity as MainActivity)

        binding.fabAutoZoom.setOnClickListener {
            activity.mainMap?.autoZoom = true
            activity.mainMap?.zoom()

            binding.fabAutoZoom.hide()
            fabAutoZoomVisible = false
        }

        // Closes the cancel dialog and its scrim without sending anything, and brings back the
        // menu button that onCancelOrder hid.
        binding.bCancelNo.setOnClickListener {
            activity.toggleMenuButton(true)

            binding.cvCancelOrder.visibility = GONE
            binding.vReceiptsBG.visibility = GONE
        }

        // The dialog closes before the request is sent. With no user or no order it just closes;
        // otherwise the result goes to OrderActionCallback.
        binding.bCancelYes.setOnClickListener {
            activity.toggleMenuButton(true)

            binding.cvCancelOrder.visibility = GONE
            binding.vReceiptsBG.visibility = GONE

            val userInfo = activity.userInfo ?: return@setOnClickListener
            val shownOrder = orderShown ?: return@setOnClickListener

            cancelOrder(
                getString(R.string.lang),
                shownOrder.id,
                userInfo.phone,
                userInfo.auth_dev_id,
                userInfo.auth_key,
                OrderActionCallback(activity, this)
            )
        }

        // Matching the current status means updateInfo will not treat the first redraw after view
        // recreation as a status change.
        orderShown?.let { lastOrderStatus = it.status }

        val view = binding.root
        // updateMapOffset needs measured sizes. If layout is still pending, a one-shot listener
        // runs it after the next layout pass.
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
            updateMapOffset()
        } else {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int,
                ) {
                    // Removed first, so later layout passes do not push map bounds again through
                    // this listener.
                    v.removeOnLayoutChangeListener(this)

                    updateMapOffset()
                }
            })
        }

        // 1 means like and -1 means dislike; the same signs are read back from feedback.feedback
        // in updateInfo.
        binding.bLike.setOnClickListener { onFeedbackClick(1) }
        binding.bDislike.setOnClickListener { onFeedbackClick(-1) }

        return binding.root
    }

    /**
     * Two exits. For an order that just completed on this screen, it leaves to the root view.
     * Otherwise it animates the feedback card into its small form in place.
     */
    private fun onFeedbackLater() {
        if (orderJustFinished) {
            val activity = (activity as MainActivity)
            activity.mainMap?.setDisabledMode()
            activity.showRootView()
        } else {
            // Constraints are cloned before the transition starts, so the size and visibility
            // changes below and the constraint change after them animate together.
            val constraintSet = ConstraintSet().apply {
                clone(binding.root)
            }

            TransitionManager.beginDelayedTransition(binding.root)

            binding.bFeedbackLater.visibility = GONE
            binding.tvFeedbackTitle.setText(R.string.osi_feedback_btn)
            binding.bLike.layoutParams.width = dp2px(48F)
            binding.bLike.layoutParams.height = dp2px(48F)
            binding.bDislike.layoutParams.width = dp2px(48F)
            binding.bDislike.layoutParams.height = dp2px(48F)
            // dismiss feedback background card
            constraintSet.clear(R.id.cvFeedbackBackground, ConstraintSet.BOTTOM)
            constraintSet.applyTo(binding.root)

            // Remembered so later updateInfo calls keep the small layout. The map offset is redone
            // a second later because updateMapOffset reads the card's new bottom edge.
            isFeedbackDismissed = true

            // update map offset
            handler.postDelayed( { updateMapOffset() }, 1000)
        }
    }

    /**
     * Delegates to the activity with the shown order; backwards asks for the route in reverse
     * order.
     */
    private fun onRepeatOrder(backwards: Boolean) {
        val activity = (activity as MainActivity)

        orderShown?.let { activity.repeatOrder(it, backwards) }
    }

    private fun onCancelOrder() {
        // The title depends on the stage: waiting and taken have their own text, and every other
        // status uses the text for a new order.
        val activity = (activity as MainActivity)
        val shownOrder = orderShown ?: return

        // The menu button stays hidden while the dialog is open; the Yes and No buttons and
        // onPause all restore it.
        activity.toggleMenuButton(false)

        // The translucent black scrim is the same view that sits behind the receipts card.
        binding.vReceiptsBG.visibility = VISIBLE
        binding.vReceiptsBG.setBackgroundColor(Color.argb(0xAA, 0x00, 0x00, 0x00))
        binding.cvCancelOrder.visibility = VISIBLE

        binding.tvCancelOrderTitle.text = when (shownOrder.status) {
            Order.STATUS_WAITING_FOR_CLIENT -> getString(R.string.cancel_order_waiting)
            Order.STATUS_TAKEN -> getString(R.string.cancel_order_taken)
            else -> getString(R.string.cancel_order_new)
        }
    }

    /**
     * Running save or share jobs are cancelled before the binding is dropped.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Receipt saving or sharing still running would touch the gone view.
        scope.coroutineContext.cancelChildren()

        _binding = null
    }

    /**
     * Draws the order as soon as the fragment starts; onResume calls updateInfo again.
     */
    override fun onStart() {
        super.onStart()

        // обновляем данные по таксомотору
        updateInfo()
    }

    override fun onResume() {
        super.onResume()

        val activity = (activity as MainActivity)

        // Applies the current insets first, then subscribes for changes; keyboard offset changes
        // are ignored here.
        updateOffsets(activity.windowOffsets)
        activity.offsetsUpdatesCallbacks.addCallback(FRAGMENT_NAME,
            object : OffsetUpdates {
                override fun onOffsetsUpdate(offsets: Rect) {
                    updateOffsets(offsets)
                }

                override fun keyboardOffsetsChanged(offsets: Rect) {
                }
            }
        )

        activity.toggleMap(true)
        activity.toggleBottomOffset(false)

        // In single-order navigation the header is hidden while the order is still active (status
        // below STATUS_COMPLETE).
        binding.gHeadViews.visibility = if (activity.navigationMode
            == MainNavigationMode.SINGLE_ORDER && isOrderShownActive()
        ) GONE else VISIBLE

        // Sets the map mode for the status. New, taken, waiting for client and in progress each
        // have their own mode; every other status uses complete mode.
        orderShown?.let { shown ->
            when (shown.status) {
                Order.STATUS_NEW -> activity.mainMap?.setSearchingCarMode(shown.addresses)
                Order.STATUS_TAKEN -> activity.mainMap?.setWaitingForDriverMode(shown.addresses)
                Order.STATUS_WAITING_FOR_CLIENT -> activity.mainMap?.setWaitingForClientMode(shown.addresses)
                Order.STATUS_IN_PROGRESS -> activity.mainMap?.setInProgressMode(shown.addresses)
                else -> activity.mainMap?.setCompleteMode(shown.addresses)
            }
        }

        // Each resume turns auto-zoom back on and hides the fab until the user scrolls again.
        activity.mainMap?.autoZoom = true
        activity.mainMap?.zoom()

        binding.fabAutoZoom.visibility = INVISIBLE

        activity.mainMap?.addMapListener(mapListener)

        // updateInfo redraws and restarts the timer, then the runnable sends one server request
        // for fresh data.
        updateInfo()
        updateInfoRunnable.run()
    }

    /**
     * False when no order is shown; otherwise true for any status below STATUS_COMPLETE.
     */
    private fun isOrderShownActive(): Boolean {
        val shown = orderShown ?: return false
        return shown.status < Order.STATUS_COMPLETE
    }

    /**
     * Moves the four guidelines to the window insets, then updates the map bounds, which depend on
     * them.
     */
    private fun updateOffsets(offsets: Rect) {
        binding.gTopGuide.setGuidelineBegin(offsets.top)
        binding.gBottomGuide.setGuidelineEnd(offsets.bottom)
        binding.gLeftGuide.setGuidelineBegin(offsets.left)
        binding.gRightGuide.setGuidelineEnd(offsets.right)

        updateMapOffset()
    }

    /**
     * Undoes onResume: it drops the offsets callback and both runnables, stops the pulse, closes
     * the cancel dialog and detaches the map listener.
     */
    override fun onPause() {
        super.onPause()

        val activity = (activity as MainActivity)

        activity.offsetsUpdatesCallbacks.removeCallback(FRAGMENT_NAME)

        handler.removeCallbacks(updateTimerRunnable)
        handler.removeCallbacks(updateInfoRunnable)

        statusAnimator?.cancel()

        activity.toggleMenuButton(true)

        binding.cvCancelOrder.visibility = GONE
        binding.vReceiptsBG.visibility = GONE

        activity.mainMap?.setDisabledMode()

        activity.mainMap?.removeMapListener(mapListener)
    }

    /**
     * Puts the card into its loading state before the request. On success it fills the pager and,
     * for more than one receipt, adds one dot per page. A null result shows the error text
     * instead.
     */
    private fun showReceipts() {
        val userInfo = ((activity as MainActivity)).userInfo ?: return

        binding.vReceiptsBG.visibility = VISIBLE
        binding.vReceiptsBG.setBackgroundColor(Color.argb(0xAA, 0x00, 0x00, 0x00))
        binding.cvReceipts.visibility = VISIBLE
        binding.vpReceipts.visibility = GONE
        binding.llReceiptsIndicator.visibility = GONE
        binding.bSendReceipt.visibility = GONE
        binding.bSaveReceipt.visibility = GONE
        binding.tvReceiptsError.visibility = GONE
        binding.pbReceiptsLoading.visibility = VISIBLE

        val orderToShow = orderShown ?: return
        getReceiptsForOrder(
            getString(R.string.lang),
            orderToShow.id,
            userInfo.phone,
            userInfo.auth_dev_id,
            userInfo.auth_key
        ) { info ->
            binding.pbReceiptsLoading.visibility = GONE

            if (info != null) {
                // The list field is replaced with the loaded receipts, and the adapter gets the
                // same list.
                receipts.clear()
                receipts.addAll(info)
                binding.vpReceipts.adapter = ReceiptsAdapter(requireContext(), info)
                currentReceiptInd = 0

                // Dots appear only for two or more receipts. Each dot is 16 dp, and the first
                // starts selected to match page 0.
                if (info.size > 1) {
                    binding.llReceiptsIndicator.removeAllViews()

                    val dotW = dp2px(16f)
                    val dotH = dp2px(16f)
                    val dotParams = LinearLayout.LayoutParams(dotW, dotH)

                    for (i in info.indices) {
                        val view = View(requireContext())
                        view.layoutParams = dotParams

                        if (i == 0) {
                            view.setBackgroundResource(R.drawable.tab_dot_selected)
                        } else {
                            view.setBackgroundResource(R.drawable.tab_dot)
                        }

                        binding.llReceiptsIndicator.addView(view)
                    }

                    binding.llReceiptsIndicator.visibility = VISIBLE
                }

                binding.vpReceipts.visibility = VISIBLE
                binding.bSendReceipt.visibility = VISIBLE
                binding.bSaveReceipt.visibility = VISIBLE
            } else {
                binding.tvReceiptsError.visibility = VISIBLE
            }
        }
    }

    /**
     * Hides the card and scrim but keeps the adapter, so reopening loads the list again through
     * showReceipts.
     */
    private fun hideReceipts() {
        binding.vReceiptsBG.visibility = GONE
        binding.cvReceipts.visibility = GONE
    }

    /**
     * Works only when there are at least two dots. With a single receipt, currentReceiptInd keeps
     * its reset value 0, which is that receipt's only page.
     */
    fun changeReceiptsIndicator(position: Int) {
        if (binding.llReceiptsIndicator.childCount >= 2) {
            for (i in 0 until binding.llReceiptsIndicator.childCount) {
                if (i == position) {
                    binding.llReceiptsIndicator[i].setBackgroundResource(R.drawable.tab_dot_selected)
                } else {
                    binding.llReceiptsIndicator[i].setBackgroundResource(R.drawable.tab_dot)
                }
            }
            currentReceiptInd = position
        }
    }


    /**
     * Redraws the whole screen from orderShown. In order, it sets the price and feedback card, car
     * and options, the status strip animation, the status text and map mode, the address rows and
     * action buttons, and the creation time, then restarts the one-second timer.
     */
    internal fun updateInfo() {
        val activity = (activity as MainActivity)
        val shownOrder = orderShown ?: return

        // Read before any change, so the complete branch only asks for the card to be shown when
        // it is currently hidden.
        val feedbackVisible = binding.cvFeedbackBackground.visibility == VISIBLE

        // цены писать во всех статусах, кроме отмены!
        val currencyString = activity.taxiInfo?.cities?.firstOrNull { shownOrder.city_id == it.id }
            ?.currency?.toString(requireContext()) ?: ""

        // The currency suffix comes from the city whose id equals city_id. If taxiInfo or that
        // city is missing, the suffix is empty and the price shows with no unit.
        if (shownOrder.status == Order.STATUS_CANCELED) {
            binding.tvPrice.visibility = GONE
            binding.cvFeedbackBackground.visibility = GONE
        } else if (shownOrder.status == Order.STATUS_COMPLETE) {
            // A negative total is shown as 0.
            val totalCost = (if (shownOrder.total < 0) 0.0f else shownOrder.total)
            binding.tvPrice.text =
                "${totalCost.formatPrice()}$currencyString"
            binding.tvPrice.visibility = VISIBLE

            val constraintSet = ConstraintSet().apply {
                clone(binding.root)
            }

            // Visibility is set through the cloned set, not on the view, because applyTo writes
            // back the visibility the clone recorded.
            if (!feedbackVisible) {
                constraintSet.setVisibility(R.id.cvFeedbackBackground, VISIBLE)
            }

            // A positive stored rating means like and a negative one means dislike; both show the
            // small card with the matching filled icon. Zero means no rating yet.
            if (shownOrder.feedback.feedback > 0) {
                binding.bLike.setImageResource(R.drawable.ic_thumb_up)
                binding.bDislike.setImageResource(R.drawable.ic_thumb_down_empty)
                binding.bFeedbackLater.visibility = GONE
                binding.tvFeedbackTitle.setText(R.string.osi_feedback_btn)
                binding.bLike.layoutParams.width = dp2px(48F)
                binding.bLike.layoutParams.height = dp2px(48F)
                binding.bDislike.layoutParams.width = dp2px(48F)
                binding.bDislike.layoutParams.height = dp2px(48F)
                // dismiss feedback background card
                constraintSet.clear(R.id.cvFeedbackBackground, ConstraintSet.BOTTOM)
            } else if (shownOrder.feedback.feedback < 0) {
                binding.bLike.setImageResource(R.drawable.ic_thumb_up_empty)
                binding.bDislike.setImageResource(R.drawable.ic_thumb_down)
                binding.bFeedbackLater.visibility = GONE
                binding.tvFeedbackTitle.setText(R.string.osi_feedback_btn)
                binding.bLike.layoutParams.width = dp2px(48F)
                binding.bLike.layoutParams.height = dp2px(48F)
                binding.bDislike.layoutParams.width = dp2px(48F)
                binding.bDislike.layoutParams.height = dp2px(48F)
                // dismiss feedback background card
                constraintSet.clear(R.id.cvFeedbackBackground, ConstraintSet.BOTTOM)
            } else {
                binding.bLike.setImageResource(R.drawable.ic_thumb_up_empty)
                binding.bDislike.setImageResource(R.drawable.ic_thumb_down_empty)

                // An unrated order shows 96 dp buttons and a "later" button, and the card is
                // anchored above the bottom sheet, unless the user has already dismissed it.
                if (!isFeedbackDismissed) {
                    binding.bFeedbackLater.visibility = VISIBLE
                    binding.bLike.layoutParams.width = dp2px(96F)
                    binding.bLike.layoutParams.height = dp2px(96F)
                    binding.bDislike.layoutParams.width = dp2px(96F)
                    binding.bDislike.layoutParams.height = dp2px(96F)
                    binding.tvFeedbackTitle.setText(R.string.feedback_title)
                    // ensure visible
                    constraintSet.connect(
                        R.id.cvFeedbackBackground,
                        ConstraintSet.BOTTOM,
                        R.id.bottomSheetBackground,
                        ConstraintSet.TOP
                    )
                } else {
                    binding.bFeedbackLater.visibility = GONE
                    binding.tvFeedbackTitle.setText(R.string.osi_feedback_btn)
                    binding.bLike.layoutParams.width = dp2px(48F)
                    binding.bLike.layoutParams.height = dp2px(48F)
                    binding.bDislike.layoutParams.width = dp2px(48F)
                    binding.bDislike.layoutParams.height = dp2px(48F)
                    // dismiss feedback background card
                    constraintSet.clear(R.id.cvFeedbackBackground, ConstraintSet.BOTTOM)
                }
            }

            // One applyTo call commits both the visibility and the bottom constraint chosen above.
            constraintSet.applyTo(binding.root)
        } else if (shownOrder.fixPrice > 0) {
            // The fixed price minus the discount, never below zero. For example, 300 - 50 shows
            // 250, while 300 - 350 shows 0.
            val totalWithDiscount =
                (if (shownOrder.fixPrice - shownOrder.discount < 0) 0.0f else shownOrder.fixPrice - shownOrder.discount)
            binding.tvPrice.text =
                "${totalWithDiscount.formatPrice()}$currencyString"
            binding.tvPrice.visibility = VISIBLE
            binding.cvFeedbackBackground.visibility = GONE
        } else {
            // No final total and no fixed price, so the price and the feedback card are hidden.
            binding.tvPrice.text = ""
            binding.tvPrice.visibility = GONE
            binding.cvFeedbackBackground.visibility = GONE
        }

        binding.btnReceipts.visibility = if (shownOrder.hasReceipts) VISIBLE else GONE

        binding.ivCarColor.setImageResource(shownOrder.carInfo.colorDrawable)
        binding.carInfoStr.text = shownOrder.carInfo.fullTitle

        // The plate view is rebuilt on each redraw; removing the old one first stops copies from
        // piling up.
        binding.flCarNumber.removeAllViews()
        if (!shownOrder.carInfo.nomer.isBlank()) {
            binding.flCarNumber.addView(shownOrder.carInfo.getCarNumberView(requireContext(), binding.flCarNumber))

            binding.flCarNumber.visibility = VISIBLE
            binding.ivCarColor.visibility = VISIBLE
        } else {
            binding.flCarNumber.visibility = GONE
            binding.ivCarColor.visibility = GONE
        }
        val carInfoStr = binding.carInfoStr.text
        // Reads the text set just above. The car line stays hidden while searching (STATUS_NEW).
        if (carInfoStr.isNotBlank() && shownOrder.status != Order.STATUS_NEW) binding.carInfoStr.visibility =
            VISIBLE
        else binding.carInfoStr.visibility = GONE
        // Joins the option titles with ", ". Titles A, B and C give "A, B, C". With one option the
        // loop range 0..-1 is empty and only that title is shown.
        if (shownOrder.car_options.size > 0) {
            var sLabels = ""
            for (i in 0..shownOrder.car_options.size - 2) {
                sLabels += "${shownOrder.car_options[i].title}, "
            }
            sLabels += shownOrder.car_options[shownOrder.car_options.size - 1].title
            binding.carOptionsStr.text = sLabels
            binding.carOptionsStr.visibility = VISIBLE
        } else
            binding.carOptionsStr.visibility = GONE

        // The card background colour with its alpha bits masked off, keeping RGB only, as a Long
        // for addColorsWithTransparency.
        val baseColor =
            ContextCompat.getColor(requireContext(), R.color.colorCardsBackground).toLong() and 0xFFFFFF
        // Statuses from new to in progress blend with activeBackground, and deferred blends with
        // scheduledBackground. Both pulse the same way; any other status gets a transparent strip.
        if (shownOrder.status in Order.STATUS_NEW..Order.STATUS_IN_PROGRESS) {
            val centerColor = addColorsWithTransparency(baseColor, activeBackground, 0.5F)

            gradientDrawable = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(
                    TRANSPARENT,
                    centerColor,
                    centerColor,
                    centerColor,
                    TRANSPARENT
                )
            )

            // The fade target is the same RGB at alpha 0.
            val argbEvaluator = ArgbEvaluatorCompat()
            val endColor = Color.argb(
                0,
                Color.red(centerColor),
                Color.green(centerColor),
                Color.blue(centerColor)
            )

            // параметры анимации эффекта обработки заказа
            statusAnimator?.cancel()
            // Fades from the solid colour to transparent and back, 1000 ms each way, with no end.
            // Only the second and fourth gradient stops fade; the centre stop stays solid.
            statusAnimator =
                ValueAnimator.ofObject(argbEvaluator, centerColor /* from */, endColor /* to */)
            statusAnimator?.apply {
                repeatMode = ValueAnimator.REVERSE
                duration = 1000
                repeatCount = ValueAnimator.INFINITE
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    gradientDrawable?.setColors(
                        intArrayOf(
                            TRANSPARENT,
                            animatedValue as Int,
                            centerColor,
                            animatedValue as Int,
                            TRANSPARENT
                        )
                    )
                }

                start()
            }

            binding.vStatusIndicator.background = gradientDrawable
        } else if (shownOrder.status == Order.STATUS_DEFERRED) {
            val centerColor = addColorsWithTransparency(baseColor, scheduledBackground, 0.5F)

            gradientDrawable = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(
                    TRANSPARENT,
                    centerColor,
                    centerColor,
                    centerColor,
                    TRANSPARENT
                )
            )
            binding.vStatusIndicator.background = gradientDrawable

            val argbEvaluator = ArgbEvaluatorCompat()
            val endColor = Color.argb(
                0,
                Color.red(centerColor),
                Color.green(centerColor),
                Color.blue(centerColor)
            )

            // параметры анимации эффекта обработки заказа
            statusAnimator?.cancel()
            statusAnimator =
                ValueAnimator.ofObject(argbEvaluator, centerColor, endColor)
            statusAnimator?.apply {
                repeatMode = ValueAnimator.REVERSE
                duration = 1000
                repeatCount = ValueAnimator.INFINITE
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    gradientDrawable?.setColors(
                        intArrayOf(
                            TRANSPARENT,
                            animatedValue as Int,
                            centerColor,
                            animatedValue as Int,
                            TRANSPARENT
                        )
                    )
                }

                start()
            }
        } else {
            // A finished or unknown status stops the pulse and clears the strip.
            statusAnimator?.cancel()
            statusAnimator = null
            binding.vStatusIndicator.setBackgroundColor(Color.TRANSPARENT)
        }

        when (shownOrder.status) {
            Order.STATUS_NEW -> {
                binding.statusStr.text = getString(R.string.c_fo_order_status_0)

                // The map mode switches only on a status change, so every poll does not reset the
                // map.
                if (lastOrderStatus != shownOrder.status) {
                    activity.mainMap?.setSearchingCarMode(shownOrder.addresses)
                }
            }
            Order.STATUS_TAKEN -> {
                // Same countdown as in updateTimerRunnable, so the first frame matches the ticks
                // that follow.
                val t =
                    shownOrder.boarding_time * 60 - Date().time / 1000 + shownOrder.driver_receive_time + activity.timeCorrection / 1000
                val timeColor = if (t < 0) "red" else "#8E8E91"
                binding.statusStr.text =
                    HtmlCompat.fromHtml(
                        getString(
                            R.string.c_fo_order_status_1,
                            timeColor,
                            Order.formatTime(t)
                        ), HtmlCompat.FROM_HTML_MODE_LEGACY
                    )

                if (lastOrderStatus != shownOrder.status) {
                    activity.mainMap?.setWaitingForDriverMode(shownOrder.addresses)
                }

                // The car marker is updated on every redraw; only the taken stage passes taxiPath,
                // and the later stages pass null.
                activity.mainMap?.setTaxiInfo(
                    shownOrder.taxiLocation, shownOrder.taxiBearing,
                    ContextCompat.getDrawable(
                        requireContext(),
                        shownOrder.carInfo.colorDrawable
                    ),
                    shownOrder.taxiPath
                )
            }
            Order.STATUS_WAITING_FOR_CLIENT -> {
                // если заказ будет К КОНКРЕТНОМУ ВРЕМЕНИ и б/н = false, то
                // ждать клиента следует с поправкой на время прибытия
                // (таймер покажет ожидание в минусах, так как клиент придет чуть позже, а потом с таким же таймером будет в минусах ждать клиента).
                //  waiting time is counted from booking time (order time)!
                var t =
                    Date().time / 1000 - shownOrder.boarding_time2 - shownOrder.free_waiting * 60 - activity.timeCorrection / 1000
                if (shownOrder.order_time > 0 && shownOrder.boarding_time2 - shownOrder.order_time < 0) {
                    t += shownOrder.boarding_time2 - shownOrder.order_time
                }
                val timeColor = if (t > 0) "red" else "#8E8E91"
                binding.statusStr.text = HtmlCompat.fromHtml(
                    getString(
                        R.string.c_fo_order_status_2,
                        timeColor,
                        Order.formatTime(t),
                        shownOrder.free_waiting
                    ), HtmlCompat.FROM_HTML_MODE_LEGACY
                )

                if (lastOrderStatus != shownOrder.status) {
                    activity.mainMap?.setWaitingForClientMode(shownOrder.addresses)
                }

                activity.mainMap?.setTaxiInfo(
                    shownOrder.taxiLocation, shownOrder.taxiBearing,
                    ContextCompat.getDrawable(
                        requireContext(),
                        shownOrder.carInfo.colorDrawable
                    ),
                    null
                )
            }
            Order.STATUS_IN_PROGRESS -> {
                val t = Date().time / 1000 - shownOrder.boarding_time3 - activity.timeCorrection / 1000
                binding.statusStr.text =
                    HtmlCompat.fromHtml(
                        getString(
                            R.string.c_fo_order_status_3,
                            Order.formatTime(t)
                        ), HtmlCompat.FROM_HTML_MODE_LEGACY
                    )

                if (lastOrderStatus != shownOrder.status) {
                    activity.mainMap?.setInProgressMode(shownOrder.addresses)
                }

                activity.mainMap?.setTaxiInfo(
                    shownOrder.taxiLocation, shownOrder.taxiBearing,
                    ContextCompat.getDrawable(
                        requireContext(),
                        shownOrder.carInfo.colorDrawable
                    ),
                    null
                )
            }
            Order.STATUS_COMPLETE -> {
                binding.statusStr.text =
                    HtmlCompat.fromHtml(
                        getString(R.string.c_fo_order_status_4),
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )

                if (lastOrderStatus != shownOrder.status) {
                    activity.mainMap?.setCompleteMode(shownOrder.addresses)
                    // Set only when STATUS_COMPLETE is reached while this screen is watching.
                    // onFeedbackLater then leaves to the root view instead of only collapsing the
                    // card.
                    orderJustFinished = true
                    // Reports the order as no longer active; the second argument is false here and
                    // true in the canceled branch.
                    activity.orderNotActiveAnymore(
                        shownOrder,
                        false
                    )
                }
            }
            Order.STATUS_CANCELED -> {
                binding.statusStr.text =
                    HtmlCompat.fromHtml(
                        getString(R.string.c_fo_order_status_5),
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )

                if (lastOrderStatus != shownOrder.status) {
                    activity.mainMap?.setCompleteMode(shownOrder.addresses)
                    activity.orderNotActiveAnymore(
                        shownOrder,
                        true
                    )
                }
            }
            // A deferred order shows its scheduled time text and uses complete mode on the map.
            Order.STATUS_DEFERRED -> {
                binding.statusStr.text = HtmlCompat.fromHtml(
                    getString(
                        R.string.c_fo_order_status_7,
                        shownOrder.order_time_str
                    ), HtmlCompat.FROM_HTML_MODE_LEGACY
                )

                if (lastOrderStatus != shownOrder.status) {
                    activity.mainMap?.setCompleteMode(shownOrder.addresses)
                }
            }
            else -> {
                // Placeholder for a status code that none of the branches handle.
                binding.statusStr.text = "----------"
            }
        }

        // Saved after the map calls above, so the next redraw compares against this status.
        lastOrderStatus = shownOrder.status

        // Address rows are rebuilt from scratch on every redraw.
        binding.llAddressesLayout.removeAllViews()

        val layoutInflater = LayoutInflater.from(context)
        for ((index, _) in shownOrder.addresses.withIndex()) {
            val addressRow = AddressesRowBinding.inflate(
                layoutInflater,
                binding.llAddressesLayout,
                false
            )

            // Marker shapes: one address is SINGLE. With three addresses, the rows are START,
            // MIDDLE and END.
            addressRow.divIcon.setMode(RaceLetterView.IndicatorMode.COLOR)
            if (index == 0) {
                if (shownOrder.addresses.size == 1) addressRow.divIcon.setType(
                    RaceLetterView.IndicatorType.SINGLE
                )
                else addressRow.divIcon.setType(RaceLetterView.IndicatorType.START)
            } else {
                if (index == shownOrder.addresses.size - 1) {
                    addressRow.divIcon.setType(RaceLetterView.IndicatorType.END)
                } else {
                    addressRow.divIcon.setType(RaceLetterView.IndicatorType.MIDDLE)
                }
            }

            // The city is shown only on later rows whose city differs from the first address's
            // city.
            val displayCity =
                index != 0 && shownOrder.addresses[0].city != shownOrder.addresses[index].city
            addressRow.tvAddress.text = shownOrder.addresses[index].getFormatted(
                requireContext(),
                displayCity
            )

            // The entrance is set only on the first row, and only when it is not blank.
            if (index == 0 && shownOrder.entrance.isNotBlank()) {
                addressRow.tvEntrance.text = shownOrder.entrance
            }

            // Added at its own index, so the rows follow the order of the address list.
            binding.llAddressesLayout.addView(addressRow.root, index)

            //comment
            binding.tvComment.text = shownOrder.comment
            // These order-wide settings sit inside the address loop, so each pass writes the same
            // values, and with an empty address list they keep their previous state.
            if (shownOrder.comment.isBlank()) {
                binding.tvComment.visibility = GONE
            } else {
                binding.tvComment.visibility = VISIBLE
            }

            when {
                // Completed or canceled orders offer repeat, and reverse repeat when there is more
                // than one address. An order in progress offers nothing. Every other status offers
                // cancel.
                shownOrder.status == Order.STATUS_COMPLETE || shownOrder.status == Order.STATUS_CANCELED -> {
                    binding.cancelBtn.visibility = GONE
                    binding.repeatBtn.visibility = VISIBLE
                    if (shownOrder.addresses.size != 1) {
                        binding.repeatBackwardsBtn.visibility = VISIBLE
                    } else {
                        binding.repeatBackwardsBtn.visibility = GONE
                    }
                }
                shownOrder.status == Order.STATUS_IN_PROGRESS -> {
                    binding.cancelBtn.visibility = GONE
                    binding.repeatBtn.visibility = GONE
                    binding.repeatBackwardsBtn.visibility = GONE
                }
                else -> {
                    binding.cancelBtn.visibility = VISIBLE
                    binding.repeatBtn.visibility = GONE
                    binding.repeatBackwardsBtn.visibility = GONE
                }
            }
        }

        //order local create time
        binding.tvOrderTime.text = shownOrder.create_time2.replace(' ', '\n')

        // Removing before posting keeps a single timer chain. The first tick comes a second later
        // and continues only while the status is between taken and in progress.
        handler.removeCallbacks(updateTimerRunnable)
        handler.postDelayed(updateTimerRunnable, 1000)
    }

    /**
     * Saves through MediaStore into Pictures as RCPT_<millis>.png. The row is inserted with
     * IS_PENDING 1, the PNG is written, then IS_PENDING is set to 0 so the image becomes visible.
     * If insert returns null, nothing is written and null is returned.
     */
    internal fun saveImageInQ(bitmap: Bitmap): Uri? {
        val filename = "RCPT_${System.currentTimeMillis()}.png"
        var fos: OutputStream?
        var imageUri: Uri?
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }

        val resolver = requireActivity().contentResolver
        imageUri =
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

        fos = imageUri?.let { resolver.openOutputStream(it) }
        fos?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // After clearing, only IS_PENDING is sent, so the update does not rewrite the name, type
        // or path.
        contentValues.clear()
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
        imageUri?.let { resolver.update(it, contentValues, null, null) }

        return imageUri
    }

    /**
     * Without write permission, it requests it under the caller's request code and returns null,
     * so the user has to tap again. Otherwise it writes the PNG to the public Pictures folder,
     * asks the media scanner to index it, and returns a FileProvider URI under this authority.
     */
    internal fun saveImageBeforeQ(bitmap: Bitmap, permissionId: Int): Uri? {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                permissionId
            )
            return null
        }


        val filename = "RCPT_${System.currentTimeMillis()}.png"
        val externalPictureDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES
        )
        val image = File(externalPictureDir, filename)

        val fos: FileOutputStream = image.outputStream()
        fos.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        MediaScannerConnection.scanFile(
            requireActivity().applicationContext,
            arrayOf(image.absolutePath), null, null
        )
        return FileProvider.getUriForFile(
            requireActivity(),
            "ru.selrenia.s280356.luza.provider",
            image
        )
    }

    private fun updateMapOffset() {
        // Reads measured sizes and pushes map bounds only while resumed. Layout-listener calls
        // that arrive earlier do nothing, so onResume refreshes the bounds through updateOffsets
        // (isResumed already holds inside onResume; the lifecycle reaches RESUMED only after it).
        if (!isResumed) {
            return
        }

        val activity = (activity as MainActivity)

        // When the small feedback card is showing, meaning it is visible and the "later" button is
        // gone, its bottom edge sets the top offset; otherwise the header height does. For
        // example, a card bottom of 400 with a top inset of 60 gives a top bound of 460.
        val bottomOffset: Int = if (
            binding.cvFeedbackBackground.visibility == VISIBLE
            &&
            binding.bFeedbackLater.visibility == GONE
        ) {
            binding.cvFeedbackBackground.bottom
        } else {
            binding.vHead.measuredHeight
        }

        // The Rect holds sizes rather than screen coordinates: the top is the offset plus the
        // window's top inset, the bottom is the bottom sheet's measured height, and the left and
        // right are 0.
        activity.mainMap?.mapBounds = (
            Rect(
                0,
                bottomOffset + activity.windowOffsets.top,
                0,
                binding.bottomSheetBackground.measuredHeight
            )
        )
    }
}

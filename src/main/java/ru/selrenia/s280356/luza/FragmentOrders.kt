/*
 * Shows the signed-in user's orders as a paged list and keeps the active orders fresh with a
 * separate poll that feeds both the adapter and MainActivity. Page requests go through
 * getOrdersPage, which tracks the pending request in activeRequests by page number. The adapter
 * asks for more pages through its onRefresh callback, while pull-to-refresh and the refresh button
 * start again from page 0. onResume registers the offset and user-info callbacks, starts the poll
 * and reloads page 0; onPause undoes all of this, and answers that arrive after the fragment
 * leaves RESUMED are ignored.
 */
package ru.selrenia.s280356.luza

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.view.doOnPreDraw
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.circularreveal.CircularRevealCompat

import kotlin.math.hypot

import ru.selrenia.s280356.luza.databinding.FragmentOrdersBinding

/**
 * Registration key for both activity callback registries, so the removals in onPause match the
 * additions in onResume.
 */
private const val FRAGMENT_NAME = "FragmentOrders"

class FragmentOrders : Fragment() {
    private var _binding: FragmentOrdersBinding? = null
    /**
     * Pending page requests keyed by page number; getOrdersPage returns early whenever this is
     * non-empty, so it holds at most one entry.
     */
    private val activeRequests = HashMap<Int, HttpRequest>()
    /**
     * Throws if used after onDestroyView has nulled _binding and before the next onCreateView.
     */
    internal val binding get() = _binding!!
    /**
     * True while a poll request is in flight, so a second queued run of the runnable does not
     * start a parallel request.
     */
    internal var isActiveOrdersUpdateRunning = false
    internal val handler = Handler(Looper.getMainLooper())

    // Polls the active orders and reschedules itself while the fragment is resumed
    internal val updateActiveOrdersRunnable: Runnable = Runnable {
        if (isActiveOrdersUpdateRunning) return@Runnable

        // Polls only while resumed; onResume posts the first tick and onPause removes any pending
        // one.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@Runnable
        val activity = requireActivity() as MainActivity
        val userInfo = activity.userInfo ?: return@Runnable
        isActiveOrdersUpdateRunning = true

        val lang = getString(R.string.lang)
        // ACTIVE_ORDERS_ONLY goes in the page argument, so this request is separate from the paged
        // list and is never stored in activeRequests.
        getOrders(lang, ACTIVE_ORDERS_ONLY, userInfo.phone, userInfo.auth_dev_id, userInfo.auth_key) { _, list, authenticationError ->
            isActiveOrdersUpdateRunning = false
            // The flag is cleared before this check, so an answer that arrives after onPause does
            // not block the poll when the fragment resumes.
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@getOrders

            if (authenticationError) {
                activity.logoutUser()
                return@getOrders
            }

            if (list != null) {
                binding.rvOrdersListView.visibility = View.VISIBLE
                activity.newActiveOrders(list)
                (binding.rvOrdersListView.adapter as OrdersListAdapter).updateActiveOrders(list)
                // For example, two active orders bring the next poll in 5 s, while an empty list
                // waits 15 s.
                val delayMillis = if (list.isNotEmpty()) {
                    5000L
                } else {
                    15000L
                }
                // A null list posts nothing, so polling stops until onResume or onUserInfoChanged
                // posts the runnable again.
                handler.postDelayed(updateActiveOrdersRunnable, delayMillis)
            }
        }
    }

    var withAnimation = true

    /**
     * Page 0 cancels any pending page request, so old rows cannot be appended after the clear.
     */
    fun updateList() {
        (binding.rvOrdersListView.adapter as OrdersListAdapter?)?.clear()
        getOrdersPage(0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // An existing binding is reused; onDestroyView nulls it, so a recreated view normally
        // inflates a fresh one.
        if (_binding == null)
            _binding = FragmentOrdersBinding.inflate(inflater, container, false)
        val activity = (this.activity as MainActivity)
        updateOffsets(activity.windowOffsets)

        binding.bConfirm.setOnClickListener {
            activity.showLoginDialog(LoginOrigins.HISTORY)
        }

        val currencyTranslations = HashMap<Int, String>()
        activity.taxiInfo?.cities?.forEach {
            currencyTranslations[it.id] = it.currency.toString(requireContext())
        }

        val adapter = OrdersListAdapter(
            requireContext(),
            currencyTranslations,
            onClick = {
                val order = (binding.rvOrdersListView.adapter as OrdersListAdapter).getItem(it)
                if (order != null)
                    activity.showOrder(order, true)
            },
            timeCorrection = { activity.timeCorrection / 1000 },
            onRefresh = { page -> getOrdersPage(page) }
        )

        binding.rvOrdersListView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        binding.rvOrdersListView.adapter = adapter
        // Shows the activity's last known active orders before the first poll answers.
        adapter.updateActiveOrders(activity.activeOrders)
        // When a user is present, this already requests page 0 and posts a poll; onResume then
        // clears the list and requests page 0 again, which cancels this request.
        onUserInfoChanged(activity.userInfo)
        binding.srlOrdersList.setOnRefreshListener {
            updateList()
        }
        binding.bRefresh.setOnClickListener {
            updateList()
        }

        if (withAnimation)
            // doOnPreDraw waits for layout, so the header has its real size when animateStart
            // computes the radius.
            binding.root.doOnPreDraw {
                animateStart()
            }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter stops its once-a-second timer loop.
        binding.rvOrdersListView.adapter = null
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        val activity = this.activity as MainActivity
        updateOffsets(activity.windowOffsets)
        activity.offsetsUpdatesCallbacks.addCallback(FRAGMENT_NAME, object : OffsetUpdates {
            override fun onOffsetsUpdate(offsets: Rect) {
                updateOffsets(offsets)
            }

            override fun keyboardOffsetsChanged(offsets: Rect) {
                // Nothing
            }
        })
        activity.userInfoUpdatesCallbacks.addCallback(FRAGMENT_NAME, object : AccountInfoUpdates {
            override fun onAccountInfoUpdate(accountInfo: UserInfo?) {
                onUserInfoChanged(accountInfo)
            }
        })
        // A second queued run returns early while an earlier run's request is still in flight.
        handler.post(updateActiveOrdersRunnable)

        val adapter = binding.rvOrdersListView.adapter as OrdersListAdapter

        // Clearing first keeps page 0 from being appended after rows left from the last visit.
        adapter.clear()
        if (activity.userInfo != null) {
            getOrdersPage(0)
        }
        activity.toggleMap(false)
        activity.toggleBottomOffset(true)
    }

    override fun onPause() {
        super.onPause()
        val activity = this.activity as MainActivity
        activity.offsetsUpdatesCallbacks.removeCallback(FRAGMENT_NAME)
        activity.userInfoUpdatesCallbacks.removeCallback(FRAGMENT_NAME)

        // Only page requests are cancelled here; a poll still in flight is ignored by its own
        // RESUMED check.
        activeRequests.values.forEach { it.cancelRequest() }
        activeRequests.clear()
        handler.removeCallbacks(updateActiveOrdersRunnable)
    }

    private fun onUserInfoChanged(accountInfo: UserInfo?) {
        if (accountInfo == null) {
            binding.gNoAccount.visibility = View.VISIBLE
            binding.rvOrdersListView.visibility = View.GONE
        } else {
            binding.gNoAccount.visibility = View.GONE
            binding.rvOrdersListView.visibility = View.VISIBLE
            updateList()
            // Removing before posting leaves a single poll tick queued even when the runnable is
            // already scheduled.
            handler.removeCallbacks(updateActiveOrdersRunnable)
            handler.post(updateActiveOrdersRunnable)
        }
    }

    internal fun animateStart() {
        val activity = this.activity as MainActivity
        val menuPosition = activity.getMenuPosition()

        // The radius is the header's diagonal, e.g. a 1080×400 view gives hypot ≈ 1151.7,
        // truncated to 1151.
        val finalRadius = hypot(binding.vHeaderBackground.width.toDouble(), binding.vHeaderBackground.height.toDouble()).toInt()
        val anim = CircularRevealCompat.createCircularReveal(
            binding.vHeaderBackground,
            menuPosition.x.toFloat(),
            menuPosition.y.toFloat(),
            0f,
            finalRadius.toFloat()
        )
        anim.duration = 1000L
        anim.start()
    }

    fun animateEnd() {
        val activity = this.activity as MainActivity
        val menuPosition = activity.getMenuPosition()

        // Same diagonal as animateStart, shrinking from it to 0 around the menu position.
        val startRadius = hypot(binding.vHeaderBackground.width.toDouble(), binding.vHeaderBackground.height.toDouble()).toInt()
        val anim = CircularRevealCompat.createCircularReveal(
            binding.vHeaderBackground,
            menuPosition.x.toFloat(),
            menuPosition.y.toFloat(),
            startRadius.toFloat(),
            0f
        )
        anim.duration = 1000L
        anim.start()
    }

    /**
     * Applies the window insets: the top inset moves the header and refresh button down, and all
     * three guidelines follow the top, left and right insets.
     */
    private fun updateOffsets(offsets: Rect) {
        (binding.tvHeader.layoutParams as FrameLayout.LayoutParams).topMargin = offsets.top
        (binding.bRefresh.layoutParams as FrameLayout.LayoutParams).topMargin = offsets.top
        binding.gTopGuide.setGuidelineBegin(offsets.top)
        binding.gLeftGuide.setGuidelineBegin(offsets.left)
        binding.gRightGuide.setGuidelineEnd(offsets.right)
    }

    private fun getOrdersPage(page: Int) {
        val activity = (this.activity as MainActivity)
        val userInfo = activity.userInfo ?: return
        // Only one page request is pending at a time. Page 0 starts the list again, so it drops the
        // pending one; any other page asked for while one is pending is dropped itself.
        if (page == 0) {
            activeRequests.values.forEach { it.cancelRequest() }
            activeRequests.clear()
        }
        // For example, page 2 asked for while page 1 is pending returns here and sends nothing.
        if (activeRequests.size > 0) return

        // The spinner and the disabled button mark the pending request until its answer arrives.
        binding.srlOrdersList.isRefreshing = true
        binding.bRefresh.isEnabled = false
        binding.noConnectionOrders.visibility = View.GONE

        val lang = getString(R.string.lang)
        activeRequests[page] = getOrders(lang, page, userInfo.phone, userInfo.auth_dev_id, userInfo.auth_key) { requestPage, list, authenticationError ->
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@getOrders
            // A page dropped for page 0 may still answer: its rows would follow the new page 0.
            if (!activeRequests.containsKey(requestPage)) return@getOrders

            if (authenticationError) {
                activity.logoutUser()
                return@getOrders
            }

            binding.bRefresh.isEnabled = true
            // The spinner stops only when no request is left; with at most one pending, that is
            // once this entry is removed.
            activeRequests.remove(requestPage)
            if (activeRequests.size == 0) binding.srlOrdersList.isRefreshing = false

            if (list != null) {
                binding.rvOrdersListView.visibility = View.VISIBLE
                // An empty page marks the end of the list, and only a non-empty page is appended.
                if (list.size == 0) {
                    (binding.rvOrdersListView.adapter as OrdersListAdapter).allOrdersLoaded = true
                } else {
                    binding.srlOrdersList.isRefreshing = false
                    (binding.rvOrdersListView.adapter as OrdersListAdapter).addPage(list)
                }
            } else {
                // A null list is shown as a network error; the entry is already removed, so a
                // retry can start at once.
                binding.noConnectionOrders.setText(R.string.c_fga_network_error)
                binding.noConnectionOrders.visibility = View.VISIBLE
            }
        }
    }
}

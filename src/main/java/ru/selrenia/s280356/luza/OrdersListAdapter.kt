/*
 * Shows orders in a RecyclerView in two sections, active orders and completed orders, each led by
 * a header row. getItemViewType, onBindViewHolder, getItemCount and getItem all work out positions
 * from the two list sizes. Active orders arrive as a whole list through updateActiveOrders, while
 * completed ones arrive in pages through addPage. The next page is requested through onRefresh
 * when the last row is bound. A main-thread Handler reruns a Runnable every second to rebind rows
 * whose status shows a live timer, and onDetachedFromRecyclerView cancels it.
 */
package ru.selrenia.s280356.luza

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.Date

import ru.selrenia.s280356.luza.databinding.AddressesRowBinding
import ru.selrenia.s280356.luza.databinding.OrdersListItemBinding

/**
 * Completed orders come in pages of this size; getPagesCount divides by it to choose the next page
 * to request.
 */
private const val PAGE_SIZE = 15
/**
 * Tint for statuses from new to in-progress, passed with the card background and 0.5f to
 * addColorsWithTransparency; it is a Long to match bg.
 */
const val activeBackground = 0x00FF00L
/**
 * Tint for deferred orders, used the same way as activeBackground.
 */
const val scheduledBackground = 0xFFFF22L

/**
 * currencies maps an order's city_id to the suffix appended to every price, or nothing when the
 * key is absent; timeCorrection shifts the device clock in seconds in every timer; onRefresh
 * receives a page number to load.
 */
class OrdersListAdapter(val context: Context,
                        private val currencies: HashMap<Int, String>,
                        val onClick: (pos: Int) -> Unit,
                        val timeCorrection: () -> Long,
                        val onRefresh: (page: Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows 1..size when non-empty; the timer callback walks this list, so its index i is adapter
     * position i + 1.
     */
    private var activeOrders = ArrayList<Order>()
    /**
     * Filled page by page; these rows follow the active section and their own header.
     */
    private var completeOrders = ArrayList<Order>()
    /**
     * Once true, binding the last row stops requesting pages; clear resets it.
     */
    var allOrdersLoaded = false

    /**
     * Bound to the main looper, so the callback's adapter notifications run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * lateinit because the Runnable re-posts itself by reading this property, which it could not
     * do as the property's own initializer.
     */
    private lateinit var updateTimersCallback: Runnable

    init {
        // Redraws only taken, waiting and in-progress orders, whose text shows a running timer,
        // once a second. It stops re-posting itself once activeOrders is empty;
        // onDetachedFromRecyclerView stops it too.
        updateTimersCallback = Runnable {
            if (activeOrders.isEmpty())
                return@Runnable
            for (i in activeOrders.indices) {
                val order = activeOrders[i]
                if (order.status == Order.STATUS_TAKEN || order.status == Order.STATUS_WAITING_FOR_CLIENT || order.status == Order.STATUS_IN_PROGRESS)
                    // The +1 skips the active header at position 0; the payload is not used by
                    // this adapter, which rebinds the whole row.
                    notifyItemChanged(i + 1, order)
            }
            // Removing first leaves at most one pending copy, even when updateActiveOrders has
            // already posted one.
            handler.removeCallbacks(updateTimersCallback)
            handler.postDelayed(updateTimersCallback, 1000)
        }
    }

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_DATA = 1
    }

    /**
     * With 3 active and 5 complete orders, headers sit at 0 and 4, active rows at 1 to 3, and
     * complete rows at 5 to 9; with no active orders, the complete header moves to 0.
     */
    override fun getItemViewType(position: Int): Int {
        if (activeOrders.size != 0 && position == 0)
            return TYPE_HEADER

        if (completeOrders.size != 0) {
            // add header even if active orders not exists
            if (activeOrders.size != 0) {
                if (position == activeOrders.size + 1)
                    return TYPE_HEADER
            } else {
                if (position == 0)
                    return TYPE_HEADER
            }
        }
        return TYPE_DATA
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {
            // The header layout's root must be a TextView, or the cast fails.
            HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.orders_list_header, parent, false) as TextView)
        } else {
            DataViewHolder(OrdersListItemBinding.inflate(LayoutInflater.from(context), parent, false), onClick)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        if (holder is HeaderViewHolder) {
            // Position 0 is the active header only when active orders exist; any other header is
            // the finished one.
            holder.headerView.text = if (activeOrders.size > 0 && pos == 0)
                context.getString(R.string.orders_list_active_title)
            else
                context.getString(R.string.orders_list_finished_title)

        } else if (holder is DataViewHolder) {
            var cost: String?
            var itemPosition = pos
            // Turns the adapter position into a list index: past the active section it subtracts
            // the active rows plus both headers, otherwise just the leading header. With 3 active
            // orders, position 5 gives completeOrders index 0 and position 2 gives activeOrders
            // index 1.
            if (activeOrders.size > 0 && itemPosition > activeOrders.size)
                itemPosition -= activeOrders.size + 2
            else
                itemPosition -= 1

            val itemBinding = holder.binding
            itemBinding.timeStr.text = "-------------"
            // With no active orders every data row satisfies pos > 0, so those rows read
            // completeOrders at pos - 1.
            val order: Order = if (pos > activeOrders.size)
                completeOrders[itemPosition]
            else
                activeOrders[itemPosition]
            if (order.status == Order.STATUS_CANCELED) { // отменен
                itemBinding.fixPriceStr.visibility = View.GONE

            } else if (order.status == Order.STATUS_COMPLETE) { // завершен
                // Completed orders show their total, floored at zero, with the city's currency
                // suffix.
                cost = (if (order.total < 0) 0.0f else order.total).formatPrice() + (currencies[order.city_id] ?: "")
                itemBinding.fixPriceStr.text = cost
                itemBinding.fixPriceStr.visibility = View.VISIBLE

            } else if (order.fixPrice > 0) {
                // Open orders with a fixed price show that price less the discount, floored at
                // zero: fixPrice 300 with discount 350 shows 0.
                cost = (if (order.fixPrice - order.discount < 0) 0.0f else order.fixPrice - order.discount).formatPrice() + (currencies[order.city_id] ?: "")
                itemBinding.fixPriceStr.text = cost
                itemBinding.fixPriceStr.visibility = View.VISIBLE

            } else {
                itemBinding.fixPriceStr.text = ""
                itemBinding.fixPriceStr.visibility = View.GONE
            }

            if (order.discount != 0.0f && order.status != Order.STATUS_CANCELED)
                // Complete and later statuses, except deferred, use the plain discount title. Other
                // orders whose discount exceeds the fixed price use the in-progress title.
                cost = context.getString(
                        if (order.status >= Order.STATUS_COMPLETE && order.status != Order.STATUS_DEFERRED)
                            R.string.discount_title
                        else {
                            if (order.fixPrice - order.discount < 0) R.string.discount_in_progress_title else
                                R.string.discount_title
                        },
                        order.discount.formatPrice() + (currencies[order.city_id] ?: ""))
            else
                cost = null
            // cost now holds the discount line or null; the price text was already set, so reusing
            // the variable leaves it unchanged.
            if (cost != null) {
                itemBinding.discountStr.text = cost
                itemBinding.discountStr.visibility = View.VISIBLE
            } else
                itemBinding.discountStr.visibility = View.GONE

            itemBinding.ivCarColor.setImageResource(order.carInfo.colorDrawable)
            itemBinding.carInfoStr.text = order.carInfo.fullTitle

            // Rows are recycled, so the previous order's plate view is removed before any new one
            // is added.
            itemBinding.flCarNumber.removeAllViews()
            if (order.carInfo.nomer.isNotBlank()) {
                itemBinding.flCarNumber.addView(order.carInfo.getCarNumberView(context, itemBinding.flCarNumber))
                itemBinding.flCarNumber.visibility = View.VISIBLE
                itemBinding.ivCarColor.visibility = View.VISIBLE
            } else {
                itemBinding.flCarNumber.visibility = View.GONE
                itemBinding.ivCarColor.visibility = View.GONE
            }

            // New orders never show the car title, and a blank title hides it as well.
            if (itemBinding.carInfoStr.text.isBlank() || order.status == Order.STATUS_NEW)
                itemBinding.carInfoStr.visibility = View.GONE
            else
                itemBinding.carInfoStr.visibility = View.VISIBLE

            // Joins option titles with a comma and a space, so A, B and C become A, B, C; the last
            // title is appended after the loop so no separator trails.
            if (order.car_options.isNotEmpty()) {
                val s = StringBuilder()
                for (i in 0 until order.car_options.size - 1)
                    s.append(order.car_options[i].title).append(", ")
                s.append(order.car_options[order.car_options.size - 1].title)
                itemBinding.carOptionsStr.text = s.toString()
                itemBinding.carOptionsStr.visibility = View.VISIBLE
            } else
                itemBinding.carOptionsStr.visibility = View.GONE

            // getColor returns a packed ARGB Int, and a color with the top alpha bit set turns
            // negative when widened. Masking to the low 32 bits gives the unsigned value on the
            // same scale as the tint constants.
            var bg: Long = ContextCompat.getColor(context, R.color.colorCardsBackground).toLong()
            if (bg < 0)
                bg = bg and 0xFFFFFFFF

            // New to in-progress orders get the active tint, deferred ones the scheduled tint, and
            // all others none.
            if (order.status in Order.STATUS_NEW..Order.STATUS_IN_PROGRESS)
                addColorsWithTransparency(bg, activeBackground, 0.5f).let{
                    // Color 0 at both ends makes the indicator fade to transparent at its left and
                    // right edges.
                    itemBinding.vStatusIndicator.background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(0, it, it, it, 0))
                }
            else if (order.status == Order.STATUS_DEFERRED)
                addColorsWithTransparency(bg, scheduledBackground, 0.5f).let{
                    itemBinding.vStatusIndicator.background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(0, it, it, it, 0))
                }
            else
                itemBinding.vStatusIndicator.background = null

            // The transition names include the order id, so each row's views are distinct targets
            // for shared-element transitions.
            ViewCompat.setTransitionName(itemBinding.root, "order_container_" + order.id)

            when (order.status) {
                Order.STATUS_NEW -> itemBinding.statusStr.text = context.getString(R.string.c_fo_order_status_0)
                Order.STATUS_TAKEN -> {
                    // Seconds left until boarding_time (times 60) has passed since
                    // driver_receive_time, shifted by timeCorrection; the timer turns red below
                    // zero. For example, boarding_time 10 with the order taken 300 s ago and no
                    // correction leaves 300.
                    var time = order.boarding_time * 60 -
                            Date().time / 1000 + order.driver_receive_time + timeCorrection()
                    val colorValue = if (time < 0) "red" else "#8E8E91"
                    itemBinding.statusStr.text = HtmlCompat.fromHtml(context.getString(R.string.c_fo_order_status_1,
                            colorValue,
                            Order.formatTime(time)), HtmlCompat.FROM_HTML_MODE_LEGACY)

                }
                Order.STATUS_WAITING_FOR_CLIENT -> {
                    // Seconds waited beyond the free allowance since boarding_time2; zero or less
                    // stays grey and more turns red. If boarding_time2 is before a positive
                    // order_time, that gap is taken off: arriving 120 s early with 5 free minutes,
                    // 360 s later gives 360 - 300 - 120 = -60, still grey.
                    var time = Date().time / 1000 - order.boarding_time2 - order.free_waiting * 60 - timeCorrection()
                    if (order.order_time > 0 && order.boarding_time2 - order.order_time < 0)
                        time += order.boarding_time2 - order.order_time

                    val colorValue = if (time <= 0) "#8E8E91" else "red"
                    itemBinding.statusStr.text = HtmlCompat.fromHtml(context.getString(R.string.c_fo_order_status_2,
                            colorValue,
                            Order.formatTime(time),
                            order.free_waiting), HtmlCompat.FROM_HTML_MODE_LEGACY)
                }
                Order.STATUS_IN_PROGRESS -> {
                    // Elapsed seconds since boarding_time3, with the same clock correction.
                    val time = Date().time / 1000 - order.boarding_time3 - timeCorrection()
                    itemBinding.statusStr.text = HtmlCompat.fromHtml(context.getString(R.string.c_fo_order_status_3,
                            Order.formatTime(time)), HtmlCompat.FROM_HTML_MODE_LEGACY)
                }
                Order.STATUS_COMPLETE -> itemBinding.statusStr.text = HtmlCompat.fromHtml(context.getString(R.string.c_fo_order_status_4), HtmlCompat.FROM_HTML_MODE_LEGACY)
                Order.STATUS_CANCELED -> itemBinding.statusStr.text = HtmlCompat.fromHtml(context.getString(R.string.c_fo_order_status_5), HtmlCompat.FROM_HTML_MODE_LEGACY)
                Order.STATUS_DEFERRED -> itemBinding.statusStr.text = context.getString(R.string.c_fo_order_status_7, order.order_time_str)
                else -> itemBinding.statusStr.text = "----------"
            }
            // Only a complete order has a thumb icon: up for positive feedback, down for negative.
            itemBinding.statusStr.setCompoundDrawablesWithIntrinsicBounds(
                    if (order.status != Order.STATUS_COMPLETE) 0 else
                        if (order.feedback.feedback > 0) R.drawable.ic_thumb_up_small else
                            if (order.feedback.feedback < 0) R.drawable.ic_thumb_down_small else 0, 0, 0, 0)
            ViewCompat.setTransitionName(itemBinding.statusStr, "status_str_" + order.id)

            // addressess
            itemBinding.llAddressesLayout.removeAllViews()
            var addressRow: AddressesRowBinding
            val inflater = LayoutInflater.from(context)
            var showCityNames = false
            // City names show only when some address's city differs from the first one; an empty
            // list leaves them off.
            if (order.addresses.isNotEmpty()) {
                val city = order.addresses[0].city
                showCityNames = order.addresses.any { it.city != city }
            }
            for (i in order.addresses.indices) {
                addressRow = AddressesRowBinding.inflate(inflater, itemBinding.llAddressesLayout, false)
                addressRow.divIcon.setMode(RaceLetterView.IndicatorMode.COLOR)
                // The icon marks the address's place on the route: a lone address is SINGLE,
                // otherwise the first is START, the last END and the rest MIDDLE.
                if (i == 0)
                    if (order.addresses.size == 1)
                        addressRow.divIcon.setType(RaceLetterView.IndicatorType.SINGLE)
                    else
                        addressRow.divIcon.setType(RaceLetterView.IndicatorType.START)
                else
                    if (i == order.addresses.size - 1)
                        addressRow.divIcon.setType(RaceLetterView.IndicatorType.END)
                    else
                        addressRow.divIcon.setType(RaceLetterView.IndicatorType.MIDDLE)
                addressRow.tvAddress.text = order.addresses[i].getFormatted(context, showCityNames)//коректныйй вывод полного адреса
                // The entrance goes only on the first address row, and only when it is not blank.
                if (i == 0 && order.entrance.isNotBlank())
                    addressRow.tvEntrance.text = order.entrance

                // Index i equals the current child count, so the rows keep the address order.
                itemBinding.llAddressesLayout.addView(addressRow.root, i)
            }
            ViewCompat.setTransitionName(itemBinding.llAddressesLayout, "addresses_container_" + order.id)

            // time
            itemBinding.timeStr.text = order.create_time2

            // Binding the last row requests the next page while more may exist. For example, 30
            // loaded orders make 2 full pages, so page 3 is asked for; 16 make 2 pages too.
            if (pos == itemCount - 1 && !allOrdersLoaded)
                onRefresh(getPagesCount() + 1)
        }
    }

    /**
     * Drops the completed orders and reopens paging, but leaves activeOrders and the timer as they
     * are.
     */
    fun clear() {
        completeOrders.clear()
        allOrdersLoaded = false
        notifyDataSetChanged()
    }

    /**
     * Each non-empty list adds its rows plus one header; when both lists are empty the count is 0.
     */
    override fun getItemCount(): Int {
        var count = 0
        if (activeOrders.size > 0)
            count += activeOrders.size + 1
        if (completeOrders.size > 0)
            count += completeOrders.size + 1
        return count
    }

    /**
     * Rounds up, so 0 orders give 0 pages and the first request is for page 1.
     */
    private fun getPagesCount() = (completeOrders.size + PAGE_SIZE - 1) / PAGE_SIZE

    fun addPage(new_orders: List<Order>) {
        // Read before adding, so the difference counts exactly the new rows, including a new
        // complete header; an empty page inserts nothing.
        val oldItemCount = itemCount
        completeOrders.addAll(new_orders)

        // New rows are appended after all existing ones, with the section's header when it was
        // empty.
        notifyItemRangeInserted(oldItemCount, itemCount - oldItemCount)
    }

    fun updateActiveOrders(new_orders: List<Order>) {
        // A changed count shifts every complete row, so the completed section is dropped, page 0
        // is requested through onRefresh, and the whole list is redrawn.
        if (new_orders.size != activeOrders.size) {
            completeOrders.clear()
            onRefresh(0)
            activeOrders.clear()
            activeOrders.addAll(new_orders)
            notifyDataSetChanged()
        } else {
            // With the same count, only active rows 1..size are marked changed; they rebind on the
            // next layout pass, after the list contents below have been replaced.
            notifyItemRangeChanged(1, activeOrders.size)
            activeOrders.clear()
            activeOrders.addAll(new_orders)
        }
        // Restarts the once-a-second timer, which stops itself whenever the list was empty.
        if (activeOrders.isNotEmpty()) {
            handler.removeCallbacks(updateTimersCallback)
            handler.postDelayed(updateTimersCallback, 1000)
        }
    }

    /**
     * The list's screen is gone: the timer loop stops with it.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        handler.removeCallbacks(updateTimersCallback)
    }

    /**
     * Maps a position back to its order with the same offsets as onBindViewHolder; header
     * positions give null.
     */
    fun getItem(pos: Int): Order? {
        return if (getItemViewType(pos) == TYPE_HEADER)
            null
        else {
            if (activeOrders.size > 0)
                if (pos <= activeOrders.size)
                    activeOrders[pos - 1]
                else
                    completeOrders[pos - activeOrders.size - 2]
            else
                completeOrders[pos - 1]
        }
    }

    class DataViewHolder(val binding: OrdersListItemBinding, onClick: (pos: Int) -> Unit) : RecyclerView.ViewHolder(binding.root) {
        init {
            // adapterPosition is read at click time, so the callback gets the row's current
            // position, which is RecyclerView.NO_POSITION (-1) while the row is being removed.
            binding.root.setOnClickListener { onClick(adapterPosition) }
        }
    }

    class HeaderViewHolder(val headerView: TextView) : RecyclerView.ViewHolder(headerView)
}

/*
 * Adapts the address route of a new order to a RecyclerView. Row 0 is the pickup and carries the
 * entrance button. The last row is the destination and offers an add button while the route has
 * fewer than six addresses; rows in between are stops. Each row's letter and indicator come from
 * its position, so removing a row rebinds the rows that follow it. Clicks and drag starts go to
 * the host through Callbacks. setAddresses keeps the caller's list itself, so onSwiped removes
 * from that same list.
 */
package ru.selrenia.s280356.luza

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

import ru.selrenia.s280356.luza.databinding.NewOrderAddressRowBinding

class NewOrderAddressesAdapter(
    val context: Context,
    private val callbacks: Callbacks
): RecyclerView.Adapter<NewOrderAddressesAdapter.ViewHolder>() {

    private var addresses = ArrayList<AddressInfo>()
    private var hasDifferentCities = false
    private var entrance = ""

    /**
     * Sets hasDifferentCities when any city differs from the first; for cities A, A, B it becomes
     * true, so getFormatted shows cities.
     */
    fun setAddresses(addresses: ArrayList<AddressInfo>) {
        this.addresses = addresses
        hasDifferentCities = false
        if (addresses.isNotEmpty()) {
            val city = addresses[0].city
            for (i in 1 until addresses.size) {
                if (addresses[i].city != city) {
                    hasDifferentCities = true
                    break
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * The entrance is shown only on row 0, so only that row is rebound.
     */
    fun setEntrance(entrance: String) {
        this.entrance = entrance
        notifyItemChanged(0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = NewOrderAddressRowBinding.inflate(LayoutInflater.from(context), parent, false)
        return ViewHolder(binding, callbacks)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Holders are recycled, so the flag is cleared on every bind.
        holder.isDeleted = false
        val view = holder.view

        // With a single address row 0 is also the last row; this branch comes first, so that row
        // gets no add button.
        if (position == 0) {
            view.bAddRace.visibility = View.GONE
            view.bEntrance.visibility = View.VISIBLE
            view.bEntrance.text = entrance.ifBlank { context.getString(R.string.choose_entrance_button) }
            view.raceLetterView.setType(RaceLetterView.IndicatorType.START)
        }else if (position == addresses.size - 1) {
            // With 5 addresses the add button shows; with 6 it is hidden.
            view.bAddRace.visibility = if (addresses.size < 6) View.VISIBLE else View.GONE
            view.bEntrance.visibility = View.GONE
            view.raceLetterView.setType(RaceLetterView.IndicatorType.END)
        }else {
            view.bAddRace.visibility = View.GONE
            view.bEntrance.visibility = View.GONE
            view.raceLetterView.setType(RaceLetterView.IndicatorType.MIDDLE)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Gives each row a unique transition name; only API 21 and above supports it.
            view.tvAddress.transitionName = "newOrderAddress$position"
        }

        // Shows the formatted address if it has a main part or a title. Otherwise it shows a
        // coordinates label for COORDINATES precision, or else a dimmed hint: pickup for row 0,
        // destination for the rest.
        view.tvAddress.text = if (addresses[position].mainPart.isNotEmpty() || addresses[position].title.isNotEmpty()) {
            view.tvAddress.alpha = 1f
            addresses[position].getFormatted(context, hasDifferentCities)
        } else if (addresses[position].precision == CheckAddressResultCode.COORDINATES) {
            view.tvAddress.alpha = 1f
            context.getString(R.string.coordinates_address_title)
        }else {
            view.tvAddress.alpha = 0.6f
            if (position == 0) context.getString(R.string.pickup_hint)
            else context.getString(R.string.destination_hint)
        }

        view.raceLetterView.setMode(RaceLetterView.IndicatorMode.TEXT)
        // The letter is the first character of first_letter moved forward by the position; row 2
        // gets the character two code points after it.
        val letter = (context.getString(R.string.first_letter)[0] + position).toString()
        view.raceLetterView.setLetter(letter)
    }

    override fun getItemCount(): Int {
        return addresses.size
    }

    /**
     * Positions at or past the end throw IllegalArgumentException here; negative ones fail inside
     * ArrayList.
     */
    fun getAddress(position: Int): AddressInfo {
        if (position >= addresses.size) {
            throw IllegalArgumentException("Requested element outside of available")
        }
        return addresses[position]
    }

    fun onSwiped(position: Int) {
        val oldSize = addresses.size
        addresses.removeAt(position)
        notifyItemRemoved(position)
        // When the last row goes, the row before it becomes the new end and needs the END
        // indicator and the add button.
        if (position == oldSize - 1) { // removed last element
            notifyItemChanged(position - 1)
        }
        // Rebinds from the row before the removed one to the end so the letters shift. Example: 4
        // rows, removing 2 rebinds rows 1 and 2.
        val first = if (position > 0) position - 1 else position
        notifyItemRangeChanged(first, addresses.size - first)
    }

    class ViewHolder(val view: NewOrderAddressRowBinding, callbacks: Callbacks): RecyclerView.ViewHolder(view.root) {

        var isDeleted = false

        init {
            view.bEntrance.setOnClickListener {
                callbacks.onChangeEntrance()
            }
            view.bAddRace.setOnClickListener {
                callbacks.onAddAddress()
            }
            view.tvAddress.setOnClickListener {
                // adapterPosition is read at click time and can be RecyclerView.NO_POSITION while
                // the list is changing.
                callbacks.onAddressClicked(adapterPosition, view.tvAddress)
            }
            // On touch down the row turns into a plain SINGLE marker with no letter and hides its
            // buttons while dragging; returning false leaves the touch unconsumed.
            view.raceLetterView.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    view.raceLetterView.setLetter("")
                    view.raceLetterView.setType(RaceLetterView.IndicatorType.SINGLE)
                    view.bAddRace.visibility = View.GONE
                    view.bEntrance.visibility = View.GONE
                    callbacks.onStartDrag(this)
                }
                false
            }
        }
    }

    /**
     * Implemented by the host to handle the row actions that the adapter forwards.
     */
    interface Callbacks {
        fun onAddAddress()
        fun onChangeEntrance()
        fun onAddressClicked(position: Int, addressView: View)
        fun onStartDrag(viewHolder: ViewHolder)
    }
}

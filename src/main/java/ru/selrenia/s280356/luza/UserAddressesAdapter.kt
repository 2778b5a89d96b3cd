/*
 * Lists address entries as buttons in a RecyclerView. setAddresses swaps in a whole list and
 * redraws every row, and onBindViewHolder writes each entry's getFormatted(context, true) text
 * into its button. A click passes the row's adapter position to the callback, and the caller can
 * map that position back to an entry through getItem.
 */
package ru.selrenia.s280356.luza

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton

class UserAddressesAdapter(private val context: Context, private val onAddressSelected: (Int) -> Unit):
    RecyclerView.Adapter<UserAddressesAdapter.ViewHolder>() {
    /**
     * setAddresses stores the caller's list by reference rather than copying it, so later edits
     * made by the caller appear only after a notify call.
     */
    private var addresses = ArrayList<AddressInfo>()

    fun setAddresses(newAddresses: ArrayList<AddressInfo>) {
        addresses = newAddresses
        // Rebinds all rows, since no per-item difference is computed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.user_address_item, parent, false) as MaterialButton
        return ViewHolder(view, onAddressSelected)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Skips a position past the current list and leaves the holder's old text in place.
        if (position >= addresses.size) return
        val address = if(addresses[position].title.isNotEmpty())
                          "${addresses[position].mainPart}, ${addresses[position].title}"
                      else
                          addresses[position].mainPart
        val boundary = addresses[position].boundaryPart
        val builder = SpannableStringBuilder(address)
        builder.setSpan(StyleSpan(Typeface.BOLD), 0, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        if(boundary.isNotBlank()) {
            builder.append("\n")
            val boundaryStart = builder.length
            builder.append(boundary)
            builder.setSpan(StyleSpan(Typeface.ITALIC), boundaryStart, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(RelativeSizeSpan(0.8f), boundaryStart, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        holder.view.text = addresses[position].getFormatted(context, true)
    }

    override fun getItemCount(): Int {
        return addresses.count()
    }

    fun getItem(pos: Int): AddressInfo? {
        // Gives null when pos is at or past the end, for example pos 3 with three addresses.
        return if(pos < addresses.size) addresses[pos] else null
    }

    class ViewHolder(val view: MaterialButton, private val onAddressSelected: (Int) -> Unit):
        RecyclerView.ViewHolder(view) {
        init {
            view.setOnClickListener {
                val pos = adapterPosition
                // adapterPosition is NO_POSITION while the row is being removed or is not yet laid
                // out, so such clicks are dropped instead of being sent as -1.
                if(pos == RecyclerView.NO_POSITION) return@setOnClickListener
                onAddressSelected(pos)
            }
        }
    }

}

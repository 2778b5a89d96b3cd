/*
 * Shows a list of AddressInfo suggestions in a RecyclerView. setAddresses swaps the whole list and
 * redraws every row. onBindViewHolder fills a row from the item's mainPart, title, boundaryPart,
 * type and userAddressId. Taps on a row or on its delete button reach Callbacks as an adapter
 * position, which the caller can turn back into an item with getItem. The supplied context is used
 * both to inflate rows and to load icons.
 */
package ru.selrenia.s280356.luza

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.selrenia.s280356.luza.databinding.AddressAutocompleteItemBinding

class AddressAutocompleteAdapter (private val context: Context, private val callback: Callbacks): RecyclerView.Adapter<AddressAutocompleteAdapter.ViewHolder>() {
    /**
     * Both methods get an adapter position rather than an item, and that position is only
     * meaningful against the list set last.
     */
    interface Callbacks {
        fun onItemSelected(position: Int)
        fun onUserItemDelete(position: Int)
    }

    /**
     * Starts empty, so the item count is zero until setAddresses is called.
     */
    private var addresses = ArrayList<AddressInfo>()

    fun setAddresses(newAddresses: ArrayList<AddressInfo>) {
        // The caller's list is kept by reference, so later changes to it reach the screen only
        // after another notify call.
        addresses = newAddresses
        notifyDataSetChanged()
    }

    /**
     * Listeners are attached once per holder, and adapterPosition is read at click time, so a
     * recycled holder reports the row it shows now.
     */
    class ViewHolder (val binding: AddressAutocompleteItemBinding, callback: Callbacks): RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnClickListener {
                val position = adapterPosition
                // NO_POSITION occurs while the item is being removed or a layout is pending, and
                // the click is then ignored.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener

                callback.onItemSelected(position)
            }
            // The delete button is only visible on rows whose userAddressId is nonzero; visibility
            // is set in onBindViewHolder.
            binding.bDelete.setOnClickListener {
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener

                callback.onUserItemDelete(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = AddressAutocompleteItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return ViewHolder(binding, callback)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Skips a bind for a position past the current list, and the holder then keeps its
        // previous content.
        if (position >= addresses.count()) return

        val addrBuilder = SpannableStringBuilder(addresses[position].mainPart)
        if (addresses[position].title.isNotBlank()) {
            // For example, mainPart "Main St, 5" with title "Home" gives "Main St, 5, Home" with
            // "Home" in bold italic; an empty mainPart gives just the title with no comma.
            if (addrBuilder.isNotEmpty()) addrBuilder.append(", ")
            val titleSpan = StyleSpan(Typeface.BOLD_ITALIC)
            val titleStart = addrBuilder.length
            addrBuilder.append(addresses[position].title)
            // With SPAN_EXCLUSIVE_EXCLUSIVE, text later inserted at either edge of the title does
            // not take the bold italic style.
            addrBuilder.setSpan(titleSpan, titleStart, addrBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        holder.binding.tvAddress.text = addrBuilder

        // Both visibility and text are set in each branch because holders are recycled; otherwise
        // a row could keep the previous row's boundary.
        with (holder.binding.tvBoundary) {
            val boundary = addresses[position].boundaryPart
            if (boundary.isNotBlank()) {
                visibility = View.VISIBLE
                text = boundary
            }
            else {
                visibility = View.GONE
                text = ""
            }
        }

        // Several types share one icon. An unknown type sets null, which also clears an icon left
        // behind by a recycled row.
        holder.binding.ivIcon.setImageDrawable(
            when (addresses[position].type) {
                "city" -> ContextCompat.getDrawable(context, R.drawable.ic_address_city)
                "town" -> ContextCompat.getDrawable(context, R.drawable.ic_address_city)
                "village" -> ContextCompat.getDrawable(context, R.drawable.ic_address_village)
                "suburb" -> ContextCompat.getDrawable(context, R.drawable.ic_address_area)
                "allotments" -> ContextCompat.getDrawable(context, R.drawable.ic_address_area)
                "hamlet" -> ContextCompat.getDrawable(context, R.drawable.ic_address_village)
                "isolated_dwelling" -> ContextCompat.getDrawable(context, R.drawable.ic_address_village)
                "street" -> ContextCompat.getDrawable(context, R.drawable.ic_address_street)
                "house" -> ContextCompat.getDrawable(context, R.drawable.ic_address_house)
                "shop" -> ContextCompat.getDrawable(context, R.drawable.ic_address_shop)
                "bank" -> ContextCompat.getDrawable(context, R.drawable.ic_address_bank)
                "cafe" -> ContextCompat.getDrawable(context, R.drawable.ic_address_shop)
                "bar" -> ContextCompat.getDrawable(context, R.drawable.ic_address_shop)
                "pub" -> ContextCompat.getDrawable(context, R.drawable.ic_address_shop)
                "nightclub" -> ContextCompat.getDrawable(context, R.drawable.ic_address_shop)
                "fast_food" -> ContextCompat.getDrawable(context, R.drawable.ic_address_shop)
                "pharmacy" -> ContextCompat.getDrawable(context, R.drawable.ic_address_pharmacy)
                "clinic" -> ContextCompat.getDrawable(context, R.drawable.ic_address_hospital)
                "veterinary" -> ContextCompat.getDrawable(context, R.drawable.ic_address_hospital)
                "hospital" -> ContextCompat.getDrawable(context, R.drawable.ic_address_hospital)
                "cinema" -> ContextCompat.getDrawable(context, R.drawable.ic_address_cinema)
                "casino" -> ContextCompat.getDrawable(context, R.drawable.ic_address_shop)
                "property" -> ContextCompat.getDrawable(context, R.drawable.ic_address_house)
                "school" -> ContextCompat.getDrawable(context, R.drawable.ic_address_school)
                "kindergarten" -> ContextCompat.getDrawable(context, R.drawable.ic_address_kindergarten)
                "post_office" -> ContextCompat.getDrawable(context, R.drawable.ic_address_post)
                "adm" -> ContextCompat.getDrawable(context, R.drawable.ic_address_area)
                "farm" -> ContextCompat.getDrawable(context, R.drawable.ic_address_village)
                else -> null
            }
        )
        // Only entries with a nonzero userAddressId get the button that triggers onUserItemDelete.
        if (addresses[position].userAddressId != 0)
            holder.binding.bDelete.visibility = View.VISIBLE
        else
            holder.binding.bDelete.visibility = View.GONE
    }

    override fun getItemCount() = addresses.count()

    /**
     * Returns null for positions at or past the end of the list instead of throwing.
     */
    fun getItem(position: Int) = if (position < addresses.count()) addresses[position] else null
}

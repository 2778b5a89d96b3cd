/*
 * Shows a checkbox list of car options with their surcharges and tracks which ones are selected.
 * The adapter copies both given lists, so toggles only change its own selected list. A click in a
 * ViewHolder goes to the shared callback, which updates the selection and then passes the whole
 * selected list to onSelectionChange. Options are matched by extern_id, not by object identity, so
 * copies compare as equal.
 */
package ru.selrenia.s280356.luza

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import ru.selrenia.s280356.luza.databinding.OptionsListItemBinding

class OrderOptionsAdapter(private val context: Context, allOptions: ArrayList<CarOption>, selectedOptions: ArrayList<CarOption>,
                          private val currencySymbol: String, private val onSelectionChange: (selectedOptions: ArrayList<CarOption>) -> Unit)
    : RecyclerView.Adapter<OrderOptionsAdapter.ViewHolder>() {
    private val carOptions = ArrayList<CarOption>()
    private val selected = ArrayList<CarOption>()

    init {
        // payment options are not shown in this list
        for (item in allOptions)
            if (!item.is_payment)
                carOptions.add(item.copy())
        for (item in selectedOptions)
            selected.add(item.copy())
    }

    /**
     * Does a linear search by extern_id. It returns the first match, or -1 if the option is not
     * selected.
     */
    private fun positionInSelected(option: CarOption) : Int {
        for (i in 0 until selected.size)
            if (selected[i].extern_id == option.extern_id)
                return i
        return -1;
    }

    private val callback = object: Callback {
        override fun itemToggled(isChecked: Boolean, position: Int) {
            val option = carOptions[position]
            val optionPos = positionInSelected(option)
            if (isChecked) {
                // A toggle that would not change the selection does nothing, so no duplicates are
                // added and the listener is not called.
                if (optionPos != -1)
                    return
                selected.add(option)
            } else {
                if (optionPos == -1)
                    return
                selected.removeAt(optionPos)
            }
            // The adapter's own list object is passed on, so the receiver sees any later toggles
            // through it too.
            onSelectionChange.invoke(selected)
        }
    }

    // notifies the adapter when an option checkbox is toggled
    interface Callback {
        fun itemToggled(isChecked: Boolean, position: Int)
    }

    class ViewHolder(val view: OptionsListItemBinding, private val callback: Callback) : RecyclerView.ViewHolder(view.root) {
        init {
            view.cbOption.setOnClickListener {
                callback.itemToggled(view.cbOption.isChecked, adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = OptionsListItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return ViewHolder(binding, callback)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = carOptions[position]
        holder.view.cbOption.text = option.title;
        val builder = StringBuilder()
        // A fixed price is shown instead of a percentage when both are non-zero. If both are zero,
        // the text is empty.
        if (option.price_fix!=0f) {
            if (option.price_fix > 0)
                builder.append("+")
            // In a locale that uses a decimal comma, 50 is formatted as "50,00", and the replace
            // trims it to "+50". A negative value keeps the minus sign from the formatting.
            builder.append(String.format(Locale.getDefault(), "%.2f", (option.price_fix)).replace(",00", ""))
            builder.append(" ")
            builder.append(currencySymbol)
        } else if (option.price_percent!=0f) {
            if (option.price_percent > 0)
                builder.append("+")
            builder.append(String.format(Locale.getDefault(), "%.2f", (option.price_percent)).replace(",00", ""))
            builder.append(" %")
        }
        holder.view.tvValue.text = builder.toString();
        // The checkbox state is set again on every bind because recycled views still hold the
        // state of the previous row.
        holder.view.cbOption.isChecked = positionInSelected(option)!=-1
    }

    override fun getItemCount(): Int {
        return carOptions.size
    }
}

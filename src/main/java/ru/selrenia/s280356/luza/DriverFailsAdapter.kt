/*
 * Shows each DriverFailReason as a checkbox row and keeps the ids of ticked rows in the selected
 * set the caller passes in. Clicks change that set through a callback built in onCreateViewHolder.
 * Binding reads the set back, and getSelected copies it out as a list.
 */
package ru.selrenia.s280356.luza

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.common.util.ArrayUtils
import com.google.android.material.checkbox.MaterialCheckBox

class DriverFailsAdapter(
    val context: Context,
    private val items: ArrayList<DriverFailReason>,
    private val selected: HashSet<Int>
) : RecyclerView.Adapter<DriverFailsAdapter.ViewHolder>() {

    class ViewHolder(val checkbox: MaterialCheckBox, onClick: (Int, Boolean) -> Unit) :
        RecyclerView.ViewHolder(checkbox) {
        init {
            checkbox.setOnClickListener {
                // The position is read when the click happens, since the holder may have been
                // rebound to another row after it was created.
                onClick(adapterPosition, checkbox.isChecked)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.driver_fail_row, parent, false) as MaterialCheckBox
        return ViewHolder(view) { position, checked ->
            if (checked) {
                // The set keeps each id once however often it is ticked, and removing an id that
                // is not there does nothing.
                selected.add(items[position].id)
            } else {
                selected.remove(items[position].id)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        with(holder.checkbox) {
            text = item.title
            // Set on every bind because a recycled checkbox still shows the previous row's state.
            isChecked = selected.contains(item.id)
        }
    }

    override fun getItemCount() = items.size

    fun getSelected(): List<Int> {
        return ArrayUtils.toArrayList(selected.toTypedArray())
    }
}

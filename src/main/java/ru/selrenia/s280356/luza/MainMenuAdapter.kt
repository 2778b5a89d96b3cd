/*
 * Feeds the main menu list. The fixed entries chosen at construction come first, followed by
 * custom items. Each row's holder stores its entry type and custom index; binding updates them,
 * and the click listener passes them to the callback.
 */
package ru.selrenia.s280356.luza

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class MainMenuAdapter(val context: Context, val currency: Currency, withNewOrder: Boolean, withEnterPromo: Boolean, private val customItems: ArrayList<CustomMenuItem>, val callback: (MainMenuItem, Int)->Unit) : RecyclerView.Adapter<MainMenuAdapter.ViewHolder>() {

    /**
     * The click listener reads type and customPos when the click happens, so rebinding a recycled
     * row changes what it reports.
     */
    class ViewHolder internal constructor(val item: TextView, var type: MainMenuItem, var customPos: Int, val callback: (MainMenuItem, Int)->Unit) : RecyclerView.ViewHolder(item) {
        init {
            item.setOnClickListener { callback(type, customPos) }
        }
    }

    private val layoutParams = RecyclerView.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    private val margin = dp2px(8.0f)

    private val layoutInflater = LayoutInflater.from(context)

    private val usedItems = mutableListOf<MainMenuItem>()

    /**
     * Fixed order: new order (optional), orders, tariffs, rules, promo (optional), about, share.
     * Positions below usedItems.size index straight into this list.
     */
    init {
        if (withNewOrder)
            usedItems.add(MainMenuItem.NEW_ORDER)
        usedItems.add(MainMenuItem.ORDERS)
        usedItems.add(MainMenuItem.TARIFFS)
        usedItems.add(MainMenuItem.RULES)
        if (withEnterPromo)
            usedItems.add(MainMenuItem.ENTER_PROMO)
        usedItems.add(MainMenuItem.ABOUT)
        usedItems.add(MainMenuItem.SHARE)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater.inflate(R.layout.main_menu_item, parent, false) as TextView
        // Placeholder type until onBindViewHolder assigns the real one.
        return ViewHolder(view, MainMenuItem.NEW_ORDER, 0, callback)
    }

    override fun getItemCount(): Int {
        Log.d("TADriver" , "Menu count: " + (usedItems.size + customItems.size))
        return usedItems.size + customItems.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position < usedItems.size) {
            holder.type = usedItems[position]
            holder.apply {
                // customPos is reset so that a recycled custom row does not keep its old index.
                customPos = 0
                when (type) {
                    MainMenuItem.NEW_ORDER -> {
                        item.text = context.getString(R.string.new_order)
                        item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_race, 0, 0, 0)
                    }
                    MainMenuItem.ORDERS -> {
                        item.text = context.getString(R.string.main_menu_button_orders)
                        item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_history, 0, 0, 0)
                    }
                    MainMenuItem.TARIFFS -> {
                        item.text = context.getString(R.string.main_menu_button_tariffs)
                        // The tariffs icon follows the currency; USD and UNKNOWN share one icon.
                        item.setCompoundDrawablesWithIntrinsicBounds(when (currency) {
                            Currency.EUR -> R.drawable.ic_currency_euro
                            Currency.KZT -> R.drawable.ic_currency_kzt
                            Currency.KGS -> R.drawable.ic_currency_kgs
                            Currency.USD, Currency.UNKNOWN -> R.drawable.ic_currency_usd
                            Currency.RUR -> R.drawable.ic_currency_rouble
                        }, 0, 0, 0)
                    }
                    MainMenuItem.ENTER_PROMO -> {
                        item.text = context.getString(R.string.main_menu_button_enter_promo)
                        item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_giftcard, 0, 0, 0)
                    }
                    MainMenuItem.RULES -> {
                        item.text = context.getString(R.string.main_menu_button_rules)
                        item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_rules, 0, 0, 0)
                    }
                    MainMenuItem.ABOUT -> {
                        item.text = context.getString(R.string.main_menu_button_about)
                        item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info, 0, 0, 0)
                    }
                    MainMenuItem.SHARE -> {
                        item.text = context.getString(R.string.main_menu_button_share)
                        item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_share, 0, 0, 0)
                    }
                    else -> {}
                }
            }
        }
        else {
            // Positions past the fixed entries are custom items: with 6 fixed entries, position 7
            // is custom index 1 and reports CUSTOM with 1.
            val pos = position - usedItems.size
            holder.item.text = customItems[pos].title
            holder.item.setCompoundDrawablesWithIntrinsicBounds(customItems[pos].icon, 0, 0, 0)
            holder.type = MainMenuItem.CUSTOM
            holder.customPos = pos
        }
        Log.d("TADriver" , "Menu item " + position + ", " + holder.type + ", " + holder.customPos)
    }
}

/*
 * Lists the available payment methods in a RecyclerView and lets the user pick one or delete a
 * saved card. Each tap on a row goes from the ViewHolder listeners to onItemSelected, which
 * rebuilds the row's PaymentInfo through getItem, reports it through Callback and stores it as
 * selectedPayment before rebinding everything so the indicator moves. Deleting takes two steps:
 * the delete button closes other card rows' overlays by rebinding them, then the confirm button
 * hands the card to Callback.onCardDelete. The row layout is computed from cashRows, cashless,
 * paymentOptions and cards, so any change to those lists must be followed by a notify call.
 */
package ru.selrenia.s280356.luza

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import java.util.EnumSet
import java.util.Locale
import ru.selrenia.s280356.luza.databinding.PaymentItemBinding

/**
 * Rows run in a fixed order: cash at 0 (when the city takes cash), then one row per cashless account,
 * then paid options, then cards. onBindViewHolder and getItem each recompute this layout and must
 * stay in step.
 */
class PaymentTypesAdapter (val context: Context,
                           val paymentTypes: EnumSet<PaymentType>,
                           val cards: ArrayList<CardInfo>,
                           val options: ArrayList<CarOption>,
                           var selectedPayment: PaymentInfo,
                           val currency: String,
                           var cashless: ArrayList<CashlessInfo>,
                           val callback: Callback
) :
    RecyclerView.Adapter<PaymentTypesAdapter.ViewHolder>() {
    /**
     * Holds only the options whose is_payment flag is set, in their original order; it is filled
     * once in init, and the layout counts this list, never options.
     */
    private val paymentOptions = ArrayList<CarOption>()

    /**
     * The cash row's share of the layout: 0 when the city takes no cash.
     */
    private val cashRows = if (paymentTypes.contains(PaymentType.CASH)) 1 else 0

    init {
        for (option in options) {
            if (option.is_payment)
                paymentOptions.add(option)
        }
        // Accounts get rows only where the city takes them.
        if (!paymentTypes.contains(PaymentType.ACCOUNT)) cashless = ArrayList()
    }

    /**
     * Taps on the title, expiry date, icon and cardholder all select the row; adapterPosition is
     * read at click time, so it reflects moves since the holder was bound.
     */
    class ViewHolder(val item: PaymentItemBinding, val context: Context, val onDeleteShow: (Int)-> Unit, val onItemSelected: (Int)-> Unit) :
        RecyclerView.ViewHolder(item.root) {

        init {
            item.tvTitle.setOnClickListener {
                onItemSelected(adapterPosition)
            }
            item.tvExpireDate.setOnClickListener {
                onItemSelected(adapterPosition)
            }
            item.ivIcon.setOnClickListener {
                onItemSelected(adapterPosition)
            }
            item.tvCardholder.setOnClickListener {
                onItemSelected(adapterPosition)
            }

            item.ibDelete.setOnClickListener {
                // Runs before this row's overlay is shown, so the rebinds it queues for other card
                // rows close their overlays without touching this one.
                onDeleteShow(adapterPosition)
                item.vDeleteBackground.visibility = View.VISIBLE
                item.bDeleteConfirm.visibility = View.VISIBLE
                item.bDeleteCancel.visibility = View.VISIBLE
                item.root.background = ContextCompat.getDrawable(context, R.drawable.card_delete_background)
                item.ibDelete.visibility = View.GONE
            }
        }
    }

    /**
     * onCardDelete only receives the request; it is up to the implementer to remove the card and
     * notify the adapter.
     */
    interface Callback {
        fun onPaymentSelected(payment: PaymentInfo)
        fun onCardDelete(position: Int, card: CardInfo)
    }

    /**
     * An expired card is never selected: a real card gets an explanatory dialog, while the
     * add-card row (id "-1") is ignored without feedback.
     */
    private fun onItemSelected(position: Int) {
        val selected = getItem(position)
        if ( selected.cardInfo != null && selected.cardInfo.isExpired ) {
            if (selected.cardInfo.id != "-1") {
                val builder = AlertDialog.Builder(context).setMessage(R.string.pd_payment_card_expired_extended)
                    .setPositiveButton(R.string.button_close, null)
                builder.create().show()
            }
        }
        else {
            // The callback sees the new choice before selectedPayment changes, and
            // notifyDataSetChanged then rebinds every row so only the new choice shows the
            // indicator.
            callback.onPaymentSelected(selected)
            selectedPayment = selected
            notifyDataSetChanged()
        }
    }

    /**
     * Card rows occupy the half-open range from start to end, the last block of the layout.
     */
    private fun hideOtherDeleteConfirmations(position: Int) {
        // For example, cash, 2 accounts, 2 options and 4 cards rebind rows 5 to 8, skipping the
        // tapped one. Each rebind hides its delete overlay.
        val start = cashRows + cashless.size + paymentOptions.size
        val end = cashRows + cashless.size + paymentOptions.size + cards.size

        for ( i in start until end ) {
            if (i != position) notifyItemChanged(i)

        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = PaymentItemBinding.inflate(LayoutInflater.from(context), parent, false)
        // Each holder is bound to this adapter's own methods, so its click handlers act on the
        // current lists and selection.
        return ViewHolder(binding, context, {hideOtherDeleteConfirmations(it)}, {onItemSelected(it)})
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Stays -1 for every row that is not a card; the delete, cardholder and expiry steps below
        // test cardNum >= 0 to know they are on a card row.
        var cardNum = -1  // порядковый номер карты
        // Holders are recycled, so the indicator and the account heading are cleared here and turned
        // on only for the selected row and the account rows.
        holder.item.vIndicator.visibility = View.GONE
        holder.item.tvTitleHead.visibility = View.GONE
        if (position < cashRows) {
            // Наличные
            if ( paymentTypes.contains(PaymentType.CASH) ) {
                val cash: VectorDrawableCompat? = VectorDrawableCompat.create(context.resources,
                    R.drawable.ic_payment_cash, context.theme)
                holder.item.ivIcon.setImageDrawable(cash)
                holder.item.tvTitle.text =
                    holder.item.tvTitle.context.resources.getString(R.string.pd_payment_type_cash)
                holder.item.tvTitle.tag = PaymentType.CASH
                if (selectedPayment.type == PaymentType.CASH) {
                    holder.item.vIndicator.visibility = View.VISIBLE
                }
            }

        } else if (position < cashless.size + cashRows) {
            // Безналичный счет
            if ( paymentTypes.contains(PaymentType.ACCOUNT) ) {
                val account: VectorDrawableCompat? = VectorDrawableCompat.create(context.resources,
                    R.drawable.ic_payment_account, context.theme)
                holder.item.ivIcon.setImageDrawable(account)
                // With cash present, row 1 maps to cashless[0]; without cash, row 0 does.
                holder.item.tvTitle.text = cashless[position - cashRows].name
                holder.item.tvTitle.tag = PaymentType.ACCOUNT
                holder.item.tvTitleHead.visibility = View.VISIBLE
                holder.item.tvTitleHead.text =
                    holder.item.tvTitleHead.context.resources.getString(R.string.pd_payment_type_account)
                holder.item.tvTitleHead.tag = PaymentType.ACCOUNT
                if (selectedPayment.type == PaymentType.ACCOUNT) {
                    val selectedCashless = selectedPayment.cashlessInfo
                    if ( selectedCashless != null && cashless[position - cashRows].id == selectedCashless.id) {
                        holder.item.vIndicator.visibility = View.VISIBLE
                    }
                }
            }

        } else if ( position < cashRows + cashless.size + paymentOptions.size && paymentOptions.size != 0) {
            // Платные опции
            var optionIndex = position - cashRows
            // Subtracting the account count is the same as subtracting zero when there are none;
            // for example, cash plus 2 accounts puts row 3 at paymentOptions[0].
            if (cashless.size != 0) optionIndex -= cashless.size
            val option = paymentOptions[optionIndex]
            var title = option.title
            // A nonzero fixed price wins over the percentage; only positive values get an explicit
            // "+", and when both are zero the title stays bare.
            if (option.price_fix != 0f ) {
                val sign = if ( option.price_fix > 0f ) "+" else ""
                title += " (${sign}${option.price_fix.formatPrice()}${currency})"
            }
            else if ( option.price_percent != 0f ) {
                val sign = if ( option.price_percent > 0f ) "+" else ""
                title += " (${sign}${option.price_percent.formatPrice()} %)"
            }

            // The when covers each PaymentIcon value, so adding a new icon value requires a branch
            // here.
            val optionImage: VectorDrawableCompat? = when (option.paymentIcon) {
                PaymentIcon.CASH -> VectorDrawableCompat.create(context.resources,
                    R.drawable.ic_payment_cash, context.theme)
                PaymentIcon.ACCOUNT -> VectorDrawableCompat.create(context.resources,
                    R.drawable.ic_payment_account, context.theme)
                PaymentIcon.CARD -> VectorDrawableCompat.create(context.resources,
                    R.drawable.ic_payment_card, context.theme)
                PaymentIcon.SBERBANK -> VectorDrawableCompat.create(context.resources,
                    R.drawable.ic_payment_sber, context.theme)
            }
            holder.item.ivIcon.setImageDrawable(optionImage)

            holder.item.tvTitle.text = title
            holder.item.tvTitle.tag = PaymentType.CASH
            // Options are matched to the selection by extern_id, the same value getItem places in
            // PaymentInfo.
            if (selectedPayment.type == PaymentType.OPTION &&
                selectedPayment.optionId == option.extern_id) {
                holder.item.vIndicator.visibility = View.VISIBLE
            }
        } else if (position < cashRows + cashless.size + paymentOptions.size + cards.size && cards.size != 0) {
            // Банковская карта
            cardNum = position - cashRows

            // Example: cash, 2 accounts and 2 options put row 5 at cards[0] (5 - 1 - 2 - 2).
            if (cashless.size != 0) cardNum -= cashless.size

            if (paymentOptions.size != 0) cardNum -= paymentOptions.size
            Log.d("SELRENIA_TEST", "cards: ${cards.size} cardNum: $cardNum")
            // The id "-1" marks the add-new-card row, which gets an animated icon instead of the
            // card type's icon.
            if (cards[cardNum].id == "-1") {   // "добавить новую карту"
                val animatedVectorDrawableCompat = AnimatedVectorDrawableCompat.create(context, R.drawable.avd_card_adding)
                // Restarting the drawable each time it ends makes the animation loop for as long
                // as the row is shown.
                animatedVectorDrawableCompat?.registerAnimationCallback(object :
                    Animatable2Compat.AnimationCallback() {
                    override fun onAnimationEnd(drawable: Drawable?) {
                        animatedVectorDrawableCompat.start()
                    }
                })
                holder.item.ivIcon.setImageDrawable(animatedVectorDrawableCompat)
                animatedVectorDrawableCompat?.start()
            }
            else {
                val card : VectorDrawableCompat? = VectorDrawableCompat.create(context.resources,
                    cards[cardNum].cardType.icon, context.theme)
                holder.item.ivIcon.setImageDrawable(card)
            }

            val cardNumber: CharSequence
            // A card without a cardholder shows its bare number; otherwise the number is placed
            // into a string resource and parsed as HTML.
            if (cards[cardNum].cardholder.isEmpty()) {
                cardNumber = cards[cardNum].number
            }
            else {
                cardNumber = HtmlCompat.fromHtml(context.resources.getString(R.string.pd_payment_type_card_num, cards[cardNum].number),
                    HtmlCompat.FROM_HTML_MODE_LEGACY)
            }

            holder.item.tvTitle.text = cardNumber
            holder.item.tvTitle.tag = PaymentType.CARD
            if ( selectedPayment.type == PaymentType.CARD) {
                // A card row is highlighted only when its id equals the selected card's id.
                if (selectedPayment.cardInfo != null && cards[cardNum].id == selectedPayment.cardInfo!!.id) {
                    holder.item.vIndicator.visibility = View.VISIBLE
                }
            }
        }

        // Every bind closes the delete overlay and clears the delete background, which is how a
        // rebind from hideOtherDeleteConfirmations or from the cancel button dismisses it.
        holder.item.vDeleteBackground.visibility = View.GONE
        holder.item.bDeleteConfirm.visibility = View.GONE
        holder.item.bDeleteCancel.visibility = View.GONE
        holder.item.root.background = null
        val ibDelete = holder.item.ibDelete
        // The delete button appears only on card rows with a cardholder, so the add-card row and
        // cards without a cardholder cannot be deleted here.
        if (cardNum >= 0 && cards[cardNum].cardholder.isNotEmpty()) {
            ibDelete.visibility = View.VISIBLE
            ibDelete.isFocusable = false
        }
        else
            ibDelete.visibility = View.GONE

        // Both listeners capture position and cardNum at bind time; cancel simply rebinds this
        // row, which resets the overlay through the steps above.
        holder.item.bDeleteCancel.setOnClickListener { notifyItemChanged(position) }
        holder.item.bDeleteConfirm.setOnClickListener { callback.onCardDelete(position, cards[cardNum])}

        val tvCardholder = holder.item.tvCardholder
        tvCardholder.visibility = View.GONE
        // The add-card row never shows a cardholder line; a real card shows either its holder in
        // upper case or, if expired, an expired notice in the error colour.
        if (cardNum >= 0 && cards[cardNum].id != "-1" ) {
            var cardText = ""
            if (!cards[cardNum].isExpired) {
                tvCardholder.setTextColor(ContextCompat.getColor(tvCardholder.context, R.color.colorCardsText))
                cardText = cards[cardNum].cardholder.uppercase(Locale.getDefault())
            }
            else {
                tvCardholder.setTextColor(ContextCompat.getColor(tvCardholder.context, R.color.colorCardsError))
                cardText = tvCardholder.context.getString(R.string.pd_payment_card_expired)
            }
            // cardText stays empty only for an unexpired card with an empty cardholder, and then
            // the view remains hidden.
            if (cardText != "") {
                tvCardholder.text = cardText
                tvCardholder.visibility = View.VISIBLE
            }
        }

        val tvExpireDate = holder.item.tvExpireDate
        // The expiry text is shown for every card row, including the add-card row, and is coloured
        // as an error when the card has expired.
        if (cardNum >= 0 ) {
            tvExpireDate.text = cards[cardNum].expiryText()
            if (cards[cardNum].isExpired) {
                tvExpireDate.setTextColor(ContextCompat.getColor(tvExpireDate.context, R.color.colorCardsError))
            }
            else {
                tvExpireDate.setTextColor(ContextCompat.getColor(tvExpireDate.context, R.color.colorCardsText))
            }
            tvExpireDate.visibility = View.VISIBLE
        }
        else {
            tvExpireDate.visibility = View.GONE
        }

    }

    /**
     * Cash and account rows are counted only when their PaymentType is enabled, cards only when
     * CARD is enabled, and payment options always.
     */
    override fun getItemCount(): Int {
        var result = 0
        if ( paymentTypes.contains(PaymentType.CASH) ) result++
        if ( paymentTypes.contains(PaymentType.ACCOUNT) ) result += cashless.size
        if ( paymentTypes.contains(PaymentType.CARD) ) result+= cards.size
        result += paymentOptions.size

        return result
    }

    /**
     * Repeats the branch order of onBindViewHolder so the PaymentInfo built for a tapped row
     * matches what that row displays.
     */
    private fun getItem(position: Int): PaymentInfo {

        return if (position < cashRows) {
            PaymentInfo(PaymentType.CASH, null, null, 0)
        } else if ( position < cashless.size + cashRows) {
            PaymentInfo(PaymentType.ACCOUNT, null, cashless[position - cashRows],0)
        } else if ( position < cashRows + cashless.size + paymentOptions.size && paymentOptions.size != 0) {
            // Same index arithmetic as in onBindViewHolder: for example, no cash and 1 account put
            // row 1 at paymentOptions[0].
            var optionIndex = position - cashRows
            if (cashless.size != 0) optionIndex -= cashless.size
            val option = paymentOptions[optionIndex]
            PaymentInfo(PaymentType.OPTION, null, null,option.extern_id)
        }
        else if ( position < cashRows + cashless.size + paymentOptions.size + cards.size && cards.size != 0) {
            var cardIndex = position - cashRows
            if (cashless.size != 0) cardIndex -= cashless.size
            if (paymentOptions.size != 0) cardIndex -= paymentOptions.size
            PaymentInfo(PaymentType.CARD, cards[cardIndex], null, 0)
        }
        else {
            // A position past every block falls back to plain cash.
            PaymentInfo(PaymentType.CASH, null, null, 0)
        }

    }
}

/*
 * Holds one car option's prices and payment data; its text form is only the title.
 */
package ru.selrenia.s280356.luza

data class CarOption(
    val extern_id: Long, //id
    val title: String, //Title
    val short_title: String,
    val price_fix: Float,
    val price_percent: Float,
    val is_payment: Boolean, //безналичные
    val paymentIcon: PaymentIcon
) {
    override fun toString() : String = title
}

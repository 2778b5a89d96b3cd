/*
 * Converts payment icon codes to and from enum values; codes 0 to 3 round-trip, and any other code
 * reads as CASH.
 */
package ru.selrenia.s280356.luza

enum class PaymentIcon {

    CASH, ACCOUNT, CARD, SBERBANK;

    companion object {
        fun fromInt(icon: Int) = when (icon) {
            1 -> CARD
            2 -> ACCOUNT
            3 -> SBERBANK
            else -> CASH
        }
    }

    fun toInt() = when (this) {
        CASH -> 0
        CARD -> 1
        ACCOUNT -> 2
        SBERBANK -> 3
    }
}

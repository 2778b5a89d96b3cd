/*
 * Card type enum with a drawable icon for each value; unrecognised strings map to OTHER.
 */
package ru.selrenia.s280356.luza

enum class CardType {
    VISA, MC, MIR, OTHER;

    val icon: Int
        get() = when (this) {
            VISA -> R.drawable.ic_payment_card_visa
            MC -> R.drawable.ic_payment_card_mc
            MIR -> R.drawable.ic_payment_card_mir
            OTHER -> R.drawable.ic_payment_card
        }

    companion object {
        /**
         * Matching is exact and case-sensitive, and the MIR label is written in Cyrillic.
         */
        fun fromString(type: String) = when (type) {
            "VISA" -> VISA
            "MC" -> MC
            "МИР" -> MIR
            else -> OTHER
        }
    }
}

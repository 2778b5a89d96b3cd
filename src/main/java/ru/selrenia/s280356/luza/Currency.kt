/*
 * Lists the currencies a city can use and maps each one to its localized display string.
 */
package ru.selrenia.s280356.luza

import android.content.Context

enum class Currency {
    RUR, EUR, USD, KZT, KGS, UNKNOWN;

    /**
     * Overloads rather than overrides toString, so plain toString still gives the constant name;
     * UNKNOWN gives an empty string.
     */
    fun toString(context: Context): String {
        return when (this) {

            Currency.RUR -> context.getString(R.string.currency_rub)
            Currency.EUR -> context.getString(R.string.currency_eur)
            Currency.USD -> context.getString(R.string.currency_usd)
            Currency.KZT -> context.getString(R.string.currency_kzt)
            Currency.KGS -> context.getString(R.string.currency_kgs)
            Currency.UNKNOWN -> ""
        }
    }


}

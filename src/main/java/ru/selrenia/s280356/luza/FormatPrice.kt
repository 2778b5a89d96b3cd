package ru.selrenia.s280356.luza

import java.util.Locale

fun Float.formatPrice(): String {
    // Whole amounts are shown without decimals
    return if (this.toDouble() % 1.0 == 0.0) {
        // For example 150f gives "150" and 150.5f gives "150.50", with the decimal separator of
        // the default locale.
        String.format(Locale.getDefault(), "%.0f", this)
    } else {
        String.format(Locale.getDefault(), "%.2f", this)
    }
}

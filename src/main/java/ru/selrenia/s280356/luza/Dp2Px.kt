/*
 * Turns a dp value into pixels from the system display metrics, dropping any fraction.
 */
package ru.selrenia.s280356.luza

import android.content.res.Resources
import android.util.TypedValue

fun dp2px(dp: Float): Int {
    val metrics = Resources.getSystem().displayMetrics
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        metrics
    ).toInt()
}

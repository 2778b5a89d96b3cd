/*
 * Describes when a ride is wanted, either immediately or at a set date and time, and turns it into
 * display text.
 */
package ru.selrenia.s280356.luza

import java.util.Calendar
import java.util.Locale

data class RideTimeInfo(val isNow: Boolean, val year: Int, val month: Int, val day: Int, val hour: Int, val minute: Int) {
    companion object {
        fun now(): RideTimeInfo {
            // The date fields are placeholders that toString never reads while isNow is true.
            return RideTimeInfo(true, 0, 0, 0, 0, 0)
        }
    }

    override fun toString(): String {
        return if (isNow) {
            ""
        } else {
            val now = Calendar.getInstance()
            // month uses Calendar's zero-based numbering, so it is printed as month + 1. A time
            // today prints only as hours and minutes; otherwise day 3 with month index 3 prints as
            // "03.04.".
            if(now[Calendar.YEAR] == year && now[Calendar.MONTH] == month && now[Calendar.DAY_OF_MONTH] == day) {
                String.format(Locale.getDefault(), "%02d:%02d", hour, minute)
            } else {
                String.format(Locale.getDefault(), "%02d.%02d.%04d %02d:%02d", day, month + 1, year, hour, minute)
            }
        }
    }
}

/*
 * A two-page ViewPager adapter where page 0 is a date picker and page 1 is a 24-hour time picker,
 * each inflated once and cached. The chosen date and time live in the dt fields, which come from
 * the constructor or from the current time when the year is 0. Each picker change updates those
 * fields, reports a RideTimeInfo through onDateChange and calls notifyDataSetChanged.
 */
package ru.selrenia.s280356.luza

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TimePicker

import androidx.viewpager.widget.PagerAdapter

import java.util.Calendar
import java.util.Locale

class ChooseTimeAdapter(
    private val context: Context,
    initDay: Int, initMonth: Int, initYear: Int, initHour: Int, initMin: Int,
    val onDateChange: (RideTimeInfo) -> Unit
) : PagerAdapter() {

    /**
     * Cached pickers, which instantiateItem returns instead of inflating again.
     */
    private var datePicker: DatePicker? = null
    private var timePicker: TimePicker? = null

    /**
     * Current time with seconds set to zero; the millisecond field is left as it was.
     */
    private val cal = Calendar.getInstance().apply {
        set(this.get(Calendar.YEAR),
            this.get(Calendar.MONTH),
            this.get(Calendar.DAY_OF_MONTH),
            this.get(Calendar.HOUR_OF_DAY),
            this.get(Calendar.MINUTE),
            0)
    }
    /**
     * Earliest date the date picker allows.
     */
    val minTime = cal.timeInMillis

    /**
     * Month is zero-based as in Calendar, so getPageTitle adds 1 for display.
     */
    var dtDay = initDay
    var dtMonth = initMonth
    var dtYear = initYear
    var dtHour = initHour
    var dtMinute = initMin

    init {
        // No initial date given: start from the current time
        if (dtYear == 0) {
            dtDay = cal.get(Calendar.DAY_OF_MONTH)
            dtMonth = cal.get(Calendar.MONTH)
            dtYear = cal.get(Calendar.YEAR)
            dtHour = cal.get(Calendar.HOUR_OF_DAY)
            dtMinute = cal.get(Calendar.MINUTE)
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        when (position) {
            0 -> {
                // A cached picker is returned without being added to the container again.
                if (datePicker != null)
                    return datePicker!!
                else {
                    // The layout root must be the picker itself, because it is cast directly.
                    val v: View = LayoutInflater.from(context).inflate(R.layout.date_picker, container, false).apply {
                        datePicker = this as DatePicker
                        datePicker?.minDate = minTime
                        // init sets the starting date and registers a listener that stores the new
                        // date and reports it with the current hour and minute.
                        datePicker?.init(dtYear, dtMonth, dtDay) { _, year, month, dayOfMonth ->
                            dtYear = year
                            dtMonth = month
                            dtDay = dayOfMonth
                            onDateChange(RideTimeInfo(false, dtYear, dtMonth, dtDay, dtHour, dtMinute))
                            notifyDataSetChanged()
                        }
                    }
                    container.addView(v)

                    return v
                }
            }
            1 -> {
                if (timePicker != null)
                    return timePicker!!
                else {
                    val v: View = LayoutInflater.from(context).inflate(R.layout.time_picker, container, false).apply {
                        timePicker = this as TimePicker
                        timePicker?.setIs24HourView(true)
                        // The hour and minute setters exist from API 23; older versions use the
                        // deprecated currentHour and currentMinute.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            timePicker?.hour = dtHour
                            timePicker?.minute = dtMinute
                        } else {
                            @Suppress("DEPRECATION")
                            timePicker?.currentHour = dtHour
                            @Suppress("DEPRECATION")
                            timePicker?.currentMinute = dtMinute
                        }
                        // Keeps the chosen date and replaces only the hour and minute before
                        // reporting.
                        timePicker?.setOnTimeChangedListener { _, hour, minute ->
                            dtHour = hour
                            dtMinute = minute
                            onDateChange(RideTimeInfo(false, dtYear, dtMonth, dtDay, dtHour, dtMinute))
                            notifyDataSetChanged()
                        }
                    }
                    container.addView(v)

                    return v
                }
            }
            else -> throw Exception("wrong page number!")
        }
    }

    /**
     * Pages are matched by their views, because instantiateItem returns the view itself.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun getCount(): Int = 2

    override fun getPageTitle(position: Int): CharSequence =
        when (position) {
            // For example, day 5, month 0 and year 2024 give "05.01.2024", and 9:07 gives "09:07".
            0 -> String.format(Locale.getDefault(),
                "%02d.%02d.%04d", dtDay, dtMonth + 1, dtYear)
            1 -> String.format(Locale.getDefault(),
                "%02d:%02d", dtHour, dtMinute)
            else -> ""
        }

}

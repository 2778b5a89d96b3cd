/*
 * Applies a finished configuration request to the activity. It reports success, stores the server
 * time offset, and swaps in the new configuration while keeping the previously chosen city if it
 * still exists. It then saves the configuration and announces the city. On the first load it also
 * reveals the menu and opens the first order step, and each successful response schedules a
 * welcome-bonus offer.
 */
package ru.selrenia.s280356.luza

import android.view.View

internal class RequestTaxiInfoCallback(private val requestResult: MainActivity.RequestTaxiInfoResult?, private val activity: MainActivity): Function2<TaxiInfo?, Long?, Unit> {

    override fun invoke(info: TaxiInfo?, timeOffset: Long?) {
        requestResult?.result(info != null)
        if (timeOffset != null)
            activity.timeCorrection = timeOffset
        if (info != null) {
            @Suppress("LocalVariableName")
            var current_city = 0
            val isFirstLoad = activity.taxiInfo == null
            if (!isFirstLoad)
                current_city = activity.taxiInfo!!.currentCity
            activity.taxiInfo = info

            if (info.cities.isNotEmpty()) {
                val city = info.cities.firstOrNull { city -> city.id == current_city }
                // Falls back to the first listed city, so an old city 7 missing from cities 3 and
                // 5 becomes 3. On a first load the previous id is 0.
                activity.taxiInfo?.currentCity = if (city != null) current_city else info.cities.first().id
            }

            activity.saveTaxiInfo()

            activity.taxiInfo?.apply {
                val cityId = currentCity
                activity.mainMap?.cityId = cityId
                // Listeners are told even when the city has not changed.
                activity.currentCityCallbacks.list.forEach { it.onCurrentCityChange(cityId, false) }
            }

            if (isFirstLoad) {
                activity.binding.bMenu.visibility = View.VISIBLE
                activity.showNewOrderFirst()
            }

            // The offer waits 60 s after a first load and 5 s otherwise.
            activity.handler.postDelayed({ showWelcomeBonus(activity, info) }, if (isFirstLoad) 60000L else 5000L)
        }
    }

    private fun showWelcomeBonus(activity: MainActivity, info: TaxiInfo) {
        // Offered only to signed-out users, with the first city's bonus and currency rather than
        // the current city's.
        if (activity.userInfo == null && info.cities.size > 0 && info.cities[0].welcome_bonuses > 0f)
            activity.showWelcomeDialog(info.cities[0].welcome_bonuses.toString() + " " + info.cities[0].currency.toString(activity))
    }
}

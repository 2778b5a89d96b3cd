/*
 * Holds service settings and a list of cities. currentCityInfo scans the list for the city whose
 * id equals currentCity and returns null if none matches.
 */
package ru.selrenia.s280356.luza

data class TaxiInfo(var share_message: String, var title: String, var cities: ArrayList<CityInfo>, val driver_fails: ArrayList<DriverFailReason>, var currentCity: Int) {
    val currentCityInfo: CityInfo? get() {
        for(city in cities) {
            if(city.id == currentCity) {
                return city
            }
        }
        return null
    }
}

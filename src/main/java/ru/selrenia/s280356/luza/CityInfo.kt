/*
 * Holds one city's settings as an immutable data class: display titles, phone, default map
 * position and zoom, currency, bonuses, allowed payment types, price-delta limits, car options and
 * menu items.
 */
package ru.selrenia.s280356.luza

import java.util.EnumSet

data class CityInfo(
    val id: Int,
    val city_title: String,
    val taxi_title: String,
    val short_taxi_title: String,
    val phone: String,
    val default_lon: Double,
    val default_lat: Double,
    val default_zoom: Int,
    val currency: Currency,
    val default_city: String,
    val allow_arbitrary_addresses: Boolean,
    val welcome_bonuses: Float,
    val partner_bonuses: Float,
    val payment_types: EnumSet<PaymentType>,
    val maxDeltaPrice: Float,
    val minDeltaPrice: Float,
    val maxDeltaPercent: Float,
    val minDeltaPercent: Float,
    val deltaIncrement: Float,
    val car_options: ArrayList<CarOption>,
    val menuItems: ArrayList<CustomMenuItem>
) {

    /**
     * Returns only the city title, so any string conversion of a CityInfo, such as in a list,
     * shows just the city name.
     */
    override fun toString(): String {
        return city_title
    }
}

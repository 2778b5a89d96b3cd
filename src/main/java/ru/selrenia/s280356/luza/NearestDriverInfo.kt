/*
 * Holds one driver's id, longitude, latitude and bearing as a value.
 */
package ru.selrenia.s280356.luza

data class NearestDriverInfo(val id: Long, val lon: Double, val lat: Double, val bearing: Float)

/*
 * Data class bundling three Double values, a Boolean and three strings, compared by value.
 */
package ru.selrenia.s280356.luza

data class GetDistanceInfo(
	val distanceAll: Double,
	val distanceSuburb: Double,
	val price: Double,
	val fixPriceStr: String,
	val isFinalPrice: Boolean,
	val rounding: String,
	val checkSum: String
)

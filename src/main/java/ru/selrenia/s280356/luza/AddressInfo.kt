/*
 * Holds an address's parts, coordinates, precision and an optional saved id. The init block joins
 * the fields once into a full string and a short street-and-house string, and the display methods
 * choose between these and the raw fields. equals and hashCode use only boundary, street, title,
 * lon, lat and userAddressId, so city, house, type, precision and driversAddress do not affect
 * equality. precision is the only mutable field; deducePrecision recomputes it, and the
 * COORDINATES value makes getFormatted and toString return a coordinates label.
 */
package ru.selrenia.s280356.luza

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan

class AddressInfo(
    val boundary: String,
    val city: String,
    val street: String,
    val house: String,
    val title: String,
    val type: String,
    val lon: Double,
    val lat: Double,
    var precision: CheckAddressResultCode,
    val userAddressId: Int,
    val driversAddress: String
) {
    /**
     * Built once in init from immutable fields: boundary, city, street and house joined by ", ",
     * skipping blank parts.
     */
    private var addressString = ""
    /**
     * Holds only street and house, and stays blank when both are blank.
     */
    private var shortAddressString = ""

    /**
     * For example, boundary "Region", a blank city, street "Main St" and house "5" give "Region,
     * Main St, 5" and a short form of "Main St, 5".
     */
    init {
        addressString = ""
        shortAddressString = ""
        if (boundary.isNotBlank()) addressString = boundary
        if (city.isNotBlank()) {
            if (addressString.isNotBlank()) addressString += ", "
            addressString += city
        }
        if (street.isNotBlank()) {
            shortAddressString = street
            if (addressString.isNotBlank()) addressString += ", "
            addressString += street
        }
        if (house.isNotBlank()) {
            if (shortAddressString.isNotBlank()) shortAddressString += ", "
            shortAddressString += house
            if (addressString.isNotBlank()) addressString += ", "
            addressString += house
        }
    }


    /**
     * Uses isEmpty, so a house or title of only spaces counts as set and makes this false.
     */
    val canBeClarified: Boolean
        get() = house.isEmpty() && title.isEmpty()

    /**
     * Hashes exactly the fields compared in equals, so equal objects get equal hashes.
     */
    override fun hashCode(): Int {
        var result = boundary.hashCode()
        result = 31 * result + street.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + lon.hashCode()
        result = 31 * result + lat.hashCode()
        result = 31 * result + userAddressId
        return result
    }

    /**
     * Equality compares the same field set as hashCode.
     */
    override fun equals(obj: Any?): Boolean {
        // The as? cast yields null for a null or non-AddressInfo argument, which then compares
        // unequal.
        val other = obj as? AddressInfo ?: return false
        return boundary == other.boundary && street == other.street && title == other.title &&
                lon == other.lon && lat == other.lat && userAddressId == other.userAddressId
    }

    /**
     * Returns a plain String when there is no title and withCity is false; otherwise the first
     * line is the title or mainPart, and the second line is smaller and italic.
     */
    fun getFormatted(context: Context, withCity: Boolean): CharSequence {
        if (precision == CheckAddressResultCode.COORDINATES) {
            return context.getString(R.string.coordinates_address_title)
        }
        return if (title.isNotEmpty()) {
            // For example, title "Home", a blank city, boundary "Region" and withCity give
            // "Home\nRegion, Main St, 5 ".
            val formatted = SpannableStringBuilder("$title\n")
            val start = formatted.length
            formatted.append(
                if (!shortAddressString.isBlank()) {
                    if (withCity) {
                        val string_city = city.ifEmpty { boundary }
                        "$string_city, $shortAddressString"
                    } else
                        shortAddressString
                } else
                    city.ifBlank { boundary }
            )
            formatted.setSpan(StyleSpan(Typeface.ITALIC), start, formatted.length, 0)
            formatted.setSpan(RelativeSizeSpan(0.8F), start, formatted.length, 0)
            // The space is appended after the spans are set, so it falls outside them.
            formatted.append(" ")
            formatted
        } else if (withCity) {
            val formatted = SpannableStringBuilder("$mainPart\n")
            val start = formatted.length
            val string_city = city.ifEmpty { boundary }
            formatted.append(string_city)
            formatted.setSpan(StyleSpan(Typeface.ITALIC), start, formatted.length, 0)
            formatted.setSpan(RelativeSizeSpan(0.8F), start, formatted.length, 0)
            formatted.append(" ")
            formatted
        } else {
            mainPart
        }
    }

    /**
     * When useShort is set and both street and house are blank, the result falls back to city and
     * then to boundary. With COORDINATES precision and a null context, the result is "lon,lat".
     */
    fun toString(context: Context?, useShort: Boolean, with_title: Boolean): String {
        if (precision == CheckAddressResultCode.COORDINATES) {
            return context?.getString(R.string.coordinates_address_title) ?: "$lon,$lat"
        }
        var str: String =
            if (!useShort)
                addressString
            else if (shortAddressString.isNotBlank())
                shortAddressString
            else
                city.ifEmpty { boundary }
        if (with_title && title.isNotBlank()) {
            if (str.isNotBlank()) str += ", "
            str += title
        }
        return str
    }

    /**
     * With a street or house present, this gives boundary and city (for example "Region, Town");
     * without them it gives boundary only if a city exists, since the city then appears as
     * mainPart.
     */
    val boundaryPart: String
        get() = if (shortAddressString.isBlank()) {
            if (city.isNotBlank())
                boundary
            else
                ""
        } else {
            if (city.isNotBlank()) {
                if (boundary.isNotBlank())
                    "$boundary, $city"
                else
                    city
            } else
                boundary
        }

    /**
     * Yields shortAddressString, falling back to city and then to boundary when it is blank; the
     * title does not change the value.
     */
    val mainPart: String
        get() = if (shortAddressString.isBlank() && title.isBlank()) {
            city.ifBlank { boundary }
        } else
            shortAddressString.ifBlank { city.ifBlank { boundary } }

    /**
     * Starts with driversAddress, then adds street, house and title, comma-separated, skipping
     * empty parts.
     */
    val forDriver: String get() {
        val builder = StringBuilder()
        builder.append(driversAddress)
        if (street.isNotEmpty()) {
            if (builder.isNotEmpty())
                builder.append(", ")
            builder.append(street)
        }
        if (house.isNotEmpty()) {
            if (builder.isNotEmpty())
                builder.append(", ")
            builder.append(house)
        }
        if (title.isNotEmpty()) {
            if (builder.isNotEmpty())
                builder.append(", ")
            builder.append(title)
        }
        return builder.toString()
    }

    fun deducePrecision(){
        // The coordinate pair (0.0, 0.0) gives UNKNOWN whatever the other fields hold.
        precision = if (lon==0.0 && lat==0.0) {
            CheckAddressResultCode.UNKNOWN
        } else if(house.isEmpty() && title.isEmpty()) {
            // House and title are already known to be empty here, so only boundary, city and
            // street decide between COORDINATES and INACCURATE; a lone city gives INACCURATE.
            if (boundary.isEmpty() && city.isEmpty() && street.isEmpty() && house.isEmpty() && title.isEmpty()) {
                CheckAddressResultCode.COORDINATES
            } else {
                CheckAddressResultCode.INACCURATE
            }
        } else {
            CheckAddressResultCode.OK
        }
    }
}

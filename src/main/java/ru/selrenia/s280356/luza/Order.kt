/*
 * Holds the data for one taxi order as mutable fields that all start with defaults, so an order
 * can be built up field by field. The companion object has integer status codes and two helpers
 * that turn raw time values into display text.
 */
package ru.selrenia.s280356.luza

import org.osmdroid.util.GeoPoint

class Order {
    companion object {
        const val STATUS_NEW = 0
        const val STATUS_TAKEN = 1
        const val STATUS_WAITING_FOR_CLIENT = 2
        const val STATUS_IN_PROGRESS = 3
        const val STATUS_COMPLETE = 4
        const val STATUS_CANCELED = 5
        const val STATUS_DEFERRED = 7   // отложен

        /**
         * Turns a signed count of seconds into "m:ss". Minutes use integer division, which rounds
         * toward zero, so the sign is added by hand when it would be lost: 125 gives "2:05", -90
         * gives "-1:30", and -30 gives "-0:30".
         */
        fun formatTime(time: Long): String {
            val minutes = time / 60;
            val seconds = Math.abs(time % 60);
            return (if (time<0 && minutes==0L) "-" else "")+ minutes.toString() + ":" + (if (seconds<10) "0"+seconds.toString() else seconds.toString())
        }

        fun reformatDateTime(dbDate: String) : String {
            // matchEntire needs the whole string to fit "YYYY-MM-DD", then any non-digit separator
            // such as a space or "T", then "hh:mm:ss". Any trailing text, such as fractions of a
            // second, makes the match fail.
            val result = Regex("(\\d{4})-(\\d{2})-(\\d{2})[^0-9]*(\\d{2}:\\d{2}:\\d{2})").matchEntire(dbDate)
            if (result==null)
                // Input that does not match is returned unchanged rather than rejected.
                return dbDate
            val groups = result.groupValues
            // Group 3 is the day, group 2 the month and group 1 the year, so the result is
            // "DD.MM.YYYY hh:mm:ss".
            return groups[3]+"."+groups[2]+"."+groups[1]+" "+groups[4]
        }
    }

    var id: Long = 0
    var city_id = 0
    var create_time : Long = 0
    var create_time2: String = ""
    var status = 0
    var addresses: ArrayList<AddressInfo> = ArrayList()
    var deltaPrice: Float = 0F
    var fixPrice : Float = 0F
    var discount: Float = 0F
    var useBonuses : Float = 0F     // сколько бонусов списать
    var total: Float = 0F
    /**
     * This is evaluated each time an Order is created, so each new order starts with the ride time
     * taken at that moment.
     */
    var rideTime: RideTimeInfo = RideTimeInfo.now()
    var free_waiting = 0    // время бесплатного ожидания
    var comment: String = ""
    var entrance: String = ""
    var distanceInfo: GetDistanceInfo? = null
    var carInfo: CarInfo = CarInfo("", "", "", "белый")
    var car_options: ArrayList<CarOption> = ArrayList()
    var hasReceipts = false
    var paymentInfo: PaymentInfo = PaymentInfo(PaymentType.CASH, null, null, 0)
    var order_time : Long = 0
    var order_time_str : String = ""
    var find_driver_time : Long = 0
    var driver_receive_time : Long = 0
    var boarding_time : Long = 0        // время посадки
    var boarding_time2 : Long = 0       // время второй посадки
    var boarding_time3 : Long = 0
    var taxiPath: ArrayList<GeoPoint>? = null
    var taxiBearing: Float = 0f

    // позиция такси во время работы по заказу
    var taxiLocation: GeoPoint? = null

    var feedback = FeedbackInfo()

    /**
     * Each FeedbackInfo gets its own new fails list from the default value.
     */
    data class FeedbackInfo (
        var feedback: Int = 0,
        var info: String = "",
        var fails: ArrayList<Int> = ArrayList(),
        var ban_driver: Boolean = false
    )
}

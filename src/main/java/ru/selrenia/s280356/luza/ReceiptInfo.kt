/*
 * Holds one receipt's sums, parties and fiscal identifiers, and derives a display date from
 * checkDate once, at construction.
 */
package ru.selrenia.s280356.luza

data class ReceiptInfo(
    val id: Int,
    val cashSum: Float,
    val cashlessSum: Float,
    val orgINN: String,
    val orgTitle: String,
    val supplierINN: String,
    val supplierTitle: String,
    val checkDate: String,
    val KKMRegistrationNumber: String,
    val FNSerial: String,
    val KKMSerialNumber: String,
    val documentNumber: String,
    val fiscalSign: String,
    val paymentSubject: String,
    val FNSSite: String,
    val ofdTitle: String)
{
    /**
     * Stays as this placeholder unless checkDate splits into exactly two parts.
     */
    var dateForDisplay: String = "00.00.0000 00:00"

    init {
        // checkDate is expected as yyyyMMddTHHmm
        val parts = checkDate.split("T")
        // Needs at least eight date characters and two time characters; everything after the hour
        // becomes the minutes, turning yyyyMMdd and HHmm into dd.MM.yyyy HH:mm.
        if (parts.size == 2) {
            val d  = parts[0].substring(6,8)
            val m  = parts[0].substring(4,6)
            val y  = parts[0].substring(0,4)
            val h  = parts[1].substring(0,2)
            val mn = parts[1].substring(2)
            dateForDisplay = "$d.$m.$y $h:$mn"
        }
    }
}

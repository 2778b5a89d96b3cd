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
     * Kept when checkDate does not split into exactly two parts on "T".
     */
    var dateForDisplay: String = "00.00.0000 00:00"

    init {
        // checkDate is expected as yyyyMMddTHHmm
        val s = checkDate.split("T")
        // Becomes dd.MM.yyyy HH:mm. Minutes take everything after the hour, and shorter parts
        // throw StringIndexOutOfBoundsException.
        if (s.size == 2) {
            val d  = s[0].substring(6,8)
            val m  = s[0].substring(4,6)
            val y  = s[0].substring(0,4)
            val h  = s[1].substring(0,2)
            val mn = s[1].substring(2)
            dateForDisplay = "$d.$m.$y $h:$mn"
        }
    }
}

/*
 * Card record whose expiry text is MM/YY, or empty for id "-1" or a year before 2000.
 */
package ru.selrenia.s280356.luza

data class CardInfo
    (
    val id: String,
    val number: String,
    val cardType: CardType,
    val cardholder: String,
    val expireYear: Int,
    val expireMonth: Int,
    val isExpired: Boolean
) {
    fun expiryText(): String = when {
        id == "-1" -> {
            ""
        }
        expireYear < 2000 -> {
            ""
        }
        else -> {
            val month = expireMonth.toString().padStart(2, '0')
            // substring(2) keeps the last two digits, so month 3 and year 2027 give "03/27".
            val year = expireYear.toString().substring(2)
            "${month}/${year}"
        }
    }
}

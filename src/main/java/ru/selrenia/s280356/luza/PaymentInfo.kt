/*
 * Holds a payment method with its optional card or cashless details and an option id.
 */
package ru.selrenia.s280356.luza

data class PaymentInfo(
  val type: PaymentType,
  val cardInfo: CardInfo?,
  val cashlessInfo: CashlessInfo?,
  val optionId: Long) {

  companion object {
    /**
     * Default value: UNSPECIFIED type, no details, option id 0.
     */
    fun unspecified() = PaymentInfo(PaymentType.UNSPECIFIED, null, null, 0)
  }
}

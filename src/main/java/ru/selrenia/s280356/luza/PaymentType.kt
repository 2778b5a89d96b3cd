/*
 * Lists the payment methods a PaymentInfo can carry; PaymentInfo.unspecified() uses UNSPECIFIED.
 */
package ru.selrenia.s280356.luza

enum class PaymentType {
  CASH,
  ACCOUNT,
  OPTION,
  CARD,
  UNSPECIFIED
}

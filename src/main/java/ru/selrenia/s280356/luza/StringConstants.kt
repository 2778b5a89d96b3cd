/*
 * Declares shared top-level string constants. TEXT_TARIFFS holds "text_rates", so its name and
 * value differ.
 */
package ru.selrenia.s280356.luza

const val TAXI_INFO = "taxi_info"
const val ACTIVE_ORDERS = "active_orders"
const val USER_INFO = "user_info"
const val LOGIN_LAST_PHONE = "last_phone"
const val FIREBASE_TOKEN = "firebase_token"
const val REFERRER = "referrer"

const val DEFAULT_PAYMENT_INFO = "default_payment_info"

const val TEXT_RULES = "text_rules"
const val TEXT_PRIVACY = "text_privacy"
const val TEXT_TARIFFS = "text_rates"

const val ORDER_ID = "order_id"

/*
 * Holds one user's phone, account and bonus balances, auth values, currency, and mutable lists of
 * saved addresses, cards and cashless entries.
 */
package ru.selrenia.s280356.luza

data class UserInfo(
    val phone: String,
    var account: Float,
    var bonuses: Float,
    val auth_key: String,
    val auth_dev_id: String,
    var favorite_addresses: ArrayList<AddressInfo>,
    var cards: ArrayList<CardInfo>,
    var referrer: String,
    val currency: Currency,
    var cashless: ArrayList<CashlessInfo>
)

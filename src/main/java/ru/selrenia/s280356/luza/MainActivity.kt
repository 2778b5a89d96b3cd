package ru.selrenia.s280356.luza

/**
 * Request codes; each must stay distinct so results route to the right handler.
 */
const val LOCATION = 3
const val WRITE_EXTERNAL_RECEIPT_SAVE = 4
const val WRITE_EXTERNAL_RECEIPT_SHARE = 5
const val ENABLE_GPS_ACTIVITY = 10

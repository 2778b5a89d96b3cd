package ru.selrenia.s280356.luza

private const val FRAGMENT_NAME = "FragmentOrder"
/**
 * Delay between order polls in milliseconds; 10000 ms is 10 seconds.
 */
const val ORDER_UPDATE_PERIOD = 10000L

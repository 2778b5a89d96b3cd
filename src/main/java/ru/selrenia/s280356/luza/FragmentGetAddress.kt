package ru.selrenia.s280356.luza

private const val GET_ADDRESS_BY_COORDINATES_DELAY = 500L

private const val AUTOCOMPLETE_DELAY = 200
private const val CHECK_DELAY = 5000

/**
 * File-private, so the same name in other files never clashes.
 */
private const val FRAGMENT_NAME = "FragmentGetAddress"

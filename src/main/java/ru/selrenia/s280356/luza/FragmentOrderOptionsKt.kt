package ru.selrenia.s280356.luza

/**
 * Private to this file, so it does not clash with FRAGMENT_NAME in FragmentOrderKt.
 */
private const val FRAGMENT_NAME = "FragmentOrderOptions"

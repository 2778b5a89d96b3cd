package ru.selrenia.s280356.luza

private const val CLOSE_DELAY = 300L

/**
 * File-private, so the same name in other files never clashes.
 */
private const val FRAGMENT_NAME = "FragmentMainMenu"

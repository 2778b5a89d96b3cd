package ru.selrenia.s280356.luza

/**
 * File-private, so the same name in other files never clashes.
 */
private const val FRAGMENT_NAME = "FragmentFirstLoading"

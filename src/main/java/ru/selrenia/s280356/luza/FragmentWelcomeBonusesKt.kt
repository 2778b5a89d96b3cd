@file:JvmName("FragmentWelcomeBonusesKt")

package ru.selrenia.s280356.luza

/**
 * Bundle key written by newInstance and read back in onCreate.
 */
internal const val ARG_BONUSES = "bonuses"

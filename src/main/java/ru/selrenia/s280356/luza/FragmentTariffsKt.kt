@file:JvmName("FragmentTariffsKt")

package ru.selrenia.s280356.luza

/**
 * Name under which this fragment's offsets callback is added and removed.
 */
internal const val FRAGMENT_NAME = "FragmentTariffs"

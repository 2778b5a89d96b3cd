/*
 * A name and an id, equal when both fields are equal.
 */
package ru.selrenia.s280356.luza

data class CashlessInfo(val name: String, val id: String)

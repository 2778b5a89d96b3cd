/*
 * Pairs a failure reason id with a title, which toString returns.
 */
package ru.selrenia.s280356.luza

class DriverFailReason(val id: Int, val title: String) {
    override fun toString(): String {
        return title
    }
}

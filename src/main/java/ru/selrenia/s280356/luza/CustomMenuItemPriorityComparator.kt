/*
 * Orders CustomMenuItem objects by ascending priority, comparing the two values with
 * compareValues.
 */
package ru.selrenia.s280356.luza

import kotlin.comparisons.compareValues

class CustomMenuItemPriorityComparator : Comparator<CustomMenuItem> {
    override fun compare(o1: CustomMenuItem, o2: CustomMenuItem): Int {
        return compareValues(o1.priority, o2.priority)
    }
}

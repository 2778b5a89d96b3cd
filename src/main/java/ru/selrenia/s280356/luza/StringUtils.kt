/*
 * Returns the characters of the receiver left over after aligning it with another string; for
 * example, "cat".diffWith("cut") gives "a". The recursion is memoized within each call.
 */
package ru.selrenia.s280356.luza

fun String.diffWith(other: String) : String = diffHelper(this, other, hashMapOf()).first

private fun diffHelper(a: String, b: String, lookup: MutableMap<Long, Pair<String, String>>): Pair<String, String> {
    // Two lengths identify a pair because every call works on suffixes of the starting strings,
    // which is why diffWith passes a fresh map each time.
    val key = (a.length.toLong() shl 32) or b.length.toLong()
    return lookup.getOrPut(key) {
        when {
            a.isEmpty() or b.isEmpty() -> Pair(a, b)
            a[0] == b[0] -> diffHelper(a.substring(1), b.substring(1), lookup)
            else -> {
                val aOut = diffHelper(a.substring(1), b, lookup)
                val bOut = diffHelper(a, b.substring(1), lookup)
                // On a tie, the branch that drops from b is kept.
                if (aOut.first.length + aOut.second.length < bOut.first.length + bOut.second.length)
                    Pair(a[0] + aOut.first, aOut.second)
                else
                    Pair(bOut.first, b[0] + bOut.second)
            }
        }
    }
}

/*
 * Address-check result codes, each keyed by an integer rawValue.
 */
package ru.selrenia.s280356.luza

enum class CheckAddressResultCode(val rawValue: Int) {
    EMPTY(-2),
    UNKNOWN(-1),
    ERROR(0),
    OK(1),
    INACCURATE(2),
    OUT_OF_SERVICE(3),
    COORDINATES(4),
    ;

    companion object {
        /**
         * Maps 0..4 to their codes; anything else, including -2, gives UNKNOWN, so EMPTY never
         * comes from here.
         */
        fun valueOf(code: Int): CheckAddressResultCode =
            when (code) {
                0 -> ERROR
                1 -> OK
                2 -> INACCURATE
                3 -> OUT_OF_SERVICE
                4 -> COORDINATES
                else -> UNKNOWN
            }
    }
}

/*
 * Callback interface with one method that receives an Android Location.
 */
package ru.selrenia.s280356.luza

import android.location.Location

interface LocationUpdates {
    fun onCoordinatesChanged(loc: Location)
}

/*
 * Callbacks for changes to the window inset and keyboard offsets, each given as a Rect.
 */
package ru.selrenia.s280356.luza

import android.graphics.Rect

interface OffsetUpdates {
    fun onOffsetsUpdate(offsets: Rect)
    fun keyboardOffsetsChanged(offsets: Rect)
}

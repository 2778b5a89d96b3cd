package ru.selrenia.s280356.luza

import org.osmdroid.views.overlay.ItemizedIconOverlay
import org.osmdroid.views.overlay.OverlayItem

/**
 * Stop markers take no taps: each gesture is left to the map.
 */
class StopItemGestureListener : ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {
    override fun onItemSingleTapUp(index: Int, item: OverlayItem?): Boolean = false

    override fun onItemLongPress(index: Int, item: OverlayItem?): Boolean = false
}

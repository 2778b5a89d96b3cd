/*
 * Saves a receipt bitmap through the fragment, choosing the helper by Android version, and keeps
 * the returned Uri. A null result leaves bitmapUri unchanged.
 */
package ru.selrenia.s280356.luza

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build

class ReceiptImageSaver(
    private val fragment: FragmentOrder,
    private val bitmap: Bitmap,
    private val permissionId: Int
) {
    var bitmapUri: Uri? = null

    fun save() {
        val uri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            fragment.saveImageInQ(bitmap)
        } else {
            fragment.saveImageBeforeQ(bitmap, permissionId)
        }
        uri ?: return

        bitmapUri = uri
    }
}

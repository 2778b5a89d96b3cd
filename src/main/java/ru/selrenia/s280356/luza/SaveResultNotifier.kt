/*
 * Reports with a long toast whether a receipt image was saved, judged only by whether the Uri is
 * null.
 */
package ru.selrenia.s280356.luza

import android.net.Uri
import android.widget.Toast

class SaveResultNotifier(private val fragment: FragmentOrder, private val uri: Uri?) {
    fun notifySaved() {
        if (uri == null) {
            Toast.makeText(fragment.requireContext(), "Image Not Saved", Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(fragment.requireContext(), "Image saved successfully", Toast.LENGTH_LONG)
                .show()
        }
    }
}

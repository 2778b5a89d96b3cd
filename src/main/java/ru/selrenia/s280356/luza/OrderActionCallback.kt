/*
 * Handles an order action's (error, code) result: success closes the bottom sheet and marks the
 * shown order canceled, code 1 logs out, other errors show a toast.
 */
package ru.selrenia.s280356.luza

import android.widget.Toast

class OrderActionCallback(
    private val act: MainActivity,
    private val fragment: FragmentOrder
) : (String?, Int?) -> Unit {
    override fun invoke(error: String?, code: Int?) {
        if (error == null) {
            act.closeMainBottomSheet()
            fragment.orderShown?.let {
                it.status = Order.STATUS_CANCELED
            }
            fragment.updateInfo()
        } else if (code == 1) {
            act.logoutUser()
            act.onBackPressed()
        } else {
            Toast.makeText(fragment.requireContext(), error, Toast.LENGTH_LONG).show()
        }
    }
}

/*
 * Handles a polled order and schedules the next poll. Results that arrive while the fragment is
 * not resumed are dropped and nothing is rescheduled. A null order keeps the current one on
 * screen.
 */
package ru.selrenia.s280356.luza

import androidx.lifecycle.Lifecycle

class OrderInfoCallback(
    private val fragment: FragmentOrder,
    private val requestedOrder: Order
) : (Order?) -> Unit {
    override fun invoke(order: Order?) {
        fragment.isUpdateInProgress = false
        if (!fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        order?.let {
            fragment.orderShown = it
            fragment.updateInfo()
        }
        // Clearing any pending run first leaves at most one poll queued.
        fragment.handler.removeCallbacks(fragment.updateInfoRunnable)
        // Polling stops once the requested order is complete or canceled
        if (requestedOrder.status != Order.STATUS_COMPLETE && requestedOrder.status != Order.STATUS_CANCELED) {
            fragment.handler.postDelayed(
                fragment.updateInfoRunnable,
                ORDER_UPDATE_PERIOD
            )
        }
    }
}

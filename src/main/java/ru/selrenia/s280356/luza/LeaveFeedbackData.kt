/*
 * Input for LeaveFeedbackActivityContract: an order, a lateness flag and an int feedback value.
 */
package ru.selrenia.s280356.luza

data class LeaveFeedbackData(val order: Order, val isLate: Boolean, val feedback: Int)

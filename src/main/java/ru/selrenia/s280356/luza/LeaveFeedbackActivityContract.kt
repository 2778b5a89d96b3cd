/*
 * Activity result contract that opens ExternalDialogsActivity in feedback-only ride-finished mode
 * for an order and returns an int feedback value. createIntent copies the order id and the stored
 * feedback details into extras. parseResult returns the "feedback" extra only when the result is
 * RESULT_OK and carries data; otherwise it returns null.
 */
package ru.selrenia.s280356.luza

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

class LeaveFeedbackActivityContract: ActivityResultContract<LeaveFeedbackData, Int?>() {
	override fun createIntent(context: Context, input: LeaveFeedbackData): Intent {
		val intent = Intent(context, ExternalDialogsActivity::class.java)
		with(intent) {
			putExtra("Type", ExternalDialogsActivity.D_RIDE_FINISHED)
			putExtra("order_total", "0")
			putExtra("is_only_feedback", true)
			putExtra(ORDER_ID, input.order.id)
			putExtra("additional_feedback", input.order.feedback.info)
			putExtra("fail_reasons", input.order.feedback.fails.toIntArray())
			putExtra("ban_driver", input.order.feedback.ban_driver)
		}
		// Late orders open read-only with the feedback already stored on the order; otherwise the
		// caller's feedback value is passed and the dialog is editable.
		if (input.isLate) {
			intent.putExtra("read_only", true)
			intent.putExtra("feedback", input.order.feedback.feedback)
		}
		else {
			intent.putExtra("read_only", false)
			intent.putExtra("feedback", input.feedback)
		}
		// No FLAG_ACTIVITY_NEW_TASK: a result asked for across tasks comes back cancelled at once.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
		return intent
	}

	override fun parseResult(resultCode: Int, intent: Intent?): Int? {
		return when (resultCode == Activity.RESULT_OK && intent != null) {
			// A result intent without the extra yields 0, not null.
			true -> intent!!.getIntExtra("feedback", 0)
			else -> null
		}
	}
}

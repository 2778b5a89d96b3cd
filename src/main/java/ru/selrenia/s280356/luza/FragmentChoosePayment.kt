/*
 * Shows the screen where the user picks how to pay for one order and how many bonuses to apply,
 * and lets them add or delete cards. onCreateView inflates the binding, reads the order id and
 * wires the listeners. update then rebuilds the payment list from the current city's payment types
 * and the user's cards and cashless accounts. A picked payment stays in selectedPayment until Save
 * writes it and the bonus amount into the stored order. onResume registers offset and
 * account-update callbacks under FRAGMENT_NAME, and onPause removes them, so the two keys must
 * match.
 */
package ru.selrenia.s280356.luza

import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.selrenia.s280356.luza.databinding.FragmentChoosePaymentBinding

private const val FRAGMENT_NAME = "FragmentChoosePayment"

class FragmentChoosePayment : Fragment() {
	/**
	 * onDestroyView sets this to null, and the binding getter then throws, so any listener that
	 * can fire after the view is gone has to check this field first.
	 */
	private var _binding: FragmentChoosePaymentBinding? = null
	private val binding: FragmentChoosePaymentBinding
		get() = _binding!!
	
	/**
	 * Read from the arguments, and 0 when none was passed. update and Save load the order by this
	 * id and do nothing with it when loadOrderInfo returns null.
	 */
	private var orderId = 0L
	/**
	 * Set only through the adapter's onPaymentSelected callback. While it is null, Save leaves the
	 * order's existing paymentInfo in place.
	 */
	var selectedPayment: PaymentInfo? = null
	
	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		if (_binding == null)
			_binding = FragmentChoosePaymentBinding.inflate(inflater, container, false)
		val mainActivity = activity as MainActivity
		
		// This must be set before update runs just below, because update loads the order by this
		// id.
		orderId = arguments?.getLong(ORDER_ID, 0L) ?: 0L
		
		val currentCity = mainActivity.taxiInfo?.currentCityInfo
		var userInfo = mainActivity.userInfo
		
		binding.rvPaymentTypes.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
		update(userInfo)
		
		binding.rvPaymentTypes.isNestedScrollingEnabled = false
		
		binding.swipeRefreshPayments.setOnRefreshListener {
			mainActivity.updateUserInfoFromServer()
		}
		binding.bAddCard.setOnClickListener {
			if (mainActivity.userInfo == null) {
				val title = getString(R.string.add_card_no_account)
				val yesText = getString(R.string.yes)
				val yesCallback = { mainActivity.showLoginDialog(LoginOrigins.ADD_CARD) }
				val noText = getString(R.string.no)
				val noCallback = { mainActivity.closeMainBottomSheet() }
				val cancelText = ""
				val cancelCallback = null
				mainActivity.showBottomDialog(
					"",
					title,
					yesText,
					yesCallback,
					noText,
					noCallback,
					cancelText,
					cancelCallback
				)
			} else
				mainActivity.showAddNewCardDialog()
		}
		
		// The add-card button is hidden when there is no city info or when the city's payment
		// types do not include CARD.
		binding.bAddCard.visibility = if (currentCity == null || !currentCity.payment_types.contains(PaymentType.CARD))
			View.GONE
		else
			View.VISIBLE
		
		updateOffsets(mainActivity.windowOffsets)
		// This must come after updateOffsets, which resets the bottom guideline to 0. As in
		// keyboardOffsetsChanged, only the keyboard part beyond the window inset counts.
		binding.gBottomGuide.setGuidelineEnd(maxOf(mainActivity.keyboardOffsets.bottom - mainActivity.windowOffsets.bottom, 0))
		
		// Keep the refresh layout sized to the payment list. The listener belongs to the list, so
		// it goes with the view instead of staying on the window after the screen is left.
		binding.rvPaymentTypes.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
			if (_binding == null)
				return@addOnLayoutChangeListener
			
			val cardsWidth = binding.rvPaymentTypes.measuredWidth
			val cardsHeight = binding.rvPaymentTypes.measuredHeight
			val refreshWidth = binding.swipeRefreshPayments.measuredWidth
			val refreshHeight = binding.swipeRefreshPayments.measuredHeight
			
			// Layout params are replaced only when the sizes differ. Setting them requests another
			// layout, so without this check every layout pass would set them again.
			if (refreshHeight != cardsHeight || refreshWidth != cardsWidth) {
				val layoutParams = LinearLayout.LayoutParams(cardsWidth, cardsHeight)
				binding.swipeRefreshPayments.layoutParams = layoutParams
			}
		}
		
		binding.tvTotalBonuses.setOnClickListener {
			// Tapping the total fills the field with the whole balance. Nothing happens when no
			// user is logged in or when the balance is 0.
			val currentUser = mainActivity.userInfo ?: return@setOnClickListener
			if (currentUser.bonuses > 0f)
				binding.etUseBonuses.setText(currentUser.bonuses.formatPrice())
		}
		
		binding.etUseBonuses.addTextChangedListener(
			object : TextWatcher {
				override fun beforeTextChanged(
					s: CharSequence?,
					start: Int,
					count: Int,
					after: Int
				) {
				}
				
				override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
				
				override fun afterTextChanged(value: Editable?) {
					// Blank text counts as 0, and text that does not parse gives null, which shows
					// as an error. With 30 available, "50" gets the error icon and red text, while
					// "30" and "" are accepted.
					val enteredBonuses =
						if (value.toString().isBlank()) 0f
						else value.toString().toFloatOrNull()
					
					val availableBonuses = mainActivity.userInfo?.bonuses ?: 0f
					
					if (enteredBonuses != null && !(enteredBonuses < 0f) && !(enteredBonuses > availableBonuses)) {
						binding.tilUseBonuses.startIconDrawable = null
						binding.etUseBonuses.setTextColor(
							ContextCompat.getColor(
								requireContext(),
								R.color.colorCardsText
							)
						)
					} else {
						binding.tilUseBonuses.startIconDrawable = ContextCompat.getDrawable(
							requireContext(),
							R.drawable.ic_status_error
						)
						binding.etUseBonuses.setTextColor(
							ContextCompat.getColor(
								requireContext(),
								R.color.colorCardsError
							)
						)
					}
				}
			}
		)
		
		binding.bActivatePromo.setOnClickListener {
			mainActivity.showAddPromoDialog()
		}
		
		binding.bLogin.setOnClickListener {
			mainActivity.showLoginDialog(LoginOrigins.PAYMENT)
		}
		
		// The user is read again here because a refresh may have replaced it. The field is clamped
		// to the balance before it is read. If the order cannot be loaded, nothing is saved, but
		// the screen still closes.
		binding.bSave.setOnClickListener {
			userInfo = mainActivity.userInfo
			recalculateMaxBonuses(userInfo?.bonuses ?: 0f)
			val order = mainActivity.loadOrderInfo(orderId)
			order?.let {
				selectedPayment?.let { p ->
					order.paymentInfo = p
					mainActivity.saveDefaultPayment(p)
				}
				// Text that does not parse is stored as 0 bonuses.
				order.useBonuses = binding.etUseBonuses.text.toString().toFloatOrNull() ?: 0f
				mainActivity.saveOrderInfo(order)
			}
			
			mainActivity.onBackPressed()
		}
		
		return binding.root
	}
	
	override fun onDestroyView() {
		super.onDestroyView()
		_binding = null
	}
	
	fun update(userInfo: UserInfo?) {
		val mainActivity = activity as MainActivity
		// Returns without touching any view when city info or the order is missing, so the list
		// keeps whatever it showed before.
		val currentCity = mainActivity.taxiInfo?.currentCityInfo ?: return
		
		// A user who is not logged in gets empty card and cashless lists.
		val cards = userInfo?.cards ?: ArrayList()
		val cashlessAccounts = userInfo?.cashless ?: ArrayList()
		val order = mainActivity.loadOrderInfo(orderId) ?: return
		val savedPayment = order.paymentInfo
		binding.rvPaymentTypes.adapter = PaymentTypesAdapter(
			requireContext(),
			currentCity.payment_types,
			cards,
			currentCity.car_options,
			savedPayment,
			currentCity.currency.toString(requireContext()),
			cashlessAccounts,
			object : PaymentTypesAdapter.Callback {
				override fun onCardDelete(position: Int, cardInfo: CardInfo) {
					val ui = mainActivity.userInfo ?: return
					deleteCard(
						getString(R.string.lang),
						currentCity.id,
						cardInfo.id,
						ui.phone,
						ui.auth_dev_id,
						ui.auth_key
					) { result, message ->
						when {
							// A result of 1 removes the row and then asks the server for fresh
							// user info, whose callback runs update and rebuilds the adapter. A
							// result of -1 logs the user out. Any other result shows the server
							// message, but only if one came back.
							result == 1 -> {
								binding.rvPaymentTypes.adapter?.notifyItemRemoved(position)
								mainActivity.updateUserInfoFromServer()
							}
							result == -1 -> {
								mainActivity.logoutUser()
							}
							message.isNotEmpty() -> {
								mainActivity.showBottomDialog(
									getString(R.string.delete_card_error_title),
									getString(R.string.delete_card_error_message, message),
									"", null,
									"", null,
									"", null
								)
							}
						}
					}
				}
				
				override fun onPaymentSelected(paymentInfo: PaymentInfo) {
					// The choice is kept only in memory. It reaches the order only when Save is
					// pressed.
					selectedPayment = paymentInfo
				}
			}
		)
		
		if (userInfo == null) {
			binding.gNotAuthorized.visibility = View.VISIBLE
			binding.gBonuses.visibility = View.GONE
		} else {
			binding.gNotAuthorized.visibility = View.GONE
			binding.gBonuses.visibility = View.VISIBLE
		}
		
		val totalBonuses = userInfo?.bonuses ?: 0f
		
		binding.tvTotalBonuses.text = getString(R.string.total_bonuses, totalBonuses.formatPrice())
		binding.etUseBonuses.setText(order.useBonuses.formatPrice())
		recalculateMaxBonuses(totalBonuses)
		// The bonus field is disabled when the balance is exactly 0.
		binding.etUseBonuses.isEnabled = totalBonuses != 0f
	}
	
	fun recalculateMaxBonuses(totalBonuses: Float) {
		// With "150" in the field and a balance of 100, the field is reset to 100 formatted. The
		// cursor is then moved to the end of the new text.
		val bonusesFromEditText = binding.etUseBonuses.text.toString().toFloatOrNull() ?: 0f
		val bonusesString =
			if (bonusesFromEditText > totalBonuses)
				totalBonuses.formatPrice()
			else
				bonusesFromEditText.formatPrice()
		binding.etUseBonuses.setText(bonusesString)
		binding.etUseBonuses.setSelection(bonusesString.length)
	}
	
	override fun onResume() {
		super.onResume()
		val mainActivity = activity as MainActivity
		updateOffsets(mainActivity.windowOffsets)
		mainActivity.offsetsUpdatesCallbacks.addCallback(
			FRAGMENT_NAME,
			object : OffsetUpdates {
				override fun onOffsetsUpdate(offsets: Rect) {
					updateOffsets(offsets)
				}
				
				override fun keyboardOffsetsChanged(offsets: Rect) {
					// The keyboard height includes the window's own bottom inset, so only the
					// excess counts. For example, 900 with a window bottom of 120 gives an end of
					// 780, and a keyboard below the inset gives 0.
					val keyboardEnd = if (offsets.bottom > mainActivity.windowOffsets.bottom) {
						offsets.bottom - mainActivity.windowOffsets.bottom
					} else
						0
					binding.gBottomGuide.setGuidelineEnd(keyboardEnd)
				}
			}
		)
		
		mainActivity.userInfoUpdatesCallbacks.addCallback(
			FRAGMENT_NAME,
			object : AccountInfoUpdates {
				override fun onAccountInfoUpdate(userInfo: UserInfo?) {
					// Stops the spinner that a swipe started, then rebuilds the list for the new
					// user.
					binding.swipeRefreshPayments.isRefreshing = false
					update(userInfo)
				}
			}
		)
	}
	
	override fun onPause() {
		super.onPause()
		val mainActivity = activity as MainActivity
		// These are the same keys onResume used. Removing them here means neither callback runs,
		// or touches the binding, while the fragment is not resumed.
		mainActivity.offsetsUpdatesCallbacks.removeCallback(FRAGMENT_NAME)
		mainActivity.userInfoUpdatesCallbacks.removeCallback(FRAGMENT_NAME)
	}
	
	private fun updateOffsets(offsets: Rect) {
		binding.gTopGuide.setGuidelineBegin(offsets.top)
		// The bottom inset is not applied here. The bottom guide only ever follows the keyboard,
		// which is set separately.
		binding.gBottomGuide.setGuidelineEnd(0)
		
		binding.gLeftGuide.setGuidelineBegin(offsets.left)
		binding.gRightGuide.setGuidelineEnd(offsets.right)
	}
}

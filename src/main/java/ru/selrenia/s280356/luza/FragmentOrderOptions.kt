/*
 * Lets the user edit an order's ride time, car options and comment, and writes the edits back into
 * the order stored under the id from the arguments. onCreateView fills the views from the order
 * passed in. The time pager and the options adapter report changes into rideTimeInfo and
 * selectedOptions, and Save copies only the non-null ones into a freshly loaded order. The layout
 * guides follow the activity's window and keyboard insets. onResume registers an offsets callback
 * under FRAGMENT_NAME and onPause removes it, so updates arrive only while the screen is resumed.
 */
package ru.selrenia.s280356.luza

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import ru.selrenia.s280356.luza.databinding.FragmentOrderOptionsBinding

/**
 * Private to this file, so it does not clash with FRAGMENT_NAME in FragmentOrder.kt.
 */
private const val FRAGMENT_NAME = "FragmentOrderOptions"

/**
 * The defaults give the no-argument constructor that the system uses to recreate the screen.
 */
class FragmentOrderOptions(
    val order: Order = Order(),
    val carOptions: ArrayList<CarOption> = ArrayList(),
    val currency: Currency = Currency.RUR
) : Fragment() {
    private var _binding: FragmentOrderOptionsBinding? = null
    /**
     * Throws if read outside the span from onCreateView to onDestroyView, so listeners and the
     * offsets callback must only run while the view exists.
     */
    private val binding: FragmentOrderOptionsBinding get() = _binding!!

    /**
     * Stays 0 when there are no arguments or no ORDER_ID entry.
     */
    private var orderId: Long = 0
    /**
     * Lets toggleDatePicker skip calls that would not change the pager's visibility.
     */
    private var isDatePickerShown: Boolean = false

    /**
     * These three stay null until the user changes something here, and null means Save keeps the
     * stored value.
     */
    private var rideTimeInfo: RideTimeInfo? = null
    private var selectedOptions: ArrayList<CarOption>? = null
    private var newComment: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // onDestroyView clears the binding, so each new view inflates a fresh binding here.
        if (_binding == null) {
            _binding = FragmentOrderOptionsBinding.inflate(inflater, container, false)
        }
        // Fails with a ClassCastException if the host is any activity other than MainActivity.
        val act = activity as MainActivity

        orderId = arguments?.getLong(ORDER_ID, 0) ?: 0

        updateOffsets(act.windowOffsets)
        // Runs after updateOffsets, which sets the bottom guide to 0, so the keyboard offset takes
        // effect: as in keyboardOffsetsChanged, only the part beyond the window inset.
        binding.gBottomGuide.setGuidelineEnd(maxOf(act.keyboardOffsets.bottom - act.windowOffsets.bottom, 0))

        // The radio buttons start from the order passed to the constructor, not from the order
        // loaded on Save.
        if (order.rideTime.isNow) {
            binding.rbTimeSelected.text = getString(R.string.options_time_specified_empty)
            binding.rgRideTime.check(R.id.rbTimeNow)
        } else {
            binding.rbTimeSelected.text =
                getString(R.string.options_time_specified, order.rideTime.toString())
            binding.rgRideTime.check(R.id.rbTimeSelected)
        }

        // The pager opens on the order's own date and time, and every change replaces rideTimeInfo
        // and relabels the "selected" button.
        binding.vpDateTime.adapter =
            ChooseTimeAdapter(
                requireContext(),
                order.rideTime.day,
                order.rideTime.month,
                order.rideTime.year,
                order.rideTime.hour,
                order.rideTime.minute
            ) { newDate ->
                rideTimeInfo = newDate
                binding.rbTimeSelected.text =
                    getString(R.string.options_time_specified, newDate.toString())
            }
        binding.vpDateTime.setCurrentItem(0)
        // Creates one tab per pager page and keeps the tabs and pages in step.
        binding.tlDateTime.setupWithViewPager(binding.vpDateTime)

        // Picking "now" records the moment of the click, so Save replaces any earlier chosen time
        // with that moment, not the moment of saving.
        binding.rbTimeNow.setOnClickListener {
            toggleDatePicker(false)
            binding.rbTimeSelected.text = getString(R.string.options_time_specified_empty)
            rideTimeInfo = RideTimeInfo.now()
        }

        // The first tap expands the pager and the next one collapses it.
        binding.rbTimeSelected.setOnClickListener {
            toggleDatePicker(!isDatePickerShown)
        }

        // Only the card is hidden; the adapter below is still attached to the empty list.
        if (carOptions.size == 0) {
            binding.cvOptions.visibility = View.GONE
        }

        // Receives both the options on offer and the order's current choice; selectedOptions is
        // set only after the adapter reports a selection.
        binding.rvOptions.adapter =
            OrderOptionsAdapter(
                requireContext(),
                carOptions,
                order.car_options,
                currency.toString(requireContext())
            ) { selected ->
                selectedOptions = selected
            }
        binding.rvOptions.layoutManager = LinearLayoutManager(requireContext())

        binding.etComment.setText(order.comment)

        binding.bSave.setOnClickListener {
            // Date and options are applied only if changed here; the comment is always taken
            // from the field.
            // If nothing is stored under orderId, nothing is saved, but the screen still
            // closes.
            act.loadOrderInfo(orderId)?.let {
                selectedOptions?.let { op -> it.car_options = op }
                rideTimeInfo?.let { ti -> it.rideTime = ti }
                it.comment = binding.etComment.text.toString()
                act.saveOrderInfo(it)
            }
            act.onBackPressed()
        }

        return binding.root
    }

    private fun toggleDatePicker(show: Boolean) {
        // Example: tapping "now" while the pager is already hidden returns here without touching
        // visibility or the icon.
        if (isDatePickerShown == show) return

        val visibility = if (show) View.VISIBLE else View.GONE
        binding.vpDateTime.visibility = visibility
        binding.tlDateTime.visibility = visibility

        // The end icon shows an up arrow while open and a down arrow while closed.
        binding.rbTimeSelected.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            if (show) R.drawable.ic_expand_less else R.drawable.ic_expand_more,
            0
        )

        isDatePickerShown = show
    }

    private fun updateOffsets(offsets: Rect) {
        binding.gTopGuide.setGuidelineBegin(offsets.top)
        // Always resets to 0 here; the keyboard part of the bottom guide is applied separately by
        // the callers.
        binding.gBottomGuide.setGuidelineEnd(0)
        binding.gLeftGuide.setGuidelineBegin(offsets.left)
        binding.gRightGuide.setGuidelineEnd(offsets.right)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        val act = activity as MainActivity
        // Offset changes made while paused were not delivered, so the current ones are applied on
        // return.
        updateOffsets(act.windowOffsets)
        act.offsetsUpdatesCallbacks.addCallback(FRAGMENT_NAME, object : OffsetUpdates {
            override fun onOffsetsUpdate(offsets: Rect) {
                updateOffsets(offsets)
            }

            override fun keyboardOffsetsChanged(offsets: Rect) {
                // Example: window bottom 48 and keyboard bottom 800 give a guide of 752; with the
                // keyboard hidden (bottom 0 or 48) the guide is 0.
                val diff = if (offsets.bottom > act.windowOffsets.bottom)
                    offsets.bottom - act.windowOffsets.bottom
                else 0
                binding.gBottomGuide.setGuidelineEnd(diff)
            }
        })
    }

    override fun onPause() {
        super.onPause()
        (activity as MainActivity).offsetsUpdatesCallbacks.removeCallback(FRAGMENT_NAME)
    }
}

/*
 * Asks, inside the activity's main bottom sheet, whether to turn on GPS. "Yes" calls the
 * activity's enableGPS and then closes the sheet, while "No" only closes it. The binding is
 * cleared in onDestroyView and inflated again on the next onCreateView.
 */
package ru.selrenia.s280356.luza

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ru.selrenia.s280356.luza.databinding.FragmentEnableGpsBinding

class FragmentEnableGPS : Fragment() {

    private var _binding: FragmentEnableGpsBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (_binding == null)
            _binding = FragmentEnableGpsBinding.inflate(inflater, container, false)

        // The click listeners capture this MainActivity reference, so the cast fails at view
        // creation rather than on a click if the host is another activity.
        val activity = activity as MainActivity

        binding.bYes.setOnClickListener {
            activity.enableGPS()
            activity.closeMainBottomSheet()
        }
        binding.bNo.setOnClickListener {
            activity.closeMainBottomSheet()
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}

/*
 * Asks the user whether to turn on precise location. Yes calls MainActivity's
 * tryToEnablePreciseLocationUpdates(false, true) and then closes the main bottom sheet, while No
 * only closes the sheet.
 */
package ru.selrenia.s280356.luza

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ru.selrenia.s280356.luza.databinding.GpsRequestBinding

class FragmentAllowGPS : Fragment() {
    private var _binding: GpsRequestBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (_binding == null) {
            _binding = GpsRequestBinding.inflate(inflater, container, false)
        }
        val act = activity as MainActivity
        binding.bYes.setOnClickListener {
            act.tryToEnablePreciseLocationUpdates(false, true)
            act.closeMainBottomSheet()
        }
        binding.bNo.setOnClickListener {
            act.closeMainBottomSheet()
        }

        return binding.root
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is dropped with the view, so the fragment holds no views after
        // onDestroyView.
        _binding = null
    }

}

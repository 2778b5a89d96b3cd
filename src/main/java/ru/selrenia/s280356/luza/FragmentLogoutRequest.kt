/*
 * Confirmation screen whose single button asks the hosting activity to log the user out. The
 * binding exists from onCreateView until onDestroyView.
 */
package ru.selrenia.s280356.luza

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ru.selrenia.s280356.luza.databinding.FragmentLogoutRequestBinding

class FragmentLogoutRequest : Fragment() {
    private var _binding: FragmentLogoutRequestBinding? = null
    /**
     * Public accessor that throws if used outside the window between onCreateView and
     * onDestroyView.
     */
    val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (_binding == null)
            _binding = FragmentLogoutRequestBinding.inflate(inflater, container, false)

        val mainActivity = activity as MainActivity

        binding.bLogout.setOnClickListener {
            mainActivity.logoutUser()
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}

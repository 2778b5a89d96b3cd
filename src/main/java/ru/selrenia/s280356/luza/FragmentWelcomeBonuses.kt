package ru.selrenia.s280356.luza

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import ru.selrenia.s280356.luza.databinding.FragmentWelcomeBonusesBinding

/**
 * Bundle key written by newInstance and read back in onCreate.
 */
internal const val ARG_BONUSES = "bonuses"

/**
 * A simple [Fragment] subclass.
 * Use the [FragmentWelcomeBonuses.newInstance] factory method to
 * create an instance of this fragment.
 */
class FragmentWelcomeBonuses : Fragment() {

    /**
     * Null when the fragment was made without arguments; the text then keeps its layout default.
     */
    private var bonuses: String? = null
    private var _binding: FragmentWelcomeBonusesBinding? = null

    val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            bonuses = it.getString(ARG_BONUSES)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        if (_binding == null) {
            _binding = FragmentWelcomeBonusesBinding.inflate(inflater, container, false) }

        binding.bLater.setOnClickListener {
            (activity as MainActivity).closeMainBottomSheet()
        }

        bonuses?.let {
            // The welcome string takes the bonus value as a format argument and holds HTML markup;
            // it is parsed in the legacy mode.
            binding.tvText.text = HtmlCompat.fromHtml(getString(R.string.welcome_message, it), HtmlCompat.FROM_HTML_MODE_LEGACY)
        }

        binding.bRegister.setOnClickListener {
            (activity as MainActivity).registerFromWelcome()
        }

        return binding.root
    }

    companion object {
        @JvmStatic
        fun newInstance(bonuses: String) =
            FragmentWelcomeBonuses().apply {
                arguments = Bundle().apply {
                    putString(ARG_BONUSES, bonuses)
                }
            }
    }
}

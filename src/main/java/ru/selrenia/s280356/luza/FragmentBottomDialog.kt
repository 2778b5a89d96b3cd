package ru.selrenia.s280356.luza

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ru.selrenia.s280356.luza.databinding.FragmentBottomDialogBinding

/**
 * A button whose title is blank is hidden. A button with a null action stays visible but does
 * nothing when tapped, and the fragment never closes itself. The defaults give the no-argument
 * constructor that the system uses to recreate the screen.
 */
class FragmentBottomDialog(
    private val message: String = "",
    private val positiveButtonTitle: String = "",
    private val positiveAction: (()->Unit)? = null,
    private val negativeButtonTitle: String = "",
    private val negativeAction: (()->Unit)? = null,
    private val neutralButtonTitle: String = "",
    private val neutralAction: (()->Unit)? = null): Fragment() {
    private var _binding: FragmentBottomDialogBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (_binding == null) {
            _binding = FragmentBottomDialogBinding.inflate(inflater, container, false)
        }
        binding.message.text = message
        binding.bPositive.text = positiveButtonTitle
        // isNotBlank also hides titles made only of whitespace.
        binding.bPositive.visibility = if (positiveButtonTitle.isNotBlank()) View.VISIBLE else View.GONE
        binding.bPositive.setOnClickListener { positiveAction?.invoke() }
        binding.bNegative.text = negativeButtonTitle
        binding.bNegative.visibility = if (negativeButtonTitle.isNotBlank()) View.VISIBLE else View.GONE
        binding.bNegative.setOnClickListener { negativeAction?.invoke() }
        binding.bNeutral.text = neutralButtonTitle
        binding.bNeutral.visibility = if (neutralButtonTitle.isNotBlank()) View.VISIBLE else View.GONE
        binding.bNeutral.setOnClickListener { neutralAction?.invoke() }
        return binding.root
    }
}

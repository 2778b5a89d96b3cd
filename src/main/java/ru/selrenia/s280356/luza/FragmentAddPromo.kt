/*
 * Lets the user enter a promo code and send it with activatePromoCode, using the phone and auth
 * key from MainActivity's userInfo. The result code picks the outcome. A result of 1 clears the
 * field, shows the added and total bonuses and refreshes user data from the server. Other codes
 * map to error texts on the input layout, and -1 also logs the user out.
 */
package ru.selrenia.s280356.luza

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ru.selrenia.s280356.luza.databinding.FragmentAddPromoBinding

class FragmentAddPromo : Fragment() {
    private var _binding: FragmentAddPromoBinding? = null
    internal val binding: FragmentAddPromoBinding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (_binding == null) {
            _binding = FragmentAddPromoBinding.inflate(inflater, container, false)
        }
        val act = activity as MainActivity
        binding.bSend.setOnClickListener {
            val lang = getString(R.string.lang)
            // With no user, or with a blank code, the tap does nothing and no request is sent.
            val phone = act.userInfo?.phone ?: return@setOnClickListener
            val authKey = act.userInfo?.auth_key ?: return@setOnClickListener
            val code = binding.etCode.text.toString()
            if(code.isBlank())
                return@setOnClickListener
            binding.pbPromo.visibility = View.VISIBLE
            // Earlier error and success texts are cleared before each request, so only the new
            // answer shows.
            binding.tilCode.error = null
            binding.tvSuccess.visibility = View.GONE
            activatePromoCode(lang, phone, act.getDevID(), authKey, code){result, bonusesAdded, bonusesTotal ->
                // The screen may be gone by the answer: then only the account follows the result.
                if (_binding == null) {
                    // In this case any code other than 1 or -1 is dropped without effect.
                    if (result == 1) act.updateUserInfoFromServer() else if (result == -1) act.logoutUser()
                    return@activatePromoCode
                }
                binding.pbPromo.visibility = View.INVISIBLE
                if(result == 1) {
                    binding.etCode.text = null
                    binding.tvSuccess.text = getString(R.string.am_enter_promo_ok, bonusesAdded, bonusesTotal)
                    binding.tvSuccess.visibility = View.VISIBLE
                    act.updateUserInfoFromServer()
                }
                else{
                    val err = when(result){
                        -1 -> {
                            act.logoutUser()
                            getString(R.string.am_enter_promo_err_1)
                        }
                        -2 -> getString(R.string.am_enter_promo_err_2)
                        -3 -> getString(R.string.am_enter_promo_err_3)
                        -5 -> getString(R.string.am_enter_promo_err_5)
                        -6 -> getString(R.string.am_enter_promo_err_6)
                        -7 -> getString(R.string.am_enter_promo_err_7)
                        -8 -> getString(R.string.am_enter_promo_err_8)
                        -9 -> getString(R.string.am_enter_promo_err_9)
                        -10 -> getString(R.string.am_enter_promo_err_10)
                        // A result of 0 gets the network error text. Any code not listed,
                        // including -4, gets the err_4 text.
                        0 -> getString(R.string.common_network_error)
                        else -> getString(R.string.am_enter_promo_err_4)
                    }
                    binding.tilCode.error = err
                }
            }
        }
        return binding.root
    }
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Focus moves to the code field each time the screen resumes, with the activity passed to
        // focus.
        binding.etCode.focus(activity)
    }
}

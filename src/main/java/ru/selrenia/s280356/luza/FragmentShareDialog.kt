/*
 * Fills a share screen from data the activity already holds. The current city's partner bonus goes
 * into the referrer message, the message box starts with the shared text, and a referral link is
 * built from the host and the user's referrer code. Tapping share sends the edited message with
 * the link through the activity. Any section whose source data is null keeps its layout defaults.
 */
package ru.selrenia.s280356.luza

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import java.text.DecimalFormat
import ru.selrenia.s280356.luza.databinding.FragmentShareDialogBinding

class FragmentShareDialog : Fragment() {

    private var _binding: FragmentShareDialogBinding? = null

    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (_binding == null)
            _binding = FragmentShareDialogBinding.inflate(inflater, container, false)
        val mainActivity = activity as MainActivity
        // Gives up to two decimals with no trailing zeros, e.g. 10.0 gives "10" and 12.5 gives
        // "12.5".
        val decimalFormat = DecimalFormat("0.##")
        val currentCity = mainActivity.taxiInfo?.currentCityInfo
        if (currentCity != null) {
            val value = decimalFormat.format(currentCity.partner_bonuses)
            // USD puts the currency text before the amount, every other currency puts it after,
            // and UNKNOWN shows the bare number.
            val moneyString = when (currentCity.currency) {
                Currency.UNKNOWN -> value
                Currency.USD -> currentCity.currency.toString(requireContext()) + " " + value
                else -> value + " " + currentCity.currency.toString(requireContext())
            }
            binding.tvDescription.text =
                HtmlCompat.fromHtml(
                    getString(R.string.referrer_message, moneyString),
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
        }

        mainActivity.taxiInfo?.let {
            binding.etMessage.setText(it.share_message)
        }

        // Stays null when userInfo is null, and then the share button does nothing.
        var link: String? = null
        mainActivity.userInfo?.let {
            link = ru.selrenia.s280356.luza.host + "/?referrer=" + it.referrer
            binding.tvLink.text = HtmlCompat.fromHtml(
                "<u>$link</u>",
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        }
        binding.bShare.setOnClickListener {
            link?.let {
                // Sends the message text as typed, with the referral link on the next line.
                mainActivity.shareApplicationIntent("${binding.etMessage.text}\n$link")
            }
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference to the destroyed views; the null check in onCreateView then inflates
        // fresh ones next time.
        _binding = null
    }
}

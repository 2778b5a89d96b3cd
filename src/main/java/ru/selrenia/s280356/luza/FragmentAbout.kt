/*
 * Builds the About text from the taxi title, the host without a leading "m." and the app's version
 * code, then renders it as HTML. Each link in that HTML is replaced by a span whose tap opens the
 * address through an ACTION_VIEW intent, and LinkMovementMethod makes those spans respond to taps.
 */
package ru.selrenia.s280356.luza

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import ru.selrenia.s280356.luza.databinding.FragmentAboutBinding

class FragmentAbout : Fragment() {

    private var _binding: FragmentAboutBinding? = null

    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (_binding == null)
            _binding = FragmentAboutBinding.inflate(inflater, container, false)

        val taxiInfo = (activity as MainActivity).taxiInfo
        // With no taxi info loaded yet, the title is left blank.
        val appName = taxiInfo?.title ?: ""
        // Removes only a leading "m.": "m.site.org" becomes "site.org", and a host without that
        // prefix is unchanged.
        val site = Regex("^m\\.").replace(ru.selrenia.s280356.luza.host, "")

        // Stays "?" if the package lookup throws; from API 28 the long version code is used,
        // before that the int one.
        var appVer = "?"
        try {
            val packageInfo = activity?.packageName?.let {activity?.packageManager?.getPackageInfo(it, 0)}
            appVer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo?.longVersionCode.toString()
            } else {
                packageInfo?.versionCode.toString()
            }
        } catch (ignore: PackageManager.NameNotFoundException) {
        }

        val text = getString(R.string.app_about, appName, site, appVer)
        setTextViewHTML(binding.tvInfo, text)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Parses with legacy HTML mode, swaps every URLSpan for a clickable span, and sets
     * LinkMovementMethod, without which the spans would not respond to taps.
     */
    private fun setTextViewHTML(textView: TextView, html: String) {
        val sequence = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        val strBuilder = SpannableStringBuilder(sequence)
        val urls = strBuilder.getSpans(0, sequence.length, URLSpan::class.java)
        for (span in urls) {
            makeLinkClickable(strBuilder, span)
        }
        textView.text = strBuilder
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * The new span reuses the old span's start, end and flags so it covers the same text; the
     * original URLSpan is then removed so only the new handler remains.
     */
    private fun makeLinkClickable(strBuilder: SpannableStringBuilder, span: URLSpan) {
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        val clickable: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                val uri = Uri.parse(span.url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }
        }
        strBuilder.setSpan(clickable, start, end, flags)
        strBuilder.removeSpan(span)
    }
}

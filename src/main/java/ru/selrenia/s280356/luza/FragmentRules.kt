/*
 * Shows the terms and privacy texts in two web views that a tab bar switches between. Each text's
 * address is built from the host and the app's language string. onCreateView first shows any HTML
 * cached in the activity's preferences under TEXT_RULES or TEXT_PRIVACY, or a progress bar when
 * nothing is cached, then calls updateInfo for both tabs. Pulling to refresh repeats that call for
 * one tab, and after each page finishes a script line sets the body text to the theme colour. The
 * header grows in a circular reveal from the menu position on first draw, and the activity's
 * window offsets are applied at creation and on every update while resumed.
 */
package ru.selrenia.s280356.luza

import android.animation.Animator
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener
import com.google.android.material.circularreveal.CircularRevealCompat
import com.google.android.material.tabs.TabLayout
import ru.selrenia.s280356.luza.databinding.FragmentRulesBinding

/**
 * Key under which the offsets callback is added in onResume and removed in onPause.
 */
private const val FRAGMENT_NAME = "FragmentRules"

class FragmentRules : FragmentWithWebView() {

    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter throws a
     * NullPointerException whenever this is null.
     */
    private var _binding: FragmentRulesBinding? = null

    private val binding get() = _binding!!

    /**
     * Both addresses are rebuilt on every onCreateView from the current language string, and they
     * also serve as base URLs for the cached HTML.
     */
    private lateinit var termsUrl: String

    private lateinit var privacyUrl: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (_binding == null) {
            _binding = FragmentRulesBinding.inflate(inflater, container, false)
        }

        val language = getString(R.string.lang)
        termsUrl = ru.selrenia.s280356.luza.host + "/?ajax&lang=" + language + "&id=3"
        privacyUrl = ru.selrenia.s280356.luza.host + "/?ajax&lang=" + language + "&id=6"

        // Only positions 0 and 1 change visibility; any other selected position leaves both panes
        // as they were.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (binding.tabLayout.selectedTabPosition) {
                    0 -> {
                        binding.tabRules.visibility = View.VISIBLE
                        binding.tabPrivacy.visibility = View.GONE
                    }
                    1 -> {
                        binding.tabRules.visibility = View.GONE
                        binding.tabPrivacy.visibility = View.VISIBLE
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })


        // Throws ClassCastException if the host is not MainActivity. The current insets are
        // applied here, before the first layout, so the tab bar and guidelines start in place.
        val mainActivity = activity as MainActivity
        updateOffsets(mainActivity.windowOffsets)

        val backgroundColor = ContextCompat.getColor(requireContext(), R.color.colorBackground)
        val textColor = ContextCompat.getColor(requireContext(), R.color.colorBackgroundText)

        binding.wvTerms.setBackgroundColor(backgroundColor)
        binding.wvTerms.settings.javaScriptEnabled = true
        binding.wvTerms.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Apply the theme's text colour to the loaded page
                val css = "%06x".format(textColor and 0xffffff)
                binding.wvTerms.loadUrl(
                    "javascript:document.body.style.setProperty(" +
                            "\"color\", \"#$css\", \"important\");"
                )

            }
        }
        binding.wvPrivacy.setBackgroundColor(backgroundColor)
        binding.wvPrivacy.settings.javaScriptEnabled = true
        binding.wvPrivacy.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Apply the theme's text colour to the loaded page
                val css = "%06x".format(textColor and 0xffffff)
                binding.wvPrivacy.loadUrl(
                    "javascript:document.body.style.setProperty(" +
                            "\"color\", \"#$css\", \"important\");"
                )

            }
        }
        // A refresh reloads only that tab's page, though both tabs pass the same no-connection
        // views.
        binding.swipeRefreshTerms.setOnRefreshListener {
            updateInfo(
                binding.wvTerms,
                binding.pbTerms,
                binding.swipeRefreshTerms,
                binding.tvNoConnection,
                binding.noConnection,
                termsUrl,
                TEXT_RULES
            )
        }
        binding.swipeRefreshPrivacy.setOnRefreshListener {
            updateInfo(
                binding.wvPrivacy,
                binding.pbPrivacy,
                binding.swipeRefreshPrivacy,
                binding.tvNoConnection,
                binding.noConnection,
                privacyUrl,
                TEXT_PRIVACY
            )
        }

        // A missing or empty cache entry hides the web view behind the progress bar; non-empty
        // HTML is shown at once, with the tab's URL as base so relative links resolve against the
        // host.
        val sTerms = mainActivity.sPref.getString(TEXT_RULES, "") ?: ""
        if (sTerms.isEmpty()) {
            binding.wvTerms.visibility = View.GONE
            binding.pbTerms.visibility = View.VISIBLE
        } else {
            binding.wvTerms.loadDataWithBaseURL(termsUrl, sTerms, "text/html", "UTF-8", null)
            binding.wvTerms.visibility = View.VISIBLE
            binding.pbTerms.visibility = View.GONE
        }

        val sPrivacy = mainActivity.sPref.getString(TEXT_PRIVACY, "") ?: ""
        if (sPrivacy.isEmpty()) {
            binding.wvPrivacy.visibility = View.GONE
            binding.pbPrivacy.visibility = View.VISIBLE
        } else {
            binding.wvPrivacy.loadDataWithBaseURL(privacyUrl, sPrivacy, "text/html", "UTF-8", null)
            binding.wvPrivacy.visibility = View.VISIBLE
            binding.pbPrivacy.visibility = View.GONE
        }

        // Runs on every view creation after any cached copy is shown, for both tabs whichever one
        // is selected.
        updateInfo(
            binding.wvTerms,
            binding.pbTerms,
            binding.swipeRefreshTerms,
            binding.tvNoConnection,
            binding.noConnection,
            termsUrl,
            TEXT_RULES
        )
        updateInfo(
            binding.wvPrivacy,
            binding.pbPrivacy,
            binding.swipeRefreshPrivacy,
            binding.tvNoConnection,
            binding.noConnection,
            privacyUrl,
            TEXT_PRIVACY
        )

        // Waits for the first pre-draw so the header has been measured; before layout its width
        // and height are zero and the reveal radius would be 0.
        OneShotPreDrawListener.add(binding.root) {
            animateStart()
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun animateStart() {
        val startLocalPoint = (activity as MainActivity).getMenuPosition()
        // The radius is the header's diagonal, e.g. 300 by 400 pixels gives 500, so the circle
        // covers the whole header from any start point inside it.
        val finalRadius = Math.hypot(
            binding.vHeaderBackground.width.toDouble(),
            binding.vHeaderBackground.height.toDouble()
        ).toInt()
        val anim: Animator = CircularRevealCompat.createCircularReveal(
            binding.vHeaderBackground,
            startLocalPoint.x.toFloat(),
            startLocalPoint.y.toFloat(),
            0f,
            finalRadius.toFloat()
        )
        anim.duration = 1000
        anim.start()

    }

    /**
     * The same reveal run backwards, shrinking from the diagonal to zero over one second; it reads
     * binding, so it needs the view to still exist.
     */
    fun animateEnd() {
        val startLocalPoint = (activity as MainActivity).getMenuPosition()
        val finalRadius = Math.hypot(
            binding.vHeaderBackground.width.toDouble(),
            binding.vHeaderBackground.height.toDouble()
        ).toInt()
        val anim: Animator = CircularRevealCompat.createCircularReveal(
            binding.vHeaderBackground,
            startLocalPoint.x.toFloat(),
            startLocalPoint.y.toFloat(),
            finalRadius.toFloat(),
            0f
        )
        anim.duration = 1000
        anim.start()
    }

    /**
     * The tab bar's parent must be a FrameLayout for this cast; the top inset becomes its top
     * margin, and the three guidelines inset content from the top, left and right.
     */
    private fun updateOffsets(offsets: Rect) {

        val tabLayoutParams = binding.tabLayout.layoutParams as FrameLayout.LayoutParams
        tabLayoutParams.topMargin = offsets.top

        binding.gTopGuide.setGuidelineBegin(offsets.top)
        binding.gLeftGuide.setGuidelineBegin(offsets.left)
        binding.gRightGuide.setGuidelineEnd(offsets.right)
    }

    /**
     * Re-applies offsets in case they changed while paused, then listens for further changes;
     * keyboard offset changes are ignored.
     */
    override fun onResume() {
        super.onResume()
        val mainActivity = activity as MainActivity
        updateOffsets(mainActivity.windowOffsets)
        mainActivity.offsetsUpdatesCallbacks.addCallback(FRAGMENT_NAME, object : OffsetUpdates {
            override fun onOffsetsUpdate(offsets: Rect) {
                updateOffsets(offsets)
            }

            override fun keyboardOffsetsChanged(offsets: Rect) {
            }
        })
    }

    /**
     * Unregisters under the same key, so offset updates stop reaching this fragment while it is
     * paused.
     */
    override fun onPause() {
        super.onPause()
        (activity as MainActivity).offsetsUpdatesCallbacks.removeCallback(FRAGMENT_NAME)
    }
}

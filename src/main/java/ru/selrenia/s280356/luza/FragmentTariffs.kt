/*
 * Shows the tariffs page in a WebView and animates the header background in and out with a
 * circular reveal. The view first shows any HTML cached in preferences under TEXT_TARIFFS, or a
 * progress bar if none is cached. It then calls the inherited updateInfo to fetch a fresh copy,
 * and pull-to-refresh calls it again. Window offsets from MainActivity set the header margin and
 * guidelines once at view creation, then again on each resume through a callback that is added in
 * onResume and removed in onPause.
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
import androidx.core.view.doOnPreDraw
import com.google.android.material.circularreveal.CircularRevealCompat
import ru.selrenia.s280356.luza.databinding.FragmentWebPageBinding
import kotlin.math.hypot

/**
 * Key for both addCallback and removeCallback, so onPause removes exactly the callback that
 * onResume added.
 */
private const val FRAGMENT_NAME = "FragmentTariffs"

class FragmentTariffs : FragmentWithWebView() {

    private var _binding: FragmentWebPageBinding? = null

    /**
     * Throws if read after onDestroyView has cleared _binding, so only use it while the view
     * exists.
     */
    internal val binding get() = _binding!!

    private lateinit var tariffsUrl: String

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        if (_binding == null) {
            _binding = FragmentWebPageBinding.inflate(inflater, container, false) }

        val lang = getString(R.string.lang)
        // The language comes from a string resource, so the locale decides it; with lang "en" the
        // query is "?ajax&lang=en&id=2".
        tariffsUrl = "${ru.selrenia.s280356.luza.host}/?ajax&lang=$lang&id=2"

        val mainActivity = (activity as MainActivity)
        updateOffsets(mainActivity.windowOffsets)

        val backgroundColor = ContextCompat.getColor(requireContext(), R.color.colorBackground)
        val textColor = ContextCompat.getColor(requireContext(), R.color.colorBackgroundText)
        binding.tvHeader.text = getString(R.string.main_menu_button_tariffs)

        binding.wvPage.setBackgroundColor(backgroundColor)

        binding.wvPage.settings.javaScriptEnabled = true

        binding.wvPage.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Masking drops the alpha byte and %06x keeps leading zeros: 0xFF00FF00 becomes
                // "00ff00".
                val rgb = "%06x".format(textColor and 0x00ffffff)
                // Runs after every load, whether cached or fetched, and needs JavaScript enabled.
                // The "important" flag stops the page's own CSS from overriding the theme text
                // colour.
                binding.wvPage.loadUrl("javascript:document.body.style.setProperty(\"color\", \"#$rgb\", \"important\");")
            }
        }

        binding.swipeRefreshPage.setOnRefreshListener {
            updateInfo(binding.wvPage, binding.pbPageLoad, binding.swipeRefreshPage,
                    binding.tvNoConnection, binding.noConnection, tariffsUrl, TEXT_TARIFFS)
        }

        // A missing or null value counts as empty. The WebView stays GONE in that case, and only
        // then will updateInfo's error handlers show the no-connection panel. With a cached page,
        // a failed fetch leaves the old page on screen.
        val tariffsText = mainActivity.sPref.getString(TEXT_TARIFFS, "") ?: ""
        if(tariffsText.isEmpty()) {
            binding.wvPage.visibility = View.GONE
            binding.pbPageLoad.visibility = View.VISIBLE
        }
        else {
            binding.wvPage.loadDataWithBaseURL(tariffsUrl, tariffsText, "text/html", "UTF-8", null)
            binding.wvPage.visibility = View.VISIBLE
            binding.pbPageLoad.visibility = View.GONE
        }

        // Fetches on every view creation, even when a cached page is already shown.
        updateInfo(binding.wvPage, binding.pbPageLoad, binding.swipeRefreshPage,
                binding.tvNoConnection, binding.noConnection, tariffsUrl, TEXT_TARIFFS)

        // Start the header reveal once the layout has been measured
        binding.root.doOnPreDraw {
            // Runs before the first draw, once the header has a measured size; before layout the
            // width and height would be 0 and the radius 0.
            animateStart()
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    internal fun animateStart() {
        val menuPos = (activity as MainActivity).getMenuPosition()
        // The view's diagonal, so a 300x400 header gives a radius of 500.
        val radius = hypot(binding.vHeaderBackground.width.toDouble(), binding.vHeaderBackground.height.toDouble()).toInt()

        val animator: Animator = CircularRevealCompat.createCircularReveal(binding.vHeaderBackground, menuPos.x.toFloat(),
            menuPos.y.toFloat(), 0F, radius.toFloat())

        animator.setDuration(1000)
        animator.start()
    }

    /**
     * Mirrors animateStart, shrinking the reveal from the full radius to 0 around the menu
     * position.
     */
    fun animateEnd(){
        val menuPos = (activity as MainActivity).getMenuPosition()
        val radius = hypot(binding.vHeaderBackground.width.toDouble(), binding.vHeaderBackground.height.toDouble()).toInt()

        val animator: Animator = CircularRevealCompat.createCircularReveal(binding.vHeaderBackground, menuPos.x.toFloat(),
            menuPos.y.toFloat(), radius.toFloat(), 0F)

        animator.setDuration(1000)
        animator.start()
    }

    /**
     * The top offset sets both the header's top margin and the top guideline; the side offsets
     * move only the side guidelines.
     */
    private fun updateOffsets(offsets: Rect) {
        (binding.tvHeader.layoutParams as FrameLayout.LayoutParams).topMargin =
            offsets.top
        binding.gTopGuide.setGuidelineBegin(offsets.top)
        binding.gLeftGuide.setGuidelineBegin(offsets.left)
        binding.gRightGuide.setGuidelineEnd(offsets.right)
    }

    override fun onResume() {
        super.onResume()
        val mainActivity = (activity as MainActivity)
        updateOffsets(mainActivity.windowOffsets)
        mainActivity.offsetsUpdatesCallbacks.addCallback(FRAGMENT_NAME, object : OffsetUpdates {
            override fun onOffsetsUpdate(offsets: Rect) {
                updateOffsets(offsets)
            }

            // Keyboard changes do not affect this layout.
            override fun keyboardOffsetsChanged(offsets: Rect) {}

        })
    }

    /**
     * Unregisters before the view can be destroyed, so later offset updates do not reach a null
     * binding.
     */
    override fun onPause() {
        super.onPause()
        (activity as MainActivity).offsetsUpdatesCallbacks.removeCallback(FRAGMENT_NAME)
    }
}

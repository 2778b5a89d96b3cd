/*
 * Loads a server page, chosen by id, into a WebView under a title header, with pull-to-refresh and
 * a circular-reveal animation on the header background. newInstance puts the page id and title
 * into the fragment arguments, onCreate reads them back, and onCreateView builds the request URL
 * and passes the views to the inherited updateInfo, both on creation and on every refresh. When a
 * page finishes loading, a script sets the body text color to the app's theme text color. The
 * header margin and guidelines follow the activity's window offsets, read on creation and resume
 * and then kept current through a callback that exists only between onResume and onPause.
 */
package ru.selrenia.s280356.luza

import android.annotation.SuppressLint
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
import kotlin.jvm.JvmStatic
import kotlin.math.hypot
import ru.selrenia.s280356.luza.databinding.FragmentWebPageBinding

/**
 * Argument keys written by newInstance and read in onCreate; if only one side changes, the value
 * is lost and the defaults of 0 and "" are used instead.
 */
private const val ARG_PAGE_ID = "PageId"
private const val ARG_TITLE = "Title"

/**
 * The same key is passed to addCallback in onResume and removeCallback in onPause, so the removal
 * finds the registration it has to drop.
 */
private const val FRAGMENT_NAME = "FragmentCustomPage"

class FragmentCustomPage : FragmentWithWebView() {

    private var _binding: FragmentWebPageBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView has inflated the layout; nothing
     * in this class sets _binding back to null.
     */
    private val binding get() = _binding!!

    private var pageId = 0
    /**
     * Assigned in onCreateView before the refresh listener that reads it is installed, so the
     * listener never sees it uninitialized.
     */
    private lateinit var url: String
    private var title = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, pageId stays 0 and the header title stays empty.
        arguments?.let {
            pageId = it.getInt(ARG_PAGE_ID)
            title = it.getString(ARG_TITLE) ?: ""
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // An existing binding is reused, so a repeated onCreateView call returns the same views.
        if (_binding == null) _binding = FragmentWebPageBinding.inflate(inflater, container, false)

        // For example, a lang string of "en" and pageId 7 give "<host>/?ajax&lang=en&id=7".
        url = "${ru.selrenia.s280356.luza.host}/?ajax&lang=${getString(R.string.lang)}&id=$pageId"

        // Throws ClassCastException if the hosting activity is not MainActivity; the resume and
        // pause handlers make the same assumption.
        val activity = activity as MainActivity
        // Applies the current insets before the first layout, so the header does not jump when the
        // callback registered in onResume fires.
        updateOffsets(activity.windowOffsets)

        val backgroundColor = ContextCompat.getColor(requireContext(), R.color.colorBackground)
        val textColor = ContextCompat.getColor(requireContext(), R.color.colorBackgroundText)

        binding.tvHeader.text = title
        binding.wvPage.setBackgroundColor(backgroundColor)
        // JavaScript must be enabled for the color script loaded in onPageFinished to run.
        binding.wvPage.settings.javaScriptEnabled = true
        binding.wvPage.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Alpha is masked off and leading zeros kept, e.g. 0xFF333333 gives "333333" and
                // 0xFF000000 gives "000000".
                val rgb = "%06x".format(textColor and 0xffffff)
                // The "important" priority keeps the page's own stylesheet from overriding the
                // injected color.
                binding.wvPage.loadUrl("javascript:document.body.style.setProperty(\"color\", \"#$rgb\", \"important\");")
            }
        }
        // Pull-to-refresh makes the same updateInfo call as the initial load, with the URL built
        // above.
        binding.swipeRefreshPage.setOnRefreshListener {
            with(binding) {
                updateInfo(
                    wvPage,
                    pbPageLoad,
                    swipeRefreshPage,
                    tvNoConnection,
                    noConnection,
                    url,
                    null
                )
            }
        }
        // Loads an empty document with the page URL as its base, so the WebView shows the
        // background color before updateInfo is called below.
        binding.wvPage.loadDataWithBaseURL(url, "", "text/html", "UTF-8", null)
        binding.wvPage.visibility = View.VISIBLE
        binding.pbPageLoad.visibility = View.GONE

        with(binding) {
            updateInfo(wvPage, pbPageLoad, swipeRefreshPage, tvNoConnection, noConnection, url, null)
        }

        // Waits until the first draw pass, because the reveal radius comes from the header's width
        // and height, which are still 0 before layout.
        OneShotPreDrawListener.add(binding.root) {
            animateStart()
        }

        return binding.root
    }

    private fun animateStart() {
        val startPoint = (activity as MainActivity).getMenuPosition()
        // The radius is the header's diagonal: for example, a 300 by 400 header gives 500, which
        // reaches every corner from any start point inside the view.
        val radius = hypot(
            binding.vHeaderBackground.width.toDouble(),
            binding.vHeaderBackground.height.toDouble()
        ).toInt()
        val animator = CircularRevealCompat.createCircularReveal(
            binding.vHeaderBackground, startPoint.x.toFloat(),
            startPoint.y.toFloat(),
            0f, radius.toFloat()
        )
        animator.duration = 1000
        animator.start()
    }

    /**
     * Reverse of animateStart: it shrinks the header reveal from the full diagonal to 0 around the
     * menu position. It must be called while the binding exists, because it reads the header size
     * at call time.
     */
    fun animateEnd() {
        val startPoint = (activity as MainActivity).getMenuPosition()
        val radius = hypot(
            binding.vHeaderBackground.width.toDouble(),
            binding.vHeaderBackground.height.toDouble()
        ).toInt()
        val animator = CircularRevealCompat.createCircularReveal(
            binding.vHeaderBackground, startPoint.x.toFloat(),
            startPoint.y.toFloat(),
            radius.toFloat(), 0f
        )
        animator.duration = 1000
        animator.start()
    }

    private fun updateOffsets(offsets: Rect) {
        (binding.tvHeader.layoutParams as FrameLayout.LayoutParams).topMargin = offsets.top

        // The top, left and right guides take the status-bar and side insets, so the content stays
        // clear of system bars.
        binding.gTopGuide.setGuidelineBegin(offsets.top)
        binding.gLeftGuide.setGuidelineBegin(offsets.left)
        binding.gRightGuide.setGuidelineEnd(offsets.right)
    }

    override fun onResume() {
        super.onResume()
        val activity = activity as MainActivity
        updateOffsets(activity.windowOffsets)

        // Offsets that change while the fragment is resumed are applied at once. Keyboard changes
        // are ignored on this screen.
        activity.offsetsUpdatesCallbacks.addCallback(FRAGMENT_NAME,
            object : OffsetUpdates {
                override fun onOffsetsUpdate(offsets: Rect) {
                    updateOffsets(offsets)
                }
                override fun keyboardOffsetsChanged(offsets: Rect) {}
            })
    }

    /**
     * Removing the callback under the same key stops the activity from calling updateOffsets on a
     * paused fragment.
     */
    override fun onPause() {
        super.onPause()
        (activity as MainActivity).offsetsUpdatesCallbacks.removeCallback(FRAGMENT_NAME)
    }

    companion object {

        /**
         * Builds the fragment through arguments rather than constructor parameters, so onCreate
         * can read the page id and title again after the system recreates the fragment.
         */
        @JvmStatic
        fun newInstance(pageId: Int, title: String) =
            FragmentCustomPage().apply {

                arguments = Bundle().apply {
                    putInt(ARG_PAGE_ID, pageId)
                    putString(ARG_TITLE, title)
                }
            }
    }
}

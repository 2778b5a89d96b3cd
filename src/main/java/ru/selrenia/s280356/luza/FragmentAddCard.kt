/*
 * Loads a card-adding web page in a WebView. getGatewayURL asks getAddCardURL for an address built
 * from the city and user data in MainActivity, then either loads it or shows an error with a retry
 * button. Window and keyboard insets from the activity place the header and four guidelines,
 * through a callback added in onResume and removed in onPause. AddCardWebViewClient ends the flow
 * based on the page addresses it sees.
 */
package ru.selrenia.s280356.luza

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import ru.selrenia.s280356.luza.databinding.FragmentAddCardBinding

private const val FRAGMENT_NAME = "FragmentAddCard"

class FragmentAddCard : Fragment() {
    private var _binding: FragmentAddCardBinding? = null
    private val binding get() = _binding!!
    /**
     * Set once a URL arrives. From then on getGatewayURL returns at once, so later resumes or
     * retry taps do not reload the page.
     */
    private var isLinkRequested: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (_binding == null) {
            _binding = FragmentAddCardBinding.inflate(inflater, container, false)
        }
        val act = activity as MainActivity
        val webView: WebView = binding.wvAddCard
        val webSettings: WebSettings = webView.settings
        webSettings.javaScriptEnabled = true
        // The client keeps the activity so it can change the user's cards and go back.
        val client: WebViewClient = AddCardWebViewClient(act)
        val chromeClient = WebChromeClient()
        webView.webViewClient = client
        webView.webChromeClient = chromeClient
        binding.bRetry.setOnClickListener {
            getGatewayURL()
        }

        updateOffsets(act.windowOffsets)
        // This must follow updateOffsets, which resets the bottom guide to 0. As in
        // keyboardOffsetsChanged, only the keyboard part beyond the window inset counts.
        binding.gBottomGuide.setGuidelineEnd(maxOf(act.keyboardOffsets.bottom - act.windowOffsets.bottom, 0))
        return binding.root
    }
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
    override fun onResume() {
        super.onResume()
        val act = activity as MainActivity
        updateOffsets(act.windowOffsets)
        // Registered under FRAGMENT_NAME and removed by the same key in onPause, so updates reach
        // this screen only while it is resumed.
        act.offsetsUpdatesCallbacks.addCallback(FRAGMENT_NAME, object: OffsetUpdates{
            override fun onOffsetsUpdate(offsets: Rect) {
                updateOffsets(offsets)
            }
            override  fun keyboardOffsetsChanged(offsets: Rect) {
                // Only keyboard height beyond the window's bottom inset lifts the guide: a 900
                // keyboard over a 120 inset gives 780, and a keyboard at or below the inset gives
                // 0.
                var offset = 0
                if(offsets.bottom > act.windowOffsets.bottom) {
                    offset = offsets.bottom - act.windowOffsets.bottom
                }
                binding.gBottomGuide.setGuidelineEnd(offset)
            }
        })
        getGatewayURL()
    }
    override fun onPause() {
        super.onPause()
        (activity as MainActivity).offsetsUpdatesCallbacks.removeCallback(FRAGMENT_NAME)
    }
    private fun getGatewayURL() {
        if(isLinkRequested)
            return
        binding.tvError.visibility = View.GONE
        binding.bRetry.visibility = View.GONE
        binding.pdProgress.visibility = View.VISIBLE
        val act = activity as MainActivity
        // Without a current city or user, no request is sent.
        val city = act.taxiInfo?.currentCityInfo ?: return
        val userInfo = act.userInfo ?: return
        val lang = getString(R.string.lang)
        getAddCardURL(lang, city.id, userInfo.phone, userInfo.auth_dev_id, userInfo.auth_key){url, message, stat ->
            // Nothing to show once the screen has been left.
            if (_binding == null) return@getAddCardURL
            binding.pdProgress.visibility = View.GONE
            if(url != null) {
                isLinkRequested = true
                binding.wvAddCard.loadUrl(url)
            }
            else{
                // A stat of -1 logs the user out and leaves the screen rather than offering a
                // retry.
                if(stat == -1) {
                    act.logoutUser()
                    act.onBackPressed()
                }
                else {
                    binding.tvError.showAnimated()
                    binding.bRetry.showAnimated()
                    binding.tvError.text = getString(R.string.pd_add_card_error, message ?: "?")
                }
            }
        }
    }
    private fun updateOffsets(offsets: Rect){
        // The header's top margin and the top, left and right guides follow the insets. The bottom
        // guide is reset to 0, leaving it to the keyboard handling.
        val params = binding.tvHeader.layoutParams as FrameLayout.LayoutParams
        params.topMargin = offsets.top
        binding.gTopGuide.setGuidelineBegin(offsets.top)
        binding.gBottomGuide.setGuidelineEnd(0)
        binding.gLeftGuide.setGuidelineBegin(offsets.left)
        binding.gRightGuide.setGuidelineEnd(offsets.right)
    }
    class AddCardWebViewClient(val activity: MainActivity) : WebViewClient() {
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view,request, error)
        }
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Log.d("SELRENIA", "Sberbank url: $url")

            // The payment page has finished: add a placeholder card and close the screen
            if(url.contains("finish.html") || url.contains("www.sberbank.ru")) {
                val list = activity.userInfo?.cards
                // The placeholder card has id "-1" and the card_adding text. With no userInfo
                // nothing is added, but the screen still closes.
                list?.add(CardInfo("-1", activity.getString(R.string.card_adding), CardType.OTHER, "", 0, 0, true))
                activity.onBackPressed()
            }
        }
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }
    }
}

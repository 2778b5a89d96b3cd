/*
 * Gives WebView fragments a shared fetch routine. It sends a GET to a URL that returns JSON, loads
 * the JSON "body" string as HTML into the given WebView, and caches it in MainActivity
 * preferences. Both success and failure hide the progress bar and stop the swipe-refresh spinner.
 * An error message appears only when the WebView is still GONE, meaning nothing is on screen yet.
 */
package ru.selrenia.s280356.luza

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.json.JSONException
import org.json.JSONObject

open class FragmentWithWebView : Fragment(){
    /**
     * prefName null means the result is shown but not cached. The url also serves as the base URL,
     * so relative links in the body resolve against it.
     */
    protected fun updateInfo(webView: WebView, progress: ProgressBar,
                           swipeRefreshLayout: SwipeRefreshLayout, tvNoConnection: TextView,
                           noConnection: View, url: String, prefName: String?){
        HttpRequest(url, "GET", null, HttpRequest.RequestType.Json,
            object: HttpRequest.Callbacks{
                override fun onStringResult(result: String) {}

                override fun onJSONResult(result: JSONObject) {
                    progress.visibility = View.GONE
                    swipeRefreshLayout.isRefreshing = false
                    try {
                        // If the "body" field is missing or is not a string, a JSONException
                        // follows, and nothing is loaded or cached.
                        val body = result.getString("body")
                        webView.loadDataWithBaseURL(url, body, "text/html", "UTF-8", null)
                        webView.visibility = View.VISIBLE

                        // Cache the page body for the next start
                        if(prefName != null){
                            with((activity as MainActivity).sPref.edit()){
                                putString(prefName, body)
                                apply()
                            }
                        }
                    }
                    catch (e: NumberFormatException){
                        // A visible WebView already holds a page, such as a cached one, so the
                        // error is not shown over it.
                        if(webView.visibility == View.GONE) {
                            tvNoConnection.setText(R.string.c_fa_unknown_error)
                            noConnection.visibility = View.VISIBLE
                        }
                    }
                    catch (e: JSONException){
                        if(webView.visibility == View.GONE) {
                            tvNoConnection.setText(R.string.c_fa_unknown_error)
                            noConnection.visibility = View.VISIBLE
                        }
                    }
                }

                override fun onCheck(available: Boolean) {}

                override fun onImage(bitmap: Bitmap) {}

                // Network failures follow the same visibility rule as bad JSON but show the
                // connection-error text.
                override fun onError(message: String) {
                    progress.visibility = View.GONE
                    swipeRefreshLayout.isRefreshing = false
                    if(webView.visibility == View.GONE) {
                        tvNoConnection.setText(R.string.c_fr_connection_error)
                        noConnection.visibility = View.VISIBLE
                    }
                }
            }).start()
    }
}

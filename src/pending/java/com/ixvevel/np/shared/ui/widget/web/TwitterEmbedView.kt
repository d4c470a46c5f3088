package com.ixvevel.np.shared.ui.widget.web

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.ixvevel.np.android.volley.VolleyError
import com.ixvevel.np.android.volley.m
import com.ixvevel.np.android.volley.toolbox.JsonObjectRequest
import com.ixvevel.np.networking.NetworkManager
import com.ixvevel.np.networking.NetworkRequest
import com.ixvevel.np.nplogger.AppLogger

import org.json.JSONObject

/**
 * Embed view that fetches a tweet's oEmbed HTML and renders it, staying hidden until the markup
 * loads.
 */
class TwitterEmbedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : EmbedWebView(context, attrs, defStyleAttr) {
    init {
        // Returning true only for move events consumes scrolls inside the tweet, while taps still
        // reach the WebView.
        setOnTouchListener { v, event -> isMoveEvent(v, event) }
    }

    private fun isMoveEvent(v: View?, event: MotionEvent): Boolean {
        return event.action == MotionEvent.ACTION_MOVE
    }

    /**
     * Hides the view when there is no HTML or the network manager is not ready; otherwise loads
     * the markup with the Twitter base URL so relative links resolve against it.
     */
    private fun setupTweetData(html: String?) {
        if (TextUtils.isEmpty(html) || !NetworkManager.getInstance()
                .isReady
        ) {
            visibility = GONE
        } else {
            try {
                loadDataWithBaseURL(TWEETS_URL, html.toString(), "text/html", "utf-8", null)
            } catch (e: Exception) {
                AppLogger.printException(e)
            }
        }
    }

    fun loadTweet(tweetID: String?, requestManager: NetworkRequest?) {
        // Hidden until the response arrives and the page finishes loading.
        visibility = GONE
        // An empty id only hides the view; the request below is still built and sent with that id.
        if (TextUtils.isEmpty(tweetID)) {
            setupTweetData(null)
        }
        // maxwidth is the full device width in pixels from the system display metrics, e.g. 1080
        // on a 1080-pixel-wide screen.
        val url = ("https://publish.twitter.com/oembed?url=https://twitter.com/twitter/status/"
                + tweetID + "&maxwidth=" + Resources.getSystem().displayMetrics.widthPixels
                + "&lang=en&align=center")
        val view = this
        val request = JsonObjectRequest(url,
            null,
            { networkResponse, response ->
                onTweetLoaded(view, networkResponse, response)
            },
            { error ->
                onTweetError(
                    view,
                    error
                )
            })
        // Nothing is requested when requestManager is null, and the view then stays hidden.
        requestManager?.addWithRetryPolicy(request)
    }

    override fun hasStoryBackground(): Boolean {
        return false
    }

    override val embedType: String
        get() = "Twitter"

    companion object {
        private const val TWEETS_URL = "https://twitter.com"

        /**
         * Success and failure both route through setupTweetData; a response without "html" gives
         * an empty string and hides the view.
         */
        private fun onTweetLoaded(
            view: com.ixvevel.np.shared.ui.widget.web.TwitterEmbedView?,
            networkResponse: m?,
            response: JSONObject?
        ) {
            view?.setupTweetData(response?.optString("html"))
        }

        private fun onTweetError(
            view: com.ixvevel.np.shared.ui.widget.web.TwitterEmbedView?,
            error: VolleyError?
        ) {
            view?.setupTweetData(null)
        }
    }
}

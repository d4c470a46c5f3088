/*
 * Forwards the page events of this WebView's own client to an optional WebDetailCallbacks
 * listener, so a host screen can react to page start, page finish, load errors and link taps
 * without installing a client of its own. The client is installed once in init, and each handler
 * reads webCallbacks at the moment the event arrives. A listener assigned or cleared after
 * construction therefore takes effect from the next event. With no listener, events get only the
 * default WebViewClient handling and links load inside the view.
 */
package com.ixvevel.np.shared.ui.widget.web

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixvevel.np.shared.ui.fragment.news.detail.WebDetailCallbacks
import com.ixvevel.np.nplogger.AppLogger

open class AdWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    /**
     * Null means no listener; each handler checks it at call time, so it can be swapped at any
     * point in the view's life.
     */
    var webCallbacks: WebDetailCallbacks? = null

    init {
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                AppLogger.debug(
                    "EmbedWebView",
                    "onPageFinished: url ${url}"
                )
                if (webCallbacks != null) {
                    webCallbacks?.onPageFinished(view, url)
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (webCallbacks != null) {
                    webCallbacks?.onPageStarted(view, url, favicon)
                }
            }
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                if (webCallbacks != null) {
                    webCallbacks?.onReceivedError(view, request, error)
                }

            }

            // Returning false lets the WebView load the URL itself, so with no listener every link
            // stays in this view; with a listener its answer decides, and true keeps the WebView
            // from loading it. A null request reaches the listener as a null url.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url?.toString()
                AppLogger.debug("AdWebView", "shouldOverrideUrlLoading: $url")
                return if (webCallbacks != null) {
                    webCallbacks!!.shouldOverrideUrlLoading(view, url)
                } else false
            }
        }
    }
}

package com.ixvevel.np.shared.ui.widget.web

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.ThemeUtils
import com.ixvevel.np.shared.appwidget.WidgetDrawables
import com.ixvevel.np.shared.ui.fragment.news.detail.WebDetailCallbacks
import com.ixvevel.np.shared.utils.AnalyticsTracker
import com.ixvevel.np.shared.utils.AppUtils2

/**
 * WebView for embedded content that, with no webCallbacks set, shows itself only after a page
 * finishes and hides on start or error.
 */
open class EmbedWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {
    var webCallbacks: WebDetailCallbacks? = null
    var viewTitle: String? = null

    init {
        val settings: WebSettings = settings
        webChromeClient = WebChromeClient()
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.loadsImagesAutomatically = true
        settings.defaultTextEncodingName = "UTF-8"
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        settings.useWideViewPort = false
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
        isScrollContainer = false
        // Each override forwards to webCallbacks when it is set, otherwise it applies the default
        // visibility and link handling shown here.
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (webCallbacks != null) {
                    if (webCallbacks != null) {
                        webCallbacks!!.onPageStarted(view, url, favicon)
                    }
                } else {
                    // Without callbacks the view stays hidden while loading, so a half-loaded
                    // embed is never shown.
                    visibility = GONE
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                AppLogger.debug("EmbedWebView", "onPageFinished: url $url")
                if (webCallbacks != null) {
                    if (webCallbacks != null) {
                        webCallbacks!!.onPageFinished(view, url)
                    }
                } else {
                    this@EmbedWebView.visibility = VISIBLE
                }
                // Runs whether or not callbacks are set, so the story background is applied after
                // every finished load.
                applyStoryBackground(view)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                if (webCallbacks != null) {
                    if (webCallbacks != null) {
                        webCallbacks!!.onReceivedError(view, request, error)
                    }
                } else {
                    this@EmbedWebView.visibility = GONE
                }
            }

            // Every link tap is tracked first; with no callbacks it opens in the external browser
            // and returns true, so this WebView never navigates away itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                AppLogger.debug("EmbedWebView", "shouldOverrideUrlLoading: $url")
                trackTap()
                return if (webCallbacks != null) {
                    webCallbacks!!.shouldOverrideUrlLoading(view, url)
                } else openExternalUrl(url)
            }
        }
    }

    /**
     * Picks the dark or default story colour from the current theme mode; subclasses can turn this
     * off through hasStoryBackground.
     */
    private fun applyStoryBackground(view: WebView?) {
        if (hasStoryBackground()) {
            // Theme mode 1 is the dark theme
            val color =
                if (ThemeUtils.Companion.getThemeMode(context) == 1) R.color.dark_story_bg else R.color.default_story_bg
            if (view != null) {
                view.setBackgroundColor(WidgetDrawables.getColor(context, color))
            }
        }
    }

    /**
     * Sends the event under category "Embed-" plus embedType, so a Twitter embed reports as
     * "Embed-Twitter".
     */
    private fun trackTap() {
        if (isTapTrackingEnabled) {
            AnalyticsTracker.trackEventWithCategory(
                context,
                "Embed-" + embedType,
                "Tap",
                viewTitle
            )
        }
    }

    /**
     * Always returns true, which tells the WebView the URL was handled and must not load in place;
     * a failed browser launch is only logged.
     */
    protected fun openExternalUrl(webUrl: String?): Boolean {
        AppUtils2.openUrlInBrowser(context, webUrl)
        return true
    }

    /**
     * Override points that let subclasses change the background, tap tracking and analytics
     * category.
     */
    open fun hasStoryBackground(): Boolean {
        return true
    }

    open val isTapTrackingEnabled: Boolean
        get() = true

    open val embedType: String
        get() = "Default"
}

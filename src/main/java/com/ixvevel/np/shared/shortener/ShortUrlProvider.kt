/*
 * Produces a short link for shared content and hands the result to a UrlCallback. If the builder
 * already carries a URL, that URL is returned without a request. Otherwise the base URL is put
 * into the stored endpoint template and requested from the network. Every path ends in
 * notifyCallback with a URL or null, and the callback itself may be null. The endpoint is kept in
 * preferences under "urlShortener", so a value set once is restored by later instances.
 */
package com.ixvevel.np.shared.shortener

import android.content.Context
import android.text.TextUtils
import app.request.JsonBodyModelRequest
import com.ixvevel.np.android.volley.NetworkResponse
import com.ixvevel.np.android.volley.VolleyError
import com.ixvevel.np.core.base.BaseComponent
import com.ixvevel.np.core.base.NetworkComponent
import com.ixvevel.np.core.di.ServiceLocator
import com.ixvevel.np.data.model.share.ShareImage
import com.ixvevel.np.networking.NetworkManager
import com.ixvevel.np.networking.NetworkRequest
import com.ixvevel.np.shared.adcontrol.AppComponent
import com.ixvevel.np.shared.ui.PrefsHelper
import com.ixvevel.np.shared.utils.ShareContent

class ShortUrlProvider(context: Context) : BaseComponent(context) {


    private val requestQueue: NetworkRequest?

    private var shortenerEndpoint: String? = null


    init {
        val networkManager = NetworkComponent.getNetworkManager(context)
        // A request queue tagged with this instance's string form; if it is null, canShorten stops
        // any request.
        requestQueue = networkManager.newRequest(this.toString())

        shortenerEndpoint = PrefsHelper.getPreferences(context).getString("urlShortener", null)
    }


    fun shortenUrl(builder: ShareContent.Builder, callback: UrlCallback?) {

        // A ready-made URL wins, and the base URL is only shortened when none is set.
        if (!TextUtils.isEmpty(builder.getUrl())) {
            val url = builder.getUrl()
            notifyCallback(url, callback)
            return
        }

        requestShortUrl(builder.getBaseUrl(), callback)

    }

    /**
     * Updates the endpoint in memory and in preferences, so instances built later start with it.
     */
    fun setShortenerEndpoint(endpoint: String?) {
        this.shortenerEndpoint = endpoint

        PrefsHelper.getPreferences(context).edit()
            .putString("urlShortener", endpoint)
            .apply()
    }

    private fun requestShortUrl(url: String?, callback: UrlCallback?) {
        // Answers null at once for an empty URL, or when canShorten reports that no request can be
        // made.
        if (TextUtils.isEmpty(url) || canShorten()) {
            notifyCallback(null, callback)
            return
        }

        val modelClass = ShareImage::class.java
        // The endpoint must contain the "<url>" placeholder; for example "api?u=<url>" with "x"
        // becomes "api?u=x". The URL is inserted as-is, without encoding.
        val requestUrl = shortenerEndpoint.toString().replace("<url>", url.toString())

        val provider = this

        val request = JsonBodyModelRequest(
            modelClass, requestUrl,
            NetworkResponse.ResponseListener<ShareImage> { response, result ->
                onShortenSuccess(provider, callback, response, result)
            },
            { error ->
                onShortenError(provider, callback, error)
            }
        )

        requestQueue?.addWithRetryPolicy(request)
    }


    private fun onShortenSuccess(
        provider: ShortUrlProvider,
        callback: UrlCallback?,
        response: NetworkResponse<*>?,
        responseObject: ShareImage
    ) {
        // The response's url field is passed on as is, whether or not it is null.
        provider.notifyCallback(responseObject.url, callback)
    }

    private fun onShortenError(
        provider: ShortUrlProvider,
        callback: UrlCallback?,
        error: VolleyError?
    ) {
        // A failed request ends the same way as a skipped one, with null.
        provider.notifyCallback(null, callback)
    }

    private fun notifyCallback(url: String?, callback: UrlCallback?) {
        callback?.onResult(url)
    }

    /**
     * Returns true when a request cannot be made: no queue, no endpoint, or the network manager is
     * not ready.
     */
    private fun canShorten(): Boolean {
        return requestQueue == null || TextUtils.isEmpty(shortenerEndpoint) ||
                !NetworkManager.getInstance().isReady
    }

    companion object {
        @JvmStatic
        fun getShortUrlProvider(context: Context): ShortUrlProvider {
            // Returns the shared instance held by the app's AppComponent rather than building a
            // new one.
            return (ServiceLocator.getComponent(context) as AppComponent).shareManager
        }
    }

    fun interface UrlCallback {
        fun onResult(url: String?)
    }
}

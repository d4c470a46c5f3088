package com.ixvevel.np.shared.adcontrol

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.google.gson.Gson
import com.ixvevel.np.android.volley.Response
import com.ixvevel.np.android.volley.VolleyError
import com.ixvevel.np.core.base.NetworkComponent
import com.ixvevel.np.core.di.ServiceLocator
import com.ixvevel.np.data.model.dottedline.CountryResponse
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.cache.ArticleCache
import com.ixvevel.np.shared.prefs.PrefsHelper
import app.request.JsonBodyModelRequest

class UserLocationManager(context: Context) : Response.Listener<CountryResponse>, Response.ErrorListener {

    private val appContext: Context = context.applicationContext
    val networkClient = NetworkComponent.getNetworkFactory(context).getRequestManager(toString())
    val cache = ArticleCache(context)

    var location: CountryResponse? = readSavedLocation(context)
        private set

    private var lastQuery: String? = null
    private var requestInFlight = false

    /**
     * The request is skipped when the URL is empty, when a request is already in flight, when the
     * URL equals the last one asked for, or while the saved expiry time has not passed.
     */
    fun fetchLocation(url: String?) {
        if (!needsRefresh(url)) {
            return
        }
        // lastQuery is recorded before the expiry check. A URL rejected during the wait therefore
        // counts as asked, and it is not retried until a different URL comes in.
        lastQuery = url
        val nextAttempt = PrefsHelper.getLong(appContext, "keyGeoApiLocationTime", 0L)
        if (System.currentTimeMillis() <= nextAttempt) {
            return
        }
        val request = JsonBodyModelRequest(CountryResponse::class.java, url, this, this)
        request.V(1)
        request.e0(false)
        networkClient.addWithRetryPolicy(request)
        AppLogger.debug("UserLocationManager", url)
        // The flag is cleared only by onErrorResponse or n. Until one of them runs, every call
        // returns early.
        requestInFlight = true
    }

    private fun needsRefresh(query: String?): Boolean {
        if (requestInFlight || TextUtils.isEmpty(query)) {
            return false
        }
        return TextUtils.isEmpty(lastQuery) || !lastQuery.equals(query)
    }

    override fun onErrorResponse(error: VolleyError) {
        requestInFlight = false
    }

    /**
     * A successful response replaces the in-memory location and saves it, which also starts a new
     * wait period.
     */
    override fun n(response: Response<CountryResponse>, responseObject: CountryResponse) {
        requestInFlight = false
        location = responseObject
        writeLocation(appContext, responseObject)
    }

    companion object {

        /**
         * Appends the resolved country code query parameter when a location is available.
         */
        @JvmStatic
        fun withCountryCode(context: Context?, url: String?): String? {
            if (context == null || TextUtils.isEmpty(url)) {
                return url
            }
            val manager = getUserLocationManager(context)
            val location = manager.location
            if (location == null || TextUtils.isEmpty(location.code)) {
                return url
            }
            val builder = Uri.parse(url).buildUpon()
            builder.appendQueryParameter("cc", location.code)
            return builder.build().toString()
        }

        /**
         * This expects ServiceLocator.get to return an AppComponent, and the cast throws
         * otherwise.
         */
        fun getUserLocationManager(context: Context): UserLocationManager {
            return (ServiceLocator.get(context) as AppComponent).locationManager
        }

        /**
         * Missing or unparseable saved JSON gives null, so location starts out empty.
         */
        private fun readSavedLocation(context: Context): CountryResponse? {
            try {
                val cached = PrefsHelper.getString(context, "keyGeoApiLocation", null)
                if (!TextUtils.isEmpty(cached)) {
                    return Gson().fromJson(cached, CountryResponse::class.java)
                }
            } catch (e: Exception) {
                AppLogger.printException(e)
            }
            return null
        }

        private fun writeLocation(context: Context, data: CountryResponse?) {
            if (data == null) return
            try {
                val value = Gson().toJson(data)
                val editor = PrefsHelper.getPrefs(context).edit()
                editor.putString("keyGeoApiLocation", value)
                // the saved location is not refetched for 8 hours
                val expiry = System.currentTimeMillis() + 28800000
                editor.putLong("keyGeoApiLocationTime", expiry)
                editor.apply()
            } catch (e: Exception) {
                AppLogger.printException(e)
            }
        }
    }
}

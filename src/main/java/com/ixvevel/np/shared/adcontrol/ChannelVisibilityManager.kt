/*
 * Fetches a live-status map from a channel API and answers per-channel lookups from it. The single
 * instance, created by getManager, wipes its in-memory and stored cache at construction.
 * fetchChannelVisibility then either answers straight from the in-memory map or sends a
 * high-priority network request whose first success fills the map. Each call gets at most one
 * success callback, or the failure callback on error.
 */
package com.ixvevel.np.shared.adcontrol

import android.content.Context
import android.content.SharedPreferences
import com.ixvevel.np.android.volley.NetworkResponse
import com.ixvevel.np.android.volley.VolleyError
import com.ixvevel.np.android.volley.VolleyRequest
import app.request.LenientJsonRequest
import com.ixvevel.np.data.model.livetv.LiveStatus
import com.ixvevel.np.data.model.livetv.LiveStatusMap
import com.ixvevel.np.networking.NetworkRequest
import com.ixvevel.np.shared.ui.PrefsHelper

class ChannelVisibilityManager private constructor(context: Context) {
    private val prefs: SharedPreferences = PrefsHelper.getPreferences(context)
    private var channelVisibilityCache: LiveStatusMap? = null

    init {
        // Removes entries left in preferences, so a new process starts with no cached map.
        this.clearCache()
    }

    interface ChannelVisibilityCallback {
        fun onVisibilityLoaded(status: LiveStatus?)

        fun onVisibilityFailed(error: VolleyError?)
    }

    private fun clearCache() {
        channelVisibilityCache = null
        val editor = prefs.edit()
        editor.remove("pref_channel_visibility")
        editor.remove("pref_channel_visibility_time")
        editor.apply()
    }

    val cachedVisibility: LiveStatusMap?
        get() = channelVisibilityCache

    fun fetchChannelVisibility(
        requestManager: NetworkRequest, channelApiUrl: String?,
        channelId: String?,
        channelVisibilityCallback: ChannelVisibilityCallback
    ) {
        val cachedResult = channelVisibilityCache
        if (cachedResult != null) {
            // A cached map answers synchronously and no request is made. Because the cache is only
            // written while empty, the map is never refreshed within the process.
            channelVisibilityCallback.onVisibilityLoaded(cachedResult.findStatus(channelId))
            return
        }

        // Local to this call, so it guards only this request's callbacks, not those of other
        // callers.
        var answered = false
        val request: VolleyRequest<*> = LenientJsonRequest(
            LiveStatusMap::class.java, channelApiUrl,
            { _: NetworkResponse<LiveStatusMap>?, responseObject: LiveStatusMap ->
                // Only the first response fills the cache; each call's callback hears the first
                // response to its own request (a cached copy and then the fresh one may both come)
                if (cachedVisibility == null) {
                    channelVisibilityCache = responseObject
                }
                if (!answered) {
                    answered = true
                    channelVisibilityCallback.onVisibilityLoaded(responseObject.findStatus(channelId))
                }
            }, { error -> channelVisibilityCallback.onVisibilityFailed(error as? VolleyError) })

        request.priority = com.android.volley.Request.Priority.HIGH
        // Requests are not merged: calls made before the first response arrives each send their
        // own.
        requestManager.addWithRetryPolicy(request)
    }

    companion object {
        private var instance: ChannelVisibilityManager? = null

        @JvmStatic
        fun getManager(context: Context): ChannelVisibilityManager? {
            // The first caller's context decides which preferences the instance uses; later
            // contexts are ignored.
            if (instance == null) {
                instance = ChannelVisibilityManager(context)
            }

            return instance
        }
    }
}

/*
 * Keeps one AppConfig root feed for the app. It reads the feed first from a disk cache keyed by
 * the feed URL and otherwise loads it over the network, then hands it to waiting AdConfigListener
 * callbacks and to the master feed manager. addListener starts the chain, disk work and deferred
 * requests run through MasterFeedManager.post, and the periodic update check runs on a main-thread
 * Handler. After each response or error, a timer fetches the check-update URL; when its t_date is
 * newer than the last server time, the feed is fetched again with a timestamp suffix. The flags
 * requestInFlight, diskLoadPending and refreshPending stop a second load, disk read or timer from
 * starting.
 */
package com.ixvevel.np.shared.rootfeed

import android.content.Context
import android.text.TextUtils
import com.ixvevel.np.android.volley.NetworkResponse
import com.ixvevel.np.android.volley.VolleyError
import com.ixvevel.np.android.volley.VolleyRequest
import com.ixvevel.np.android.volley.toolbox.JsonObjectRequest
import com.ixvevel.np.baseutils.util.DateUtils
import com.ixvevel.np.core.base.NetworkComponent
import com.ixvevel.np.core.util.FontManager
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.config.AppConfig
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.MasterFeedManager
import com.ixvevel.np.shared.adcontrol.PubCacheUtils
import com.ixvevel.np.shared.adcontrol.RecommendSections
import com.ixvevel.np.shared.ui.PrefsHelper
import org.json.JSONObject

class RootFeedLoader internal constructor(val appContext: Context) :
    NetworkResponse.ResponseListener<AppConfig>, NetworkResponse.ErrorListener {

    /**
     * Stays null until a disk or network load succeeds, and addListener and onError branch on it.
     */
    private var rootFeed: AppConfig? = null
    /**
     * Shared fallback from getResponseOrEmpty, so callers never receive null.
     */
    private val emptyResponse = AppConfig()
    private var cachedTitle: String? = null

    /**
     * Set when a feed request is queued and cleared only by onResponse or onError, so
     * requestRootFeed and refreshIfDue do nothing in between.
     */
    private var requestInFlight = false
    private var diskLoadPending = false
    /**
     * Server date plus EXPIRE_TIME; once the clock passes it, isRefreshDue reports true.
     */
    private var expiresAt: Long = 0
    /**
     * Holds the Last-Modified time of the latest response, or its server date when that is zero,
     * and the update check compares t_date against it.
     */
    private var lastServerTime: Long = 0
    private var refreshPaused = false
    /**
     * True from scheduling the update timer until its check answers, an error arrives or refresh
     * is toggled, which blocks a second timer.
     */
    private var refreshPending = false
    /**
     * Appended to the feed URL. It becomes "&ts=<t_date>" when the check finds a newer feed and
     * stays set for later requests.
     */
    private var urlSuffix: String? = ""
    private val handler by lazy(MainHandlerSupplier)

    private val requestManager by lazy {
        NetworkComponent.getNetworkManager(appContext)
            .newRequest(this.toString())
    }

    /**
     * Read once at construction, so saveRootFeedUrl does not change the URL of this instance.
     */
    val rootFeedUrl = fetchRootFeedUrl(appContext)
    /**
     * Listeners are one-shot: both notify paths copy and then clear the set, so each added
     * listener hears a single result.
     */
    private val listeners = HashSet<AdConfigListener?>()

    private fun notifyListeners() {
        log("loadingRootFeedsNotify ")
        // Runs on every successful load, whether or not anyone is waiting, and requires rootFeed
        // to be set.
        MasterFeedManager.getMasterManager(appContext).applyMasterFeed(rootFeed!!)
        if (listeners.isEmpty()) return
        // Iterating a snapshot lets callbacks call addListener again without changing the set
        // being looped over.
        val listeners = HashSet(listeners)
        this.listeners.clear()
        for (listener in listeners) {
            listener ?: continue
            listener.onRootFeedLoaded(rootFeed!!)
        }
    }

    /**
     * With now false, the call is reposted through MasterFeedManager and repeated there with now
     * true; nothing happens while a request is already in flight.
     */
    private fun requestRootFeed(now: Boolean) {
        if (requestInFlight) return

        if (now) {
            log("sendRootFeedRequest")
            val request = createRequest()
            request.priority = com.android.volley.Request.Priority.HIGH
            request.setMaxRetries(1)
            requestManager.addWithRetryPolicy(request)

            requestInFlight = true
        } else {
            val master = MasterFeedManager.getMasterManager(appContext)
            master.post { requestRootFeed(true) }
        }
    }

    /**
     * Sends the check-update request; success and failure both end in handleRefreshResponse, with
     * failure passing null.
     */
    private fun sendRefreshRequest(url: String) {
        log("SendRefreshRequest-$url")
        val request = JsonObjectRequest(
            url, null,
            { _, response: JSONObject -> handleRefreshResponse(response) }
        ) { handleRefreshResponse(null) }
        request.setMaxRetries(1)
        requestManager.addWithRetryPolicy(request)
    }

    /**
     * True once expiresAt lies in the past, and always true before any response has set it.
     */
    private fun isRefreshDue(): Boolean {
        return expiresAt < System.currentTimeMillis()
    }

    /**
     * Schedules one update check after refreshTime ms (REFRESH_TIME, 120000, by default). It skips
     * scheduling when refresh is paused, a check is already pending, or the feed has no
     * check-update URL.
     */
    private fun startRefreshTimer(refreshTime: Long = REFRESH_TIME) {
        val debugMsg = StringBuilder("startRefreshTimer")
        try {
            debugMsg.append(" $refreshPaused-$refreshPending")
            if (!refreshPaused && !refreshPending) {
                val url = rootFeed?.urls?.getCheckUpdateUrl()
                if (!TextUtils.isEmpty(url)) {
                    debugMsg.append("-startTimer-$refreshTime")
                    refreshPending = true
                    // Drops every queued message on this handler, so at most one timer callback
                    // exists.
                    handler.removeCallbacksAndMessages(null)
                    handler.postDelayed({
                        // A pause can arrive during the delay, and then only the pending flag is
                        // released, with no network call.
                        if (refreshPaused) {
                            refreshPending = false
                        } else {
                            sendRefreshRequest(url.toString())
                        }
                    }, refreshTime)
                }
            }

        } catch (e: Exception) {
            AppLogger.printException(e)
        }
        log(debugMsg.toString())
    }

    /**
     * isDue true means refresh only if expired, so an unexpired feed just gets the timer; isDue
     * false always requests. For example, addListener with forceFetch true passes false and
     * fetches again at once.
     */
    private fun refreshIfDue(isDue: Boolean, now: Boolean = false) {
        if (requestInFlight) return
        if (isDue && !isRefreshDue()) {
            startRefreshTimer()
            return
        } else {
            requestRootFeed(now)
        }
    }

    /**
     * For example, with urlSuffix "&ts=123" the URL is rootFeedUrl followed by "&ts=123". The Play
     * Store and coachmark flags travel into the request for the model it builds.
     */
    private fun createRequest(): VolleyRequest<AppConfig> {
        val url =
            rootFeedUrl + (if (!TextUtils.isEmpty(urlSuffix)) urlSuffix else "")
        val isPlayStoreEnabled =
            appContext.resources.getBoolean(R.bool.isPlayStoreEnabled)
        val shouldShowCoachmark = RecommendSections.shouldShowCoachmark(appContext)
        log("Url: $url")
        return RootFeedRequest(
            isPlayStoreEnabled,
            shouldShowCoachmark,
            url,
            this,
            AppConfig::class.java
        )
    }

    /**
     * For example, server date S gives expiresAt = S + 14,400,000 ms. Disk loads pass now false,
     * so their listeners are notified through MasterFeedManager.post.
     */
    private fun handleResponse(response: NetworkResponse<AppConfig>, now: Boolean) {
        if (rootFeed == null) return
        val cacheEntry = response.cacheEntry
        val serverTime = cacheEntry.serverDate
        val lastUpdate = cacheEntry.lastModified
        expiresAt = serverTime + EXPIRE_TIME
        lastServerTime = if (lastUpdate > 0) lastUpdate else serverTime
        diskLoadPending = false
        if (now) {
            notifyListeners()
        } else {
            val master = MasterFeedManager.getMasterManager(appContext)
            master.post { notifyListeners() }
        }
    }

    /**
     * A missing or unparseable t_date gives 0, which is never newer, so the timer just restarts. A
     * newer date triggers an immediate fetch with that date as the ts suffix.
     */
    private fun handleRefreshResponse(json: JSONObject?) {
        log("RefreshResponse: $json")
        val date = parseDate(json?.optString("t_date"))
        if (lastServerTime > 0 && date > lastServerTime) {
            urlSuffix = "&ts=$date"
            requestRootFeed(true)
        } else {
            refreshPending = false
            startRefreshTimer()
        }
    }

    /**
     * diskLoadPending keeps addListener from starting a second disk read, and every failure falls
     * back to a deferred network request.
     */
    private fun loadFromDiskCache() {
        log("load from pubCache disk")
        diskLoadPending = true
        val master = MasterFeedManager.getMasterManager(appContext)
        master.post {
            val feed = loadFromDisk(appContext, rootFeedUrl, createRequest())
            if (feed != null) {
                log("load from pubCache disk success")
                try {
                    rootFeed = feed.result
                    handleResponse(feed, false)
                    // After a disk hit, the feed is fetched again only if the cached copy's
                    // four-hour window has passed.
                    refreshIfDue(true)
                } catch (e: Exception) {
                    AppLogger.printException(e)
                    // A cached feed that throws while being applied is wiped, so later disk loads
                    // no longer find it.
                    clearAll(appContext)
                    log("load from pubCache disk failed:" + e.message)
                    requestRootFeed(false)
                }
            } else {
                log("load from pubCache disk failed")
                requestRootFeed(false)
            }
        }
    }

    /**
     * Snapshots and clears the set, then delivers the error through MasterFeedManager.post.
     */
    private fun notifyListenersOfError(e: VolleyError) {
        if (listeners.isEmpty()) return
        val listeners = HashSet(listeners)
        this.listeners.clear()
        val master = MasterFeedManager.getMasterManager(appContext)
        master.post {
            for (listener in listeners) {
                listener ?: continue
                listener.onRootFeedError(e)
            }
        }
    }

    /**
     * Saves successful responses to disk under the current URL, notifies listeners synchronously,
     * then rearms the update timer.
     */
    override fun onResponse(response: NetworkResponse<AppConfig>, responseObject: AppConfig) {
        log("OnResponse")
        rootFeed = responseObject
        requestInFlight = false
        refreshPending = false
        if (response.isSuccess()) saveToDisk(appContext, rootFeedUrl, response)
        handleResponse(response, true)
        startRefreshTimer()
    }

    /**
     * true resumes refresh and schedules a check after 50 ms. false pauses it, and a timer
     * callback already posted will only reset refreshPending.
     */
    fun toggleRefresh(now: Boolean) {
        log("toggleRefreshRootFeed:$now")

        if (now) {
            refreshPaused = false
            refreshPending = false
            startRefreshTimer(50)
        } else {
            refreshPending = false
            refreshPaused = true
        }
    }

    /**
     * Errors reach listeners only while no feed is held, and the update timer is rearmed either
     * way.
     */
    override fun onError(error: VolleyError) {
        log("load Error")
        requestInFlight = false
        diskLoadPending = false
        refreshPending = false

        startRefreshTimer()

        if (rootFeed == null) {
            notifyListenersOfError(error)
        }
    }

    /**
     * Without a feed, the listener waits and a disk load starts unless one is pending. With a
     * feed, the listener is answered at once and the feed is fetched again when forced or expired.
     */
    fun addListener(listener: AdConfigListener?, forceFetch: Boolean) {
        if (rootFeed == null) {
            if (listener != null) listeners.add(listener)
            if (!diskLoadPending) loadFromDiskCache()
        } else {
            listener?.onRootFeedLoaded(rootFeed!!)
            refreshIfDue(!forceFetch, true)
        }
    }

    /**
     * The title is computed once, and later calls return the first value whatever langCode they
     * pass.
     */
    fun getCachedTitle(langCode: Int): String? {
        if (cachedTitle == null) cachedTitle =
            FontManager.getInstance(
                appContext
            ).getLanguage(appContext, langCode)
        return cachedTitle
    }

    fun getResponseOrEmpty(): AppConfig {
        return rootFeed ?: emptyResponse
    }

    companion object Helper {
        /**
         * 4 h = 14,400,000 ms freshness window, added to the server date.
         */
        private const val EXPIRE_TIME = (4 * 60 * 60 * 1000).toLong()
        /**
         * 2 min = 120,000 ms between update checks.
         */
        private const val REFRESH_TIME = (2 * 60 * 1000).toLong()

        private val log: (m: String) -> Unit = {
            AppLogger.debugInit("RootFeed", it)
        }

        @JvmStatic
        fun fetchRootFeedUrl(context: Context): String {
            // A URL stored by saveRootFeedUrl overrides the bundled resource value.
            val preferences = PrefsHelper.getPreferences(context)
            val rootFeedUrl = preferences.getString("rootFeedUrlKey", null)
            return rootFeedUrl ?: context.getString(R.string.rootFeedUrl)
        }

        @JvmStatic
        fun saveRootFeedUrl(context: Context, url: String) {
            val preferences = PrefsHelper.getPreferences(context)
            preferences.edit()
                .putString("rootFeedUrlKey", url)
                .apply()
        }

        @JvmStatic
        fun clearAll(context: Context) {
            val preferences = PrefsHelper.getPreferences(context)
            preferences.edit()
                .remove("rootFeedPrefKey")
                .apply()

            PubCacheUtils.clearCache(context)

            val master = MasterFeedManager.getMasterManager(context)
            master.loadFeed(null)

        }

        private const val df = "dd MMM yyyy HH:mm:ss"

        /**
         * Any parse failure yields 0, which handleRefreshResponse treats as not newer.
         */
        private fun parseDate(date: String?): Long {
            try {
                return DateUtils.parseDateToMillis(df, date)
            } catch (e: Exception) {
                return 0
            }
        }

        private fun <T : JsonModel> loadFromDisk(
            context: Context,
            rootFeedUrl: String?,
            request: VolleyRequest<T>
        ): NetworkResponse<T>? {
            val preferences = PrefsHelper.getPreferences(context)
            val lastUrl = preferences.getString(
                "rootFeedPrefKey", ""
            )
            var rootFeed: NetworkResponse<T>? = null
            // The cache is used only when it was saved for the same feed URL, so a changed URL
            // forces a network load.
            if (lastUrl != null && lastUrl == rootFeedUrl) {
                rootFeed = PubCacheUtils.loadCached(
                    context, "rootFeedSaveDataFileName",
                    request
                )
            }
            return rootFeed
        }

        private fun <T : JsonModel> saveToDisk(
            context: Context,
            rootFeedUrl: String?,
            response: NetworkResponse<T>
        ) {
            val preferences = PrefsHelper.getPreferences(context)
            // The URL is stored beside the data so loadFromDisk can match it later.
            preferences.edit()
                .putString("rootFeedPrefKey", rootFeedUrl)
                .apply()
            PubCacheUtils.saveToCache(context, "rootFeedSaveDataFileName", response)
        }

    }
}

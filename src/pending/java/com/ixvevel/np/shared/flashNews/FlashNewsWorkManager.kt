/*
 * Runs as a WorkManager worker that, only while the app is in the background, loads the master
 * feed, fetches the flash news list, downloads images for up to eight items and hands them to a
 * foreground service as notification data. doWork blocks its background thread on a one-count
 * latch while the work moves through listener callbacks: master feed loaded, then the feed
 * request, then its response or error. Every ending path, including failures, empty results,
 * exhausted retries and stopping, counts the latch down so doWork can return.
 */
package com.ixvevel.np.shared.flashNews

import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

import flashdata.FlashNotificationData
import flashdata.FlashNotificationItem

import com.bumptech.glide.Glide
import com.ixvevel.np.android.volley.VolleyError
import com.ixvevel.np.android.volley.VolleyRequest
import com.ixvevel.np.android.volley.VolleyResponse
import com.ixvevel.np.nplogger.NpLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.concurrent.CountDownLatch

import appstate.AppState

import feedmanager.MasterFeedManager

import listener.MasterFeedListener

import newsutil.NewsItemUtils

import networking.VolleyProvider

import feed.Feed
import feed.FeedLoadedEvent

import imageurl.ImageUrlHelper

import newsitem.NewsListItem

import response.FeedResponse

import cache.ResponseCache

class FlashNewsWorkManager(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams),
    MasterFeedListener, VolleyResponse.ErrorListener, VolleyResponse.Listener<FeedResponse> {
    /**
     * Queue reused for every request of this worker, filled on first use by getRequestQueue.
     */
    private var requestQueue: ResponseCache? = null
    private var currentUrl: String? = null
    internal var feed: Feed? = null
    /**
     * Stays null unless the flash news config supplies an id; getNewsData then falls back to a
     * list id of 1.
     */
    private var listId: Long? = null
    private var hasMore: Boolean = true
    /**
     * Counts retries after network errors; retryFetch allows four, so at most five requests go out
     * per run.
     */
    private var retryCount = 0
    private val dispatcher = Dispatchers.Default
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope for the others.
     */
    private val scope = CoroutineScope(dispatcher + SupervisorJob())
    /**
     * Opened by whichever callback ends the work; further countDown calls after it reaches zero
     * have no effect.
     */
    private val done = CountDownLatch(1)

    private fun createRequest(defaultURL: String?, forceRefresh: Boolean, isImmediate: Boolean): VolleyRequest<FeedResponse>? {
        // A null or empty URL yields no request, and requestFeed then ends the work.
        if (defaultURL.isNullOrEmpty()) return null
        return FeedRequest(defaultURL, this, FeedResponse::class.java).apply {
            if (isImmediate) setPriority(VolleyRequest.Priority.IMMEDIATE)
            // requestFeed always passes true for both flags, so each request is immediate and uses
            // this cache mode.
            if (forceRefresh) setCacheMode(1)
        }
    }

    override fun onMasterFeedFailed(error: Any) { done.countDown() }

    private fun extractItems(responseObject: FeedResponse): List<NewsListItem> {
        val list: List<NewsListItem> = NewsItemUtils.getDetailItems(responseObject.newsListItems)
        // Caps the list at eight: with 12 detail items only the first 8 are kept.
        return if (list.size > 8) list.subList(0, 8) else list
    }
    private fun buildImageUrl(newsItem: NewsListItem): String {
        return ImageUrlHelper.getImageUrl(feed, newsItem.getImageId())

    }

    private fun buildTypedTitle(newsListItem: NewsListItem): String {
        // Types 6 and 11 count as photos and 3 and 15 as videos, so a type 3 item titled Storm
        // gives Video-Storm.
        val type = when (newsListItem.type) {
            6, 11 -> "Photo"
            3, 15 -> "Video"
            else -> "Article"
        }
        return "$type-${newsListItem.title}"
    }

    private suspend fun getNewsData(newsList: List<NewsListItem>):FlashNotificationData{
        // Runs on the IO dispatcher because each Glide future's get blocks until its bitmap
        // arrives.
        return withContext(Dispatchers.IO) {
            val flashNotificationItemList = mutableListOf<FlashNotificationItem>()
            newsList.forEach {
                val glideUrl = Glide.with(applicationContext).asBitmap().load(buildImageUrl(it)).submit()
                val isVideo = it.type == 3 || it.type == 15
                // A failed image load is logged, and the item is still added with a null bitmap.
                val bitmap = try {
                    glideUrl.get()
                } catch (e: Exception) {
                    NpLogger.logException(e)
                    null
                }
                val item = FlashNotificationItem(it.uid, it.title as String, bitmap, it.deepLink, isVideo, buildTypedTitle(it))
                flashNotificationItemList.add(item)
            }
            FlashNotificationData(flashNotificationItemList, listId ?: 1, hasMore)
        }
    }

    override fun onResponse(url: VolleyResponse<FeedResponse>?, responseObject: FeedResponse) {
        // A response without a result ends the work without a notification.
        if (url?.result != null) {
            val items = extractItems(responseObject)
            if (items.size <= 0) { done.countDown(); return }
            // The finally block releases the latch even if loading images or starting the service
            // throws.
            scope.launch(Dispatchers.Main) {
                try {
                    val newspaperModel = getNewsData(items)
                    startNotificationService(newspaperModel)
                } finally { done.countDown() }
            }
        } else done.countDown()
    }

    override fun doWork(): Result {
        // In the foreground nothing is requested and the worker returns success at once.
        if (!AppState.isInForeground(applicationContext)) {
            // This worker is the listener, so onMasterFeedLoaded or onMasterFeedFailed drives the
            // rest of the run.
            MasterFeedManager.getInstance(applicationContext).requestMasterFeed(this)
            done.await()
        }
        // Success is returned once the feed load and notification, run through the listener
        // callbacks, have finished or failed within this work run.
        return Result.success()
    }

    override fun onStopped() {
        super.onStopped()
        // Releases doWork when the system stops the work before a callback has ended it.
        done.countDown()
    }

    override fun onMasterFeedLoaded(loadMasterFeed: FeedLoadedEvent) {
        applyMasterFeed(loadMasterFeed)
    }

    /**
     * Retries the flash news URL of the stored feed, the same one applyMasterFeed requested.
     */
    private fun retryFetch() = if (retryCount < 4) {
        retryCount += 1
        requestFeed(feed?.getFlashNewsUrl())
    } else done.countDown()

    private fun applyMasterFeed(event: FeedLoadedEvent) {
        feed = event.getFeed()
        currentUrl = event.getPublicationInfo().getUrl()
        listId = event.getFlashNewsConfig().getListId()
        hasMore = event.getFlashNewsConfig().hasMore()
        requestFeed(feed?.getFlashNewsUrl())
    }

    private fun requestFeed(url: String?) {
        val request = createRequest(url, true, true)
        if (request != null) getRequestQueue().add(request) else done.countDown()
    }

    /**
     * The queue is looked up by this worker's toString and then kept in requestQueue.
     */
    private fun getRequestQueue() = requestQueue ?: VolleyProvider.getInstance(applicationContext).getQueue(toString()).also {
        requestQueue = it
    }

    override fun onErrorResponse(e: VolleyError?) {
        // Only errors carrying a network response are retried; any other error ends the work at
        // once.
        if (e?.getNetworkResponse() != null) {
            retryFetch()
            NpLogger.logException(e)
        } else done.countDown()
    }

    private fun startNotificationService(data: FlashNotificationData){
        try {
            val intent = Intent(applicationContext, FlashNewsForegroundService::class.java)
            intent.putExtra("isInitialization" , true)
            intent.putExtra("flashNotificationData", data)
            ContextCompat.startForegroundService(applicationContext, intent)
        }catch (e: Exception){
            NpLogger.logException(e)
        }
    }
}

/*
 * Prefetches the start of videos into a shared download cache in the background. addMediaSources
 * builds a cached media source for each config, wraps it in a Downloader stored in a weak map
 * keyed by that config, and launches preCacheVideo for it. cancelPreCache and clearCache use the
 * map to cancel running downloads, and an entry drops out once its config is no longer referenced
 * elsewhere. The context is read once at construction and passed to every cache lookup.
 */
package `in`.slike.player.v3

import android.content.Context
import android.net.Uri
import android.util.Log

import eu.b1_2

import g6.a_2 as Downloader

import `in`.slike.player.v3.network.DownloadUtil
import `in`.slike.player.v3.network.ExoPlayerFactory
import `in`.slike.player.v3core.ConfigLoader
import `in`.slike.player.v3core.configs.MediaConfig
import `in`.slike.player.v3core.utils.CoreUtilsBase

import java.util.WeakHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoCaching() {
    private val TAG = "VideoCaching"
    private val coroutineScope:CoroutineScope =    CoroutineScope(b1_2.b())
    private var weakHashMap: WeakHashMap<MediaConfig, Downloader>? = WeakHashMap()
    private val context: Context?

    init {
        context = CoreUtilsBase.getLastContextUsingReflection()
    }
    private suspend fun preCacheVideo(uri: Uri,downloader: Downloader) = withContext(b1_2.b()) {
        val result: Result<Unit> = runCatching {
            Log.d(TAG, "precache video ${DownloadUtil.getCache(context).g().size} map: ${DownloadUtil.getCache(context).g()}")
            val alreadyCached = DownloadUtil.getCache(context).m(uri.toString(), 0,0)
            // If the cache check is true, nothing is downloaded; otherwise the downloader runs
            // with a progress callback.
            if(alreadyCached){
                Log.d(TAG, "video has been cached, return")
            }else {
                downloader.a ({ contentLength: Long, bytesDownloaded: Long, percentDownloaded: Float ->
                    // Stop once the configured prefetch size has been downloaded
                    if (bytesDownloaded >= ConfigLoader.get().getShortsConfig().getPrefetchSizeinBytes())
                        // The check only runs when progress is reported, so a little more than the
                        // limit may be stored, e.g. a report at 520,000 bytes against a 500,000
                        // limit.
                        downloader.cancel()
                    Log.d(TAG, "uri: $uri , bytesDownloaded: $bytesDownloaded, percentDownloaded: $percentDownloaded")
                })
            }
        }
        result.onSuccess{
            Log.d(TAG, "Cache success  ")
        }
        result.onFailure {
            // Failures other than InterruptedException are logged with a stack trace;
            // interruptions are dropped without logging.
            if (it !is InterruptedException) {
                Log.d(TAG, "Cache fail with exception: $it}")
                it.printStackTrace()
            }
        }
    }
    fun addMediaSources(mediaConfigs:ArrayList<MediaConfig>) {
        mediaConfigs.forEach {
            if (it.getURL() == null )
                // This return leaves addMediaSources itself, not just the lambda, so configs after
                // the first null URL are not cached.
                return
            val mediaSourcePair = ExoPlayerFactory.buildCachedMediaSource(it, Uri.parse(it.getURL()))
            val downloader = Downloader(mediaSourcePair.first, mediaSourcePair.second)
            weakHashMap?.put(it, downloader)
            val uri = Uri.parse(it.getURL())
            cacheVideo(uri,downloader)
        }

    }
    fun cacheVideo(uri: Uri,downloader: Downloader){
        // Returns at once; the download runs in a coroutine on coroutineScope.
        coroutineScope.launch {
            preCacheVideo(uri,downloader)
        }
    }
    fun cancelPreCache() {
        weakHashMap?.values?.forEach {
            it.cancel()
        }
    }

    fun clearCache(mediaConfig: MediaConfig) {
        deleteCache(mediaConfig)
    }
    fun deleteAllCache() {
        Log.d(TAG, "deleteAllCache: ")
    }
    private fun deleteCache(mediaConfig: MediaConfig) {
        weakHashMap?.get(mediaConfig)?.cancel()
        val uri = Uri.parse(mediaConfig.getURL())
        if (uri.toString().contains("master.m3u8")) {
            // For a playlist like …/clip/master.m3u8 the prefix is …/clip/, and every cache entry
            // containing it is passed to l; for non-HLS URLs the download is only cancelled.
            val hlsUriPrefix =uri.toString().split("master.m3u8")
            //remove all cache of the corresponding video hls segment
            DownloadUtil.getCache(context).g().forEach {
                if (it.contains(hlsUriPrefix[0])) {
                    DownloadUtil.getCache(context).l(it)
                    Log.d(TAG, "precache video after delete ${DownloadUtil.getCache(context).g().size} map: ${DownloadUtil.getCache(context).g()}")

                }
            }
        }
    }
}

/*
 * Shows a vertically swiped feed of short videos inside the given frame, backed by a ViewPager2
 * and one shared SlikePlayer2 instance. Construction starts an asynchronous load: either the
 * playlist feed directly, or a media-id lookup that resolves a playlist id first. Each feed item
 * is parsed into a MediaConfig and appended to mediaConfigs, and the pager adapter is then rebuilt
 * from that list. An OnPageChangeCallback does the per-page work once a page settles: it reads the
 * page's views from item tags, prefetches neighbouring items and attaches the player to that page.
 * The class also implements IMediaStatus, and its status, ad-status and error handlers use the
 * same per-page view fields to toggle the poster, controls, loader, swipe lock and error screen.
 */
package `in`.slike.player.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.dravenix.netkit.exception.HttpException

import network.NetworkClient

import `in`.slike.player.ui.views.dotsLoader.DotsLoader
import `in`.slike.player.v3.SlikePlayer2
import `in`.slike.player.v3.VideoCaching
import `in`.slike.player.v3.ads.AdShortsPlayer
import `in`.slike.player.v3.models.PlyHls
import `in`.slike.player.v3.models.PlyStreams
import `in`.slike.player.v3.models.ShortsData
import `in`.slike.player.v3core.AdsStatus
import `in`.slike.player.v3core.ConfigLoader
import `in`.slike.player.v3core.IMediaStatus
import `in`.slike.player.v3core.K
import `in`.slike.player.v3core.KMMCommunication
import `in`.slike.player.v3core.Status
import `in`.slike.player.v3core.configs.MediaConfig
import `in`.slike.player.v3core.configs.ShortsConfig
import `in`.slike.player.v3core.ui.RenderingObjects
import `in`.slike.player.v3core.utils.CoreUtilsBase
import `in`.slike.player.v3core.utils.Pair
import `in`.slike.player.v3core.utils.SAException

import org.json.JSONObject

import request.HttpRequest

import method.HttpMethod

import response.HttpResponse
import response.ResponseCallback

/**
 * shortsview is emptied and receives the inflated pager layout. iMediaStatus receives load errors
 * and is handed to the player on every playMedia call. An empty playlistId makes init resolve the
 * playlist from the configured media id instead.
 */
class ShortsPlayerView(
    shortsview: FrameLayout,
    val iMediaStatus: IMediaStatus,
    val shortsControlListener: ShortsControlListener,
    val playlistId: String
) : IMediaStatus {
    private val TAG = "ShortsPlayerView"

    /**
     * Ordered list behind the adapter. parseEachData appends to it, rotate replaces it, and
     * onPageScrolled removes items that are not streamType 2, so indices shift after a removal.
     */
    private var mediaConfigs: ArrayList<MediaConfig> = arrayListOf()
    /**
     * Holds -1 until the first page settles, then the last settled page. onPageSelected reads it
     * as the page being left and to tell the swipe direction; showErrorScreen and end-of-item
     * state 15 read it as the current item.
     */
    private var oldPosition: Int = -1
    private var verticalVideoControls: VerticalVideoControls? = null
    private var viewPagerAdapter: VerticalAdapter? = null
    private var verticalControlLayout: FrameLayout? = null
    private var imagePoster: ImageView? = null
    private var progress_bar: ProgressBar? = null
    private var viewPager: ViewPager2? = null

    private var view: View? = null
    private var errorLayout: RelativeLayout? = null
    private var errorRetry: Button? = null
    private var txterror: TextView? = null
    private var shareModel: ShareModel? = null
    private var ivAdMute: ImageView? = null
    /**
     * Index in mediaConfigs of the item matching shortsConfig.startId; createViewPager uses it
     * only when swipeShortsToId is set.
     */
    private var swipedIndex: Int = 0
    private var swipeUpTextCount = 0
    private var rlContainer: RelativeLayout? = null
    private var dotsLoader: DotsLoader? = null
    private var swipeShortsToId = false
    private var adShortsPlayer: AdShortsPlayer? = null
    private var adrequested = false
    private var shouldShowErrorAfterAd = false
    private var videoCaching: VideoCaching? = null
    private var countAfterAd = 0
    /**
     * Set as soon as a media-id lookup starts, so the fallback in getData's onError triggers at
     * most one lookup.
     */
    private var mediaIdLookupStarted = false
    /**
     * createViewPager can run more than once (for example when a next playlist is loaded). The
     * adapter is replaced each time, but the page callback is set up only on the first call.
     */
    private var pageCallbackRegistered = false


    init {
        // The inflater comes from the last context found through CoreUtilsBase, not from
        // shortsview's own context.
        val inflater =
            CoreUtilsBase.getLastContextUsingReflection().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = inflater.inflate(R.layout.viewpager2_shorts, null)

        viewPager = view?.findViewById(R.id.pager)
        // Keeps four pages on each side built, so their view holders and item tags exist when
        // onPageSelected and onPageScrolled look them up.
        viewPager?.offscreenPageLimit = 4

        progress_bar = view?.findViewById(R.id.progress_bar)

        shortsview.removeAllViews()
        shortsview.addView(view)

        // These global player flags are set before any media is created; destroy sets
        // isShortsPlayer back to false.
        ConfigLoader.get().playerConfig.isShortsPlayer = true
        ConfigLoader.get().isNewAdPlayer = true
        ConfigLoader.get().playerConfig.isPostrollEnabled = false

        adShortsPlayer = AdShortsPlayer()
        videoCaching = VideoCaching()

        // With no playlist id but a media id, the lookup runs and startId is set to the media id,
        // so the feed later opens on that item. In every other case, including both ids empty, the
        // given playlist id is loaded as is.
        if(playlistId.isEmpty() && ConfigLoader.get().shortsConfig.mediaId.isNotEmpty())
        {
            fetchPlaylistIdFromMediaId(ConfigLoader.get().shortsConfig.mediaId)
            ConfigLoader.get().shortsConfig.startId = ConfigLoader.get().shortsConfig.mediaId
        }
        else
        {
            populateData(playlistId)
        }

    }


    /**
     * Records the playlist id in shortsConfig, derives the SSID from it, registers the component
     * keys, and then requests the feed. The same path is used for fallback and next playlists.
     */
    private fun populateData(id: String) {

        ConfigLoader.get().shortsConfig.playlistId = id
        val ssid = CoreUtilsBase.getSSID(id,true)

        KMMCommunication.setComponentKeys(ssid, "1", id)

        // The feed address is the fixed base, then the playlist id, then the "_v.json" suffix.
        val url: String = "https://player.example/feed/playlist/" + id + "_v.json"

        getData(url)
    }

    private fun getData(url: String) {

        val httpRequest = HttpRequest(url, HttpMethod.GET)
        // The request key is registered with the shared NetworkClient before execute is called.
        NetworkClient.instance().register(httpRequest.requestKey(), 1)
        httpRequest.execute(object : ResponseCallback {
            override fun onError(exception: HttpException) {
                // When the playlist feed fails, the code falls back to the media-id lookup if a
                // media id exists and no lookup has been made yet. Otherwise it reports an error
                // with code 404.
                if (ConfigLoader.get().shortsConfig.mediaId.isNotEmpty() && !mediaIdLookupStarted) {
                    fetchPlaylistIdFromMediaId(ConfigLoader.get().shortsConfig.mediaId)
                    ConfigLoader.get().shortsConfig.startId = ConfigLoader.get().shortsConfig.mediaId
                } else {
                    iMediaStatus.onError(SAException("Invalid playlist ID", 404))
                }
            }

            override fun onSuccess(response: HttpResponse) {
                // A null body is silently ignored. Any exception while parsing an item is caught
                // below, which skips the remaining items, leaves the progress bar visible and
                // skips createViewPager.
                response.body()?.let { data ->
                    try {
                        Log.d(TAG, "onSuccess: ${data}")
                        val parentJson = JSONObject(data)
                        parentJson.optString("plid")
                        val listJson = parentJson.optJSONArray("items")
                        if (listJson != null && listJson.length() > 0) {
                            // Items are appended in feed order, so page index equals feed index
                            // until rotate or a removal changes the list.
                            for (i in 0..listJson.length() - 1) {
                                val eachItem = listJson.optJSONObject(i)
                                parseEachData(eachItem)

                            }
                        }
                        // The progress bar is hidden only after every item has parsed.
                        progress_bar?.visibility = View.GONE
                        createViewPager()
                    } catch (ex: java.lang.Exception) {
                        Log.d(TAG, "exception: ${ex.message}")
                    }
                }
            }
        })
    }

    private fun createViewPager() {
        // With a start id found in the feed, the list is rotated so that item becomes page 0. For
        // example, five items with a match at index 3 become the order 3, 4, 0, 1, 2. The flag is
        // then cleared so a later rebuild doesn't rotate again.
        if (!ConfigLoader.get().shortsConfig.startId.isNullOrEmpty() && swipeShortsToId == true) {
            rotate(mediaConfigs, swipedIndex, mediaConfigs.size)
            swipeShortsToId = false
        }

        val context = CoreUtilsBase.getLastContextUsingReflection()
        // A new adapter over the current list is created on every call.
        viewPagerAdapter = VerticalAdapter(context, mediaConfigs)
        viewPager?.adapter = viewPagerAdapter
        if (pageCallbackRegistered) return
        pageCallbackRegistered = true
        viewPager?.g(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Scroll state 1 is ViewPager2's dragging state. While the user drags, only the
                // seekbar is hidden and no page setup runs.
                if (viewPager != null && viewPager?.scrollState == 1) {
                    verticalVideoControls?.hideSeekbar()
                    return
                }

                // Setup runs when the offset reaches zero pixels, meaning the page has settled,
                // and only once per new position because oldPosition is compared.
                if (positionOffsetPixels == 0 && oldPosition != position) {
                    val recyclerView: RecyclerView =
                        viewPager?.get(0) as RecyclerView
                    //Position is the index you want in the ViewPager2 adapter
                    val holder: RecyclerView.ViewHolder? = recyclerView.k0(position)
                    if (holder != null && holder.itemView != null) {
                        // Swiping stays locked until a player or ad status unlocks it: player
                        // states 42, 9, 6 and 15, or ad states 27 and 46.
                        lockScreenSwipe()

                        // Each view is read from a tag on the itemView. A missing tag makes the
                        // non-null cast throw; only the reload button's tag is checked for null
                        // first.
                        verticalControlLayout = holder.itemView!!.getTag(R.id.custom_control) as FrameLayout
                        imagePoster = holder.itemView!!.getTag(R.id.shorts_poster) as ImageView
                        errorLayout = holder.itemView!!.getTag(R.id.error_layout) as RelativeLayout
                        txterror = holder.itemView!!.getTag(R.id.txterror) as TextView
                        if(holder.itemView!!.getTag(R.id.reload) != null) errorRetry = holder.itemView!!.getTag(R.id.reload) as Button
                        val mplayer = SlikePlayer2.get()
                        if(mplayer != null) verticalVideoControls?.updateMute(mplayer.isMuted())
                        val flContainer = holder.itemView!!.getTag(R.id.fl_player_container) as FrameLayout
                        rlContainer = holder.itemView!!.getTag(R.id.rl_container) as RelativeLayout

                        // Only items marked streamType 2 in parseEachData are played. Any other
                        // item is removed from the list and the adapter is notified of the
                        // removal.
                        if (mediaConfigs[position].streamType == 2)
                            addPlayer(position, flContainer)
                        else {
                            viewPager?.j(position + 1, true)
                            mediaConfigs.removeAt(position)
                            viewPagerAdapter?.notifyItemRemoved(position)
                        }
                    } else {
                        unlockScreenSwipe()
                    }
                    oldPosition = position
                    verticalVideoControls?.showSeekbar()
                } else
                    verticalVideoControls?.showSeekbar()

            }

            // Resets adrequested on every selection. It fades the poster back in on the page being
            // left, trims the cache, triggers ads, and builds fresh controls and a share model for
            // the new page.
            override fun onPageSelected(position: Int) {
                Log.d(TAG, "The selected page is $position")
                adrequested = false

                val recyclerView: RecyclerView = viewPager?.get(0) as RecyclerView
                //Position is the index you want in the ViewPager2 adapter
                val holder: RecyclerView.ViewHolder? = recyclerView.k0(oldPosition)

                if (holder?.itemView != null) {
                    if (holder.itemView?.getTag(R.id.shorts_poster) != null) {
                        val poster = holder.itemView?.getTag(R.id.shorts_poster) as ImageView
                        // Restoring the left page's poster alpha means it shows its poster again
                        // when revisited, until hidePoster fades it out.
                        fadeIn(poster, 800L)
                    }
                }

                if(CoreUtilsBase.isNetworkAvailable()) {
                    // The cache of the item four pages behind the swipe direction is cleared,
                    // matching the offscreen limit. Going from page 5 to 6 clears item 2; going
                    // from 6 to 5 clears item 9 if it exists.
                    if (position > oldPosition) {
                        val index = position - 4
                        if (index >= 0)
                            clearOtherCache(mediaConfigs[index])

                    } else if (position < oldPosition) {
                        val index = position + 4
                        if (index < mediaConfigs.size) {
                            clearOtherCache(mediaConfigs[index])
                        }
                    }
                }

                val holder1: RecyclerView.ViewHolder? = recyclerView.k0(position)
                if (holder1?.itemView != null) {
                    // Ads are managed unless both the shorts and the player skip-ad flags are
                    // true.
                    if (!ConfigLoader.get().getShortsConfig().getSkipAd() || !ConfigLoader.get().getPlayerConfig().isSkipAd()) {
                        adShortsPlayer?.manageAds()
                    }

                    verticalControlLayout = holder1.itemView.getTag(R.id.custom_control) as FrameLayout
                    shareModel = ShareModel()
                    shareModel?.title = mediaConfigs[position].title.toString()
                    shareModel?.mediaId = mediaConfigs[position].slikeID.toString()
                    shareModel?.imgUrl = mediaConfigs[position].poster.toString()
                    // Controls are rebuilt for every selected page and receive the whole list, the
                    // position and the share data for that item.
                    verticalVideoControls = verticalControlLayout?.let {
                            VerticalVideoControls(
                                it,
                                SlikePlayer2.get(),
                                mediaConfigs,
                                position,
                                shareModel,
                                shortsControlListener
                            )
                    }
                    // The count starts at 0 and grows by one per selection, so with swipeUpCount 2
                    // the hint shows on the first three selections.
                    if (swipeUpTextCount <= ConfigLoader.get().shortsConfig.swipeUpCount)
                        verticalVideoControls?.showSwipeUpText(true)
                    else
                        verticalVideoControls?.showSwipeUpText(false)

                    val mplayer = SlikePlayer2.get()
                    if(mplayer != null) verticalVideoControls?.updateMute(mplayer.isMuted())
                }
                swipeUpTextCount++

                if (position == mediaConfigs.size - 1) {
                    playlistEndAction(position)
                }
            }
        })
    }

    /**
     * Only alpha is animated to 0; the view's visibility is left unchanged.
     */
    private fun fadeOutAndHideImage(view: View, duration: Long) {
          view.animate()?.alpha(0.0f)?.duration = duration
    }

    private fun fadeIn(view: View, duration: Long) {
        Log.d("shortsdebug", "fadeIn: ")
        view.animate()?.alpha(1.0f)?.duration = duration
    }

    /**
     * Builds the item's base folder from the first cdn entry and pairs of sid characters. For sid
     * "abcdef12", ut 1 gives folders ab/cd/abcdef12/, ut 2 gives ab/cd/ef/abcdef12/, ut 3 gives
     * cd/ef/abcdef12/, and any other ut gives "". cdnList must be non-empty and sid long enough
     * for the substrings, or the call throws.
     */
    private fun generateCommonUrl(cdnList: ArrayList<String>, sid: String, ut: Int): String {
        return when (ut) {
            1 -> {
                val cdn = cdnList[0]
                val nl1 = sid.substring(0, 2)
                val nl2 = sid.substring(2, 4)
                "https://$cdn/$nl1/$nl2/$sid/"
            }
            2 -> {
                val cdn = cdnList[0]
                val nl1 = sid.substring(0, 2)
                val nl2 = sid.substring(2, 4)
                val nl3 = sid.substring(4, 6)
                "https://$cdn/$nl1/$nl2/$nl3/$sid/"
            }
            3 -> {
                val cdn = cdnList[0]
                val nl2 = sid.substring(2, 4)
                val nl3 = sid.substring(4, 6)
                "https://$cdn/$nl2/$nl3/$sid/"
            }
            else -> ""
        }
    }

    /**
     * Turns one feed item into a ShortsData and a MediaConfig and appends the config to
     * mediaConfigs. Poster, image, thumb and the HLS URL are all built on the common base URL.
     */
    private fun parseEachData(json: JSONObject) {
        val shorts = ShortsData()
        val config = MediaConfig()
        val id = json.optString("mid")
        shorts.mid = id

        shorts.name = json.optString("name")
        shorts.description = json.optString("description")
        shorts.path = json.optString("path")
        shorts.msid = json.optString("msid")

        json.optJSONObject("streams")?.let {
            shorts.streams = parseStreams(it)
        }

        // Only an "at" of video or audio marks the item as streamType 2, and only those items get
        // a URL and are played.
        if (shorts.streams?.at == "video" || shorts.streams?.at == "audio")
            config.streamType = 2

        val cdn = json.optJSONArray("cdn")

        if (cdn != null && cdn.length() > 0) {
            for (k in 0..cdn.length() - 1) {
                shorts.cdn.add(cdn.get(k) as String)
            }
        }

        var commonUrl: String? = null
        var hls: String

        // parseStreams sets a missing ut to 0, and generateCommonUrl returns "" for that.
        if (shorts.streams?.sid != null && shorts.streams != null) {
            commonUrl = generateCommonUrl(shorts.cdn, shorts.streams?.sid!!, shorts.streams?.ut!!)
        }

        val images = json.optJSONObject("images")
        if (images != null) {
            shorts.poster = commonUrl.toString() + images.optString("poster")
            shorts.image = commonUrl.toString() + images.optString("image")
            shorts.thumb = commonUrl.toString() + images.optString("thumb")
        }

        // An empty base from generateCommonUrl switches to the item's own hls "u" value with https
        // prepended. Otherwise the base gets hls/master.m3u8 appended, for example
        // ab/cd/abcdef12/hls/master.m3u8 under the cdn host.
        if (commonUrl.toString().length != 0) {
            hls = commonUrl.toString() + "hls/master.m3u8"
        } else {
            val un = shorts.getStreams()?.hls?.u
            hls = "https://$un"
        }

        config.title = shorts.name
        config.desc = shorts.description
        // The poster is copied only when it contains "https".
        if (shorts.getPoster() != null && shorts.getPoster()?.contains("https") == true) {
            config.poster = shorts.getPoster()
        }
        config.slikeID = shorts.mid
        config.setPoster("${shorts.image}")

        if (config.streamType == 2) {
            config.setURL(hls, 2)
        }


        mediaConfigs.add(config)

        // The start item matches on either sid or mid. If several items match, the last one wins
        // because swipedIndex is overwritten.
        if (shorts.streams?.sid == ConfigLoader.get().shortsConfig.startId || shorts.mid == ConfigLoader.get().shortsConfig.startId) {
            swipeShortsToId = true
            swipedIndex = mediaConfigs.indexOf(config)
        }
    }

    /**
     * The flag is set before anything else, so a failing feed request afterwards reports an error
     * instead of starting a second lookup.
     */
    private fun fetchPlaylistIdFromMediaId(mediaId: String) {
        mediaIdLookupStarted = true
        val getMediaIdUrl = CoreUtilsBase.getMediaStreamBaseUrl()
        // mediaId needs at least six characters. For "ab1234xy" the two path parts are "12" and
        // "34", filled into the base template together with the app base URL and the id twice.
        val nl1 = mediaId.substring(2, 4)
        val nl2 = mediaId.substring(4, 6)
        val mapittoUrl = String.format(getMediaIdUrl, CoreUtilsBase.getAppBaseURL(), nl1, nl2, mediaId, mediaId)

        val mappedUrlToGet = "$mapittoUrl?_of=2"

        val httpRequest = HttpRequest(mappedUrlToGet, HttpMethod.GET)
        NetworkClient.instance().register(httpRequest.requestKey(), 1)
        httpRequest.execute(object : ResponseCallback {
            override fun onError(exception: HttpException) {
                Log.d(TAG, "onError: ${exception.stackTrace}")
                // A failed lookup is reported as an invalid media id with code 404.
                iMediaStatus.onError(SAException("Invalid media ID", 404))
            }

            override fun onSuccess(response: HttpResponse) {
                response.body()?.let { data ->
                    try {
                        val jsonObject = JSONObject(data)
                        var playlistId = jsonObject.optString("playlist_id")

                        // optString returns "" for a missing key, so a missing or empty
                        // playlist_id goes here. The shorts fallback is tried first, then the
                        // general config fallback; with neither set, nothing more happens and no
                        // error is reported.
                        if (playlistId?.isEmpty() != false) {
                            if (ConfigLoader.get().shortsConfig.fallbackplaylist.isNotEmpty()) {
                                populateData(ConfigLoader.get().shortsConfig.fallbackplaylist)
                            } else if (ConfigLoader.get().config.fallbackplaylist.isNotEmpty())
                                populateData(ConfigLoader.get().config.fallbackplaylist.toString())
                            return@let
                        }
                        populateData(playlistId)

                    } catch (ex: java.lang.Exception) {
                        Log.d(TAG, "exception: ${ex.message}")
                    }
                }
            }
        })
    }

    /**
     * Missing keys become "" for strings and 0 for ut, and hls stays unset when absent.
     */
    private fun parseStreams(jsonObj: JSONObject): PlyStreams {
        val obj = PlyStreams()
        obj.sid = jsonObj.optString("sid")
        obj.at = jsonObj.optString("at")
        obj.ut = jsonObj.optInt("ut")
        jsonObj.optJSONObject("hls")?.let { obj.hls = parseHls(it) }
        return obj
    }

    private fun parseHls(jsonObj: JSONObject): PlyHls {
        val obj = PlyHls()
        obj.u = jsonObj.optString("u")
        return obj
    }

    /**
     * Moves items from index x onward to the front, keeping their order. x 0 keeps the list as is;
     * n is not read.
     */
    private fun rotate(arr: ArrayList<MediaConfig>, x: Int, n: Int) {
        val subarray1 = arr.slice(IntRange(x, arr.size - 1))
        val subarray2 = arr.slice(IntRange(0, x - 1))
        mediaConfigs = (subarray1 + subarray2) as ArrayList<MediaConfig>
    }

    /**
     * LOOP, and NEXT_PLAYLIST with no next ids, both call the pager with index 0. NEXT_PLAYLIST
     * with ids loads only the first id; its items are appended to the existing mediaConfigs and
     * the adapter is rebuilt. Any other value does nothing.
     */
    private fun playlistEndAction(position: Int) {
        when (ConfigLoader.get().shortsConfig.endPlaylist) {
            ShortsConfig.EndPlaylistAction.LOOP -> viewPager?.j(0, false)
            ShortsConfig.EndPlaylistAction.NEXT_PLAYLIST -> {
                if (ConfigLoader.get().shortsConfig.nextPlaylistID.size > 0) {
                    populateData(ConfigLoader.get().shortsConfig.nextPlaylistID[0])
                } else {
                    viewPager?.j(0, false)
                }
            }
            else -> {
            }
        }
    }

    private fun hideControl(hide: Boolean) {
        if (hide) {
            verticalControlLayout?.visibility = View.GONE
        } else {
            verticalControlLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * The fade runs only when alpha is not already at the target, so repeated calls don't restart
     * the animation.
     */
    private fun hidePoster(hide: Boolean) {
        if (hide) {
            if (imagePoster != null && (imagePoster?.alpha ?: 0.0f) > 0.0f) {
                fadeOutAndHideImage(imagePoster!!, 800L)
            }
        } else {
            if (imagePoster != null && (imagePoster?.alpha ?: 1.0f) < 1.0f) {
                fadeIn(imagePoster!!, 800L)
            }
        }
    }

    /**
     * Creates a new three-dot loader on each call and centres it in the current page's container;
     * dotsLoader keeps only the latest one.
     */
    private fun showDotsLoader() {
        val loader = DotsLoader(CoreUtilsBase.getLastContextUsingReflection(), 3, 35, 10, R.color.colorWhite)
        loader.setAnimDuration(300)
        loader.setAnimDelay(100)
        loader.setInterpolator(LinearInterpolator())
        dotsLoader = loader
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        dotsLoader?.layoutParams = params
        rlContainer?.addView(dotsLoader)
    }

    private fun hideDotsLoader() {
        val loader = dotsLoader
        // The loader is removed only if it is still a child of the current container, which may
        // have changed since it was added.
        if (loader != null && rlContainer?.let { it.indexOfChild(loader) != -1 } == true) {
            rlContainer?.removeView(dotsLoader)
        }
    }

    private fun lockScreenSwipe() {
        viewPager?.isUserInputEnabled = false
    }

    private fun unlockScreenSwipe() {
        viewPager?.isUserInputEnabled = true
    }

    /**
     * Whatever the first check gives, input is enabled again after five seconds on the main
     * thread.
     */
    private fun lockScreenSwipeforAd() {
        if (viewPager?.e() == true) {
            viewPager?.isUserInputEnabled = false
        }
        Handler(Looper.getMainLooper()).postDelayed({
            viewPager?.isUserInputEnabled = true
        }, 5000L)
    }

    /**
     * Shows the current page's error layout and sets retry on the shared player. The retry button
     * stays visible only when offline, and being offline also locks swiping.
     */
    private fun showErrorScreen() {
        errorLayout?.visibility = View.VISIBLE
        errorRetry?.setOnClickListener {
            if (CoreUtilsBase.isNetworkAvailable()) {
                SlikePlayer2.get().retry()
            }
        }
        val failedPosition = oldPosition
        if (CoreUtilsBase.isNetworkAvailable()) {
            errorRetry?.visibility = View.GONE
        } else {
            lockScreenSwipe()
        }
        // failedPosition captures the item shown when the error appeared, which the delayed check
        // compares against four seconds later.
        if (ConfigLoader.get().shortsConfig.recoverOnError && CoreUtilsBase.isNetworkAvailable()) {
            Handler(Looper.getMainLooper()).postDelayed({
                // move on only if the user is still on the item that failed
                if (oldPosition == failedPosition) {
                    viewPager?.j(oldPosition + 1, true)
                }
            }, 4000L)
        }
    }

    /**
     * Finds the mute icon on the current page. Selected means sound on: a selected icon starts as
     * not selected when initial ad mute is configured. A click on a selected icon mutes the
     * player, deselects it and updates the controls; otherwise it unmutes.
     */
    private fun showMuteIcon() {
        val recyclerView: RecyclerView = viewPager?.get(0) as RecyclerView
        val holder: RecyclerView.ViewHolder? = recyclerView.k0(viewPager?.currentItem ?: 0)
        ivAdMute = holder?.itemView?.findViewById(R.id.iv_ad_mute)
        ivAdMute?.visibility = View.VISIBLE
        ivAdMute?.isSelected = !ConfigLoader.get().playerConfig.isInitialMuteAd()
        ivAdMute?.setOnClickListener {
            if (ivAdMute?.isSelected == true) {
                SlikePlayer2.get().mute(true)
                ivAdMute?.isSelected = false
                verticalVideoControls?.updateMute(true)
            } else {
                SlikePlayer2.get().mute(false)
                ivAdMute?.isSelected = true
                verticalVideoControls?.updateMute(false)
            }
        }
    }


    //region Player

    private fun addMediaToCache(position: Int) {
        // Prefetches the current item plus prefetchVideocount / 2 neighbours on each side that
        // exist. With a count of 4 at position 1 in ten items, the list is items 1, 0, 2, 3.
        val list = ArrayList<MediaConfig>()
        val prefetchVideocount = ConfigLoader.get().shortsConfig.prefetchVideocount
        list.add(mediaConfigs[position])
        // neighbours on both sides of the current item
        for (offset in 1 until prefetchVideocount / 2 + 1) {
            if (position > offset - 1) {
                list.add(mediaConfigs[position - offset])
            }
            if (position + offset <= mediaConfigs.size - 1) {
                list.add(mediaConfigs[position + offset])
            }
        }
        videoCaching?.addMediaSources(list)
    }

    private fun clearOtherCache(config: MediaConfig) {
        videoCaching?.clearCache(config)
    }

    /**
     * Order matters: neighbours are cached (only when online), the stream is created and resize
     * mode set to 0, and any running player is stopped before the item plays from position 0.
     */
    private fun addPlayer(position: Int, flContainer: FrameLayout) {
        val renderingObjects = RenderingObjects(R.id.fl_player_container, flContainer)
        if(CoreUtilsBase.isNetworkAvailable()) {
            addMediaToCache(position)
        }
        ConfigLoader.get().createStream(mediaConfigs[position])
        ConfigLoader.get().getPlayerConfig().setResizeMode(0)
        removePlayerIfAny()

        SlikePlayer2.get().playMedia(mediaConfigs[position], renderingObjects, Pair(0, 0L),iMediaStatus)
    }

    /**
     * Status is forwarded to the controls first. Controls are hidden for every ad type except 4,
     * and each listed state adjusts the loader, poster, mute icon and swipe lock.
     */
    override fun onAdStatus(status: AdsStatus) {
        super.onAdStatus(status)
        verticalVideoControls?.onAdStatus(status)
        Log.d(TAG, "onStatus:shorts ad " + K.getPlayerStateName(status.currentState))
        if (status.adType != 4) {
            hideControl(true)
        }
        when (status.currentState) {
            22 -> {
                adrequested = true
                showDotsLoader()
                lockScreenSwipe()
            }
            35 -> {
                showMuteIcon()
                hidePoster(true)
                lockScreenSwipe()
                hideDotsLoader()
                adShortsPlayer?.resetRetryCount()
            }
            46 -> {
                Handler(Looper.getMainLooper()).postDelayed({
                    // the state may have changed while waiting
                    if (status.currentState == 46) {
                        unlockScreenSwipe()
                        hideDotsLoader()
                        adShortsPlayer?.updateAdErrorRetry()
                    }
                }, 6000L)
            }
            30 -> hidePoster(true)
            // These states, like 27 below, hide the ad mute icon and show the error screen only if
            // shouldShowErrorAfterAd is set, clearing it afterwards.
            39, 57, 58 -> {
                ivAdMute?.visibility = View.GONE
                adShortsPlayer?.updateAdErrorRetry()
                hideDotsLoader()
                if (shouldShowErrorAfterAd) {
                    showErrorScreen()
                    shouldShowErrorAfterAd = false
                }
            }
            27 -> {
                ivAdMute?.visibility = View.GONE
                hideControl(false)
                adShortsPlayer?.resetRetryCount()
                unlockScreenSwipe()
                if (shouldShowErrorAfterAd) {
                    showErrorScreen()
                    shouldShowErrorAfterAd = false
                }
            }
        }
    }

    /**
     * The error text is a fixed no-connection message when offline, otherwise the exception
     * message, which may be null.
     */
    override fun onError(e: SAException?) {
        super.onError(e)
        verticalVideoControls?.onError(e)
        showErrorScreen()
        if (!CoreUtilsBase.isNetworkAvailable()) {
            txterror?.text = "No internet connection"
        } else {
            txterror?.text = e?.message
        }
    }

    override fun onStatus(position: Int, status: Status) {
        super.onStatus(position, status)
        verticalVideoControls?.onStatus(position, status)
        Log.d(
            TAG,
            "onStatus:shorts " + K.getPlayerStateName(status.currentState) + " "
        )
        when (status.currentState) {
            42 -> {
                hideControl(false)
                hideDotsLoader()
                unlockScreenSwipe()
            }
            9 -> unlockScreenSwipe()
            // The poster fades only when the pager is idle (scroll state 0), not mid-swipe.
            5 -> {
                if (viewPager?.scrollState == 0) {
                    hidePoster(true)
                }
            }
            6 -> {
                unlockScreenSwipe()
                if (errorLayout?.visibility == View.VISIBLE) {
                    errorLayout?.visibility = View.GONE
                }
                hideControl(false)
            }
            // At state 15 swiping is unlocked; with autoContinue the pager is given the next
            // index, otherwise the same item restarts.
            15 -> {
                unlockScreenSwipe()
                if (ConfigLoader.get().shortsConfig.autoContinue) {
                    viewPager?.j(oldPosition + 1, true)
                } else {
                    SlikePlayer2.get().restart()
                }
            }
        }
    }

    /**
     * This and the following hide methods forward to the current page's controls and do nothing
     * before the first page is selected.
     */
    fun hideClose(hide: Boolean) {
        verticalVideoControls?.hideClose(hide)
    }

    fun hideLogo(hide: Boolean) {
        verticalVideoControls?.hideLogo(hide)
    }

    fun hideMute(hide: Boolean) {
        verticalVideoControls?.hideMute(hide)
    }

    fun hideProgressBar(hide: Boolean) {
        verticalVideoControls?.hideProgressBar(hide)
    }

    fun hideShare(hide: Boolean) {
        verticalVideoControls?.hideShare(hide)
    }

    fun hideViews(hide: Boolean) {
        verticalVideoControls?.hideViews(hide)
    }

    fun hideWhatsapp(hide: Boolean) {
        verticalVideoControls?.hideWhatsapp(hide)
    }

    /**
     * Pause and resume act on the shared player, whichever page it is attached to.
     */
    fun onPause(){
        SlikePlayer2.get().pause()
    }

    fun onResume(){
        SlikePlayer2.get().play()
    }

    /**
     * Stops the player, cancels precaching, drops the cache helper, clears shortsConfig and resets
     * the shorts flag. Later cache calls become no-ops because videoCaching is null.
     */
    fun destroy(){

        removePlayerIfAny()
        videoCaching?.cancelPreCache()
        videoCaching = null
        ConfigLoader.get().shortsConfig = null
        ConfigLoader.get().playerConfig.isShortsPlayer = false
    }

    /**
     * Called before every playMedia and from destroy, so only one item plays at a time.
     */
    fun removePlayerIfAny() {
        SlikePlayer2.get().stop()
    }

    //endregion Player
}

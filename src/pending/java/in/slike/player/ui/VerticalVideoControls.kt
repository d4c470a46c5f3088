/*
 * Runs the on-screen controls for one item in a vertical short-video list. It binds the views
 * inside the given container and fills in the title, logo and view count for the item at
 * `position` in mediaConfigList. It also sends taps either to the player or to the
 * ShortsControlListener. The init block calls initControls, which calls setControls, so every
 * lateinit view is bound before any other member can use it. Player events arrive through the
 * IMediaStatus callbacks and are passed to MediaStatusDefaults; a few also move the progress bar,
 * toggle the play icon or close the description sheet. TouchTextView makes the truncated title
 * respond to taps by hit-testing the clickable span.
 */
package `in`.slike.player.ui

import android.app.PendingIntent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.Layout
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dravenix.netkit.exception.HttpException

import `in`.slike.player.v3.SLPlayer
import `in`.slike.player.v3core.AdsStatus
import `in`.slike.player.v3core.ConfigLoader
import `in`.slike.player.v3core.IMediaStatus
import `in`.slike.player.v3core.MediaStatusDefaults
import `in`.slike.player.v3core.Status
import `in`.slike.player.v3core.configs.MediaConfig
import `in`.slike.player.v3core.configs.PolicyConfig
import `in`.slike.player.v3core.mdos.AdObject
import `in`.slike.player.v3core.utils.CoreUtilsBase
import `in`.slike.player.v3core.utils.Pair
import `in`.slike.player.v3core.utils.SAException

import imageloader.ImageCallback
import imageloader.ImageLoader

import java.util.Locale

import org.json.JSONObject

import request.ApiRequest

import method.HttpMethod

import response.ApiResponse
import response.ResponseListener

import requestmanager.RequestManager

/**
 * One instance serves one list position; everything it shows comes from mediaConfigList[position],
 * and the player, share model and listener are only used, not created, here.
 */
class VerticalVideoControls(
    val controlView: FrameLayout,
    val corePlayer: SLPlayer?,
    val mediaConfigList: ArrayList<MediaConfig>,
    val position: Int,
    val shareModel: ShareModel?,
    val shortsControlListener: ShortsControlListener
) :
    View.OnClickListener, SeekBar.OnSeekBarChangeListener, IMediaStatus {

    private lateinit var trending_icon: ImageView
    private lateinit var title: TextView
    private lateinit var play_icon: ImageView
    private lateinit var pause_icon: ImageView
    private lateinit var mute_icon: ImageView
    private lateinit var unmute_icon: ImageView
    private lateinit var share_icon: ImageView
    private lateinit var close_icon: ImageView
    private lateinit var shorts_logo: ImageView
    private lateinit var seekBar: SeekBar
    private lateinit var slide_up_text: TextView
    private var bottomSheetDialog: BottomSheetDialog? = null
    private lateinit var view_count: TextView
    private lateinit var view_eye: LinearLayout
    private lateinit var whatsapp: ImageView
    private val TAG: String = "Shorts-Control"
    /**
     * Maps a slikeID to its view count; getViews fills it and updateviewicon reads only the entry
     * for this item's slikeID.
     */
    private var viewsMap: HashMap<String, Long> = HashMap()

    /**
     * Must run before anything else, because every lateinit view used by the public methods is
     * assigned inside initControls.
     */
    init {
        initControls()
    }

    /**
     * Builds a GET request carrying the sid, passes its tag to RequestManager.track, and attaches
     * a listener that parses the JSON body into viewsMap and then refreshes the view indicator.
     */
    private fun getViews(sid: String) {
        val url = "https://views.example/videoviews?sids=$sid"
        ApiRequest(url, HttpMethod.GET).apply {
            RequestManager.getInstance().track(tag(), 1)
        }.setResponseListener(object : ResponseListener {
            override fun onError(e: HttpException) {
                Log.d(TAG, "onError: " + e.message)
            }

            override fun onSuccess(response: ApiResponse) {
                response.body()?.apply {
                    try {
                        Log.d(TAG, "onSuccess: $this")
                        val jsonObject = JSONObject(this)
                        val status = jsonObject.optInt("status")
                        val jsonArray = jsonObject.optJSONArray("data")
                        // Only a status of 200 with a non-empty data array adds entries; if the
                        // same sid appears twice, the later element overwrites the earlier one.
                        if (status == 200 && jsonArray != null && jsonArray.length() > 0) {
                            for (i in 0 until jsonArray.length()) {
                                viewsMap[jsonArray.getJSONObject(i).optString("sid")] =
                                    jsonArray.getJSONObject(i).optLong("views")
                            }
                        }
                        // Runs even when nothing was added, so a missing or failed count falls
                        // back to showing the trending icon instead of the eye.
                        updateviewicon()
                    } catch (e: Exception) {
                        Log.d(TAG, "exception: " + e.message)
                    }

                }

            }

        })


    }

    private fun initControls() {
        title = controlView.findViewById(R.id.title_shorts)
        play_icon = controlView.findViewById(R.id.play_icon)
        pause_icon = controlView.findViewById(R.id.pause_icon)
        mute_icon = controlView.findViewById(R.id.icon_mute)
        unmute_icon = controlView.findViewById(R.id.icon_unmute)
        share_icon = controlView.findViewById(R.id.share_icon)
        seekBar = controlView.findViewById(R.id.media_progress)
        slide_up_text = controlView.findViewById(R.id.swipe_up_text)
        trending_icon = controlView.findViewById(R.id.trending_icon)
        view_eye = controlView.findViewById(R.id.view_eye)
        view_count = controlView.findViewById(R.id.view_count)
        close_icon = controlView.findViewById(R.id.icon_close)
        shorts_logo = controlView.findViewById(R.id.shorts_logo)
        whatsapp = controlView.findViewById(R.id.whatsapp)
        seekBar.setOnSeekBarChangeListener(this)
        // mutate gives this SeekBar its own thumb drawable, so making the thumb fully transparent
        // does not change other views that share the same drawable.
        seekBar.thumb.mutate().setAlpha(0)

        play_icon.setOnClickListener(this)
        pause_icon.setOnClickListener(this)
        mute_icon.setOnClickListener(this)
        unmute_icon.setOnClickListener(this)
        close_icon.setOnClickListener(this)
        share_icon.setOnClickListener(this)
        shorts_logo.setOnClickListener(this)
        // The container itself is a click target, so a tap anywhere outside the other icons
        // toggles play and pause in onClick.
        controlView.setOnClickListener(this)
        whatsapp.setOnClickListener(this)
        setControls()
    }

    /**
     * Fills the static content for the item: title, view-count request, optional logo, and a
     * progress bar that only code can move.
     */
    private fun setControls() {
        setTitle()
        val sid: String = mediaConfigList.get(position).slikeID
        getViews(sid)
        // The logo is loaded only when the shorts config has a non-empty URL; otherwise
        // shorts_logo keeps its layout visibility.
        if (ConfigLoader.get().shortsConfig.logoURL
                .length > 0
        ) updateLogo(ConfigLoader.get().shortsConfig.logoURL)
        // Disabled so the user cannot drag it; progress comes only from onStatus.
        seekBar.setEnabled(false)
    }

    /**
     * A title shorter than 80 characters with an empty description is shown as it is; otherwise
     * the title is cut to 80 characters, gets "...more" appended and becomes clickable. For
     * example, a 100-character title becomes 87 characters. An exactly 80-character title with no
     * description also takes the second branch and becomes 87 characters.
     */
    private fun setTitle() {
        var strTitle: String =
            mediaConfigList.get(position).title
        val desc: CharSequence =
            mediaConfigList.get(position).desc
        if (desc.length == 0 && strTitle.length < 80) {

            title.setText(strTitle)
        } else {
            if (strTitle.length > 80) strTitle = strTitle.substring(0, 80)
            strTitle += "...more"
            title.setText(strTitle)
            val strView = title.getText().toString()
            val ssb =
                SpannableString(strView)
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    showBottomSheetDialog()
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(CoreUtilsBase.getLastContextUsingReflection(), R.color.color_sevety_white)
                }
            }
            // The span covers the whole displayed string, so a tap anywhere on the title opens the
            // bottom sheet.
            ssb.setSpan(clickableSpan, 0, strView.length - 1 + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            // The SpannableString is never set as the view's text. TouchTextView looks up spans in
            // it by the character offset under the finger, and those offsets line up because ssb
            // holds the same characters as the TextView.
            title.setOnTouchListener(TouchTextView(ssb))
        }

        // A configured size of -1 means no override, so the layout's size is kept.
        if (ConfigLoader.get().shortsConfig.titleSizeSp != -1F) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ConfigLoader.get().shortsConfig.titleSizeSp)
        }
        // A custom font is loaded from assets only when a path is configured.
        if (ConfigLoader.get().shortsConfig.textFontAssetPath.length > 0) {
            val typeface = Typeface.createFromAsset(
                CoreUtilsBase.getLastContextUsingReflection().getAssets(),
                ConfigLoader.get().shortsConfig.textFontAssetPath
            )
            title.setTypeface(typeface);
        }

    }

    /**
     * A new dialog is built on each call and stored in bottomSheetDialog, so onStatus and
     * onAdStatus can dismiss whichever sheet is currently open. It shows the full, untruncated
     * title and the description.
     */
    private fun showBottomSheetDialog() {
        bottomSheetDialog =
            BottomSheetDialog(CoreUtilsBase.getActivity(), R.style.BottomSheetDialogTheme)
        bottomSheetDialog?.setContentView(R.layout.shorts_bottom_sheet)
        val title_bottom: TextView? = bottomSheetDialog?.findViewById(R.id.title_btm)
        title_bottom?.setText(mediaConfigList[position].title.toString())
        if (ConfigLoader.get().shortsConfig.textFontAssetPath.length  > 0) {
            val typeface = Typeface.createFromAsset(
                CoreUtilsBase.getLastContextUsingReflection().getAssets(),
                ConfigLoader.get().shortsConfig.textFontAssetPath
            )
            title_bottom?.setTypeface(typeface);
        }
        if (ConfigLoader.get().shortsConfig.titleSizeSp != -1F) {
            // The one-argument setTextSize interprets the value as sp, which matches the explicit
            // unit used in setTitle.
            title_bottom?.setTextSize(ConfigLoader.get().shortsConfig.titleSizeSp)
        }

        val desc_bottom: TextView? = bottomSheetDialog?.findViewById(R.id.desc_btm)
        desc_bottom?.setText(mediaConfigList[position].desc.toString())
        if (ConfigLoader.get().shortsConfig.textFontAssetPath.length > 0) {
            val typeface = Typeface.createFromAsset(
                CoreUtilsBase.getLastContextUsingReflection().getAssets(),
                ConfigLoader.get().shortsConfig.textFontAssetPath
            )
            desc_bottom?.setTypeface(typeface);
        }
        if (ConfigLoader.get().shortsConfig.descSizeSp != -1F) {
            desc_bottom?.setTextSize(ConfigLoader.get().shortsConfig.descSizeSp)
        }


        val close: ImageView? = bottomSheetDialog?.findViewById(R.id.close_btm)
        close?.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }
        bottomSheetDialog?.show()
    }

    /**
     * A bitmap already cached in the shared shorts config is used directly. Otherwise the URL is
     * loaded, and the first successful result is stored in the config, so later controls skip the
     * download. A load error is ignored and leaves the logo as it was.
     */
    private fun updateLogo(url: String) {
        if (ConfigLoader.get().shortsConfig.logoBitmap != null) {
            shorts_logo.setVisibility(View.VISIBLE)
            shorts_logo.setImageBitmap(ConfigLoader.get().shortsConfig.logoBitmap)
        } else {
            val context =
                CoreUtilsBase.getLastContextUsingReflection()

            ImageLoader.with(context!!)
                .load(url)
                .callback(object : ImageCallback {
                    override fun onError(e: Exception) {

                    }

                    override fun onSuccess(bitmap: Bitmap) {
                        shorts_logo.setVisibility(View.VISIBLE)
                        shorts_logo.setImageBitmap(bitmap)
                        ConfigLoader.get().shortsConfig.logoBitmap = bitmap
                    }
                })
        }
    }

    /**
     * Shows the eye and the count only when this item's count is strictly above viewsShowAbove;
     * otherwise it shows the trending icon. The count is divided by 1000, rounded to one decimal
     * and suffixed with K: 12345 views give 12.345, then "12.3", then "12.3K", and 999 views give
     * "1.0K".
     */
    private fun updateviewicon() {

        if (viewsMap[mediaConfigList.get(position).slikeID] != null && (viewsMap[mediaConfigList.get(position).slikeID]!!) > ConfigLoader.get().shortsConfig.viewsShowAbove) {
            var value = (viewsMap[mediaConfigList.get(position).slikeID]?.toDouble()?.div(1000))
            // formatted with a fixed locale so the value can be parsed back
            var trendindValue: String? = String.format(Locale.US, "%.1f", value)
            // Parsing the formatted string back to a Double drops nothing here, but toString
            // prints at least one decimal, so 12000 views read "12.0K".
            var finalValue = trendindValue?.toDouble()
            view_eye.setVisibility(View.VISIBLE)
            trending_icon.setVisibility(View.GONE)
            view_count.setText("${finalValue.toString()}K")
        } else {
            view_eye.setVisibility(View.GONE)
            trending_icon.setVisibility(View.VISIBLE)
        }
    }

    /**
     * The IMediaStatus callbacks with no local behaviour forward directly to MediaStatusDefaults,
     * passing this instance as the listener.
     */
    override fun getAuthToken(config: MediaConfig?): Pair? {
        return MediaStatusDefaults.getAuthToken(this, config)
    }

    override fun getMsgForID(id: Int): String? {
        return MediaStatusDefaults.getMsgForID(this, id)
    }


    /**
     * Each hide method only hides; passing false does nothing, and apart from the seek bar there
     * is no matching method to show the view again.
     */
    fun hideClose(hide: Boolean) {
        if (hide) close_icon.setVisibility(View.GONE)
    }

    fun hideLogo(hide: Boolean) {
        if (hide) shorts_logo.setVisibility(View.GONE)
    }

    fun hideMute(hide: Boolean) {
        if (hide) {
            mute_icon.setVisibility(View.GONE)
            unmute_icon.setVisibility(View.GONE)
        }
    }

    fun hideProgressBar(hide: Boolean) {
        if (hide) seekBar.setVisibility(View.GONE)
    }

    fun hideSeekbar() {
        seekBar.setVisibility(View.GONE)
    }

    fun hideShare(hide: Boolean) {
        if (hide) share_icon.setVisibility(View.GONE)
    }

    fun hideViews(hide: Boolean) {
        if (hide) view_eye.visibility = View.GONE
    }

    fun hideWhatsapp(hide: Boolean) {
        if (hide) whatsapp.visibility = View.GONE
    }

    override fun onAdFor(config: MediaConfig?, type: Int, position: Long): AdObject? {
        return MediaStatusDefaults.onAdFor(this, config, type, position)
    }

    /**
     * The shared default handling runs first; an ad state of 23 then dismisses an open description
     * sheet.
     */
    override fun onAdStatus(adStatus: AdsStatus?) {
        MediaStatusDefaults.onAdStatus(this, adStatus)
        if (adStatus != null && adStatus.currentState == 23) {
            if (bottomSheetDialog?.isShowing == true) bottomSheetDialog?.dismiss()
        }
    }

    /**
     * A container tap plays when the player reports state 7 and hides the play icon; in any other
     * state it pauses and shows the icon. The play icon itself only plays, and only in state 7.
     */
    override fun onClick(view: View?) {
        if (view == controlView) {
            if (corePlayer != null && corePlayer.getState() == 7) {
                corePlayer.play()
                play_icon.setVisibility(View.GONE)
            } else {
                corePlayer?.pause()
                play_icon.setVisibility(View.VISIBLE)
            }
        } else if (view == play_icon) {
            if (corePlayer != null && corePlayer.getState() == 7) {
                corePlayer.play()
                play_icon.setVisibility(View.GONE)
            }
        } else if (view == unmute_icon) {
            corePlayer?.mute(true)
            updateMute(true)
        } else if (view == mute_icon) {
            corePlayer?.mute(false)
            updateMute(false)
        } else if (view == share_icon) {
            // Share and WhatsApp taps are dropped when no ShareModel was supplied.
            shareModel?.let { shortsControlListener.onShareClick(it) }
        } else if (view == close_icon) {
            shortsControlListener.onCloseClick()
        } else if (view == shorts_logo) {
            shortsControlListener.onLogoClick()
        } else if (view == whatsapp) {
            shareModel?.let { shortsControlListener.onWhatsAppClick(it) }
        }
    }

    override fun onContainerRequired(): Pair? {
        return MediaStatusDefaults.onContainerRequired(this)
    }

    override fun onCues(cuesObj: Any?) {
        MediaStatusDefaults.onCues(this, cuesObj)
    }

    /**
     * After an error, the share icon and container stop taking taps and the play icon is hidden,
     * so playback cannot be toggled from these controls.
     */
    override fun onError(e: SAException?) {
        MediaStatusDefaults.onError(this, e)
        share_icon.setEnabled(false)
        controlView.setEnabled(false)
        play_icon.setVisibility(View.GONE)
    }

    override fun onMute(mute: Boolean) {
        MediaStatusDefaults.onMute(this, mute)
    }

    override fun onPendingIntent(config: MediaConfig?): PendingIntent? {
        return MediaStatusDefaults.onPendingIntent(this, config)
    }

    override fun onPlayerReady(isBts: Boolean) {
        MediaStatusDefaults.onPlayerReady(this, isBts)
    }

    override fun onPolicyConfig(config: MediaConfig?): PolicyConfig? {
        return MediaStatusDefaults.onPolicyConfig(this, config)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        seekBar?.setProgress(progress)
    }

    override fun onPromptScreenShow() {
        MediaStatusDefaults.onPromptScreenShow(this)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * In state 5 the bar is set to position times 1000 divided by duration: 15000 of 60000 gives
     * 250. A zero duration skips this so there is no division by zero. States 15 and 20 dismiss an
     * open description sheet.
     */
    override fun onStatus(position: Int, status: Status?) {
        MediaStatusDefaults.onStatus(this, position, status)
        if (status != null && status.currentState == 5) {
            if (corePlayer != null && corePlayer.getDuration() != 0L) {
                val progress =
                    (1000 * corePlayer.getPosition() / corePlayer.getDuration()).toInt()
                seekBar.setProgress(progress)
            }
            play_icon.setVisibility(View.GONE)
        } else if (status != null && (status.currentState == 15 || status.currentState == 20)) {
            if (bottomSheetDialog?.isShowing == true) bottomSheetDialog?.dismiss()
        }

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onVideoSizeChanged(width: Int, height: Int, unAppliedRotationDegrees: Int, aspect: Float) {
        MediaStatusDefaults.onVideoSizeChanged(this, width, height, unAppliedRotationDegrees, aspect)
    }

    override fun onVolumeChanged(current: Float) {
        MediaStatusDefaults.onVolumeChanged(this, current)
    }

    override fun recommendData(recmList: ArrayList<*>?) {
        MediaStatusDefaults.recommendData(this, recmList)
    }

    fun showSeekbar() {
        seekBar.setVisibility(View.VISIBLE)
    }

    /**
     * Passing false hides the text only if it is currently visible; otherwise its visibility is
     * left alone.
     */
    fun showSwipeUpText(show : Boolean){
        if(show) slide_up_text.visibility = View.VISIBLE else if(slide_up_text.visibility == View.VISIBLE) slide_up_text.visibility = View.GONE
    }

    /**
     * Swaps which mute icon is visible and records the state in playerConfig through
     * setInitialMuteAd, so the player config carries the current mute choice.
     */
    fun updateMute(mute: Boolean) {
        if (mute) {
            mute_icon.setVisibility(View.VISIBLE)
            unmute_icon.setVisibility(View.GONE)
            ConfigLoader.get().playerConfig.setInitialMuteAd(true)
        } else {
            mute_icon.setVisibility(View.GONE)
            unmute_icon.setVisibility(View.VISIBLE)
            ConfigLoader.get().playerConfig.setInitialMuteAd(false)
        }
    }

    /**
     * Handles taps on a TextView whose visible text matches the given Spannable, turning a touch
     * position into a character offset and then into a ClickableSpan.
     */
    class TouchTextView(spannable: Spannable) : View.OnTouchListener {
        var spannable: Spannable

        init {
            this.spannable = spannable
        }

        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            val action =
                event.action
            if (v !is TextView) return false
            // Only press and release are examined; moves and cancels fall through to return false.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                // get coordinates to detect link pressed
                var x = event.x
                var y = event.y

                // correction of coordinates
                val textView = v
                // Converts view coordinates to text-layout coordinates by removing padding and
                // adding scroll, so the offset lookup matches what is drawn.
                x -= textView.getTotalPaddingLeft()
                y -= textView.getTotalPaddingTop()
                x += textView.getScrollX()
                y += textView.getScrollY()

                // get pressed position into text and links array
                val layout: Layout =
                    textView.getLayout()
                // Finds the line under y, then the character nearest x on that line; that offset
                // selects the spans to act on.
                val offset =
                    layout.getOffsetForHorizontal(layout.getLineForVertical(y.toInt()), x)
                val compressedTextLinkSpans = spannable.getSpans(
                    offset, offset,
                    ClickableSpan::class.java
                )

                // detect touched/unTouched on link
                if (compressedTextLinkSpans.isNotEmpty()) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        // mark selection
                        Selection.setSelection(spannable, spannable.getSpanStart(compressedTextLinkSpans.get(0)),
                            spannable.getSpanEnd(compressedTextLinkSpans.get(0)))
                    } else if (action == MotionEvent.ACTION_UP) {
                        compressedTextLinkSpans.get(0).onClick(v)
                    }
                    return true
                } else {
                    // remove selection on touch outside a link
                    Selection.removeSelection(spannable)
                }
            }
            return false
        }
    }
}

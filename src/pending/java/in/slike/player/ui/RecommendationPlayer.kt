/*
 * Implements the player's media-status callbacks by passing every call straight to the default
 * that IMediaStatus defines. No override adds behaviour of its own, so each callback acts just as
 * if it had not been overridden. Each override is a separate place where handling for that event
 * can be added later, leaving the other callbacks unchanged.
 */
package `in`.slike.player.ui

import android.app.PendingIntent
import android.view.ViewGroup

import `in`.slike.player.ui.views.PlayerView
import `in`.slike.player.v3core.AdsStatus
import `in`.slike.player.v3core.IMediaStatus
import `in`.slike.player.v3core.Status
import `in`.slike.player.v3core.configs.MediaConfig
import `in`.slike.player.v3core.configs.PolicyConfig
import `in`.slike.player.v3core.mdos.AdObject
import `in`.slike.player.v3core.utils.Pair
import `in`.slike.player.v3core.utils.SAException

import java.util.ArrayList

class RecommendationPlayer : IMediaStatus {


    private var playerView: PlayerView? = null

    private fun playVideo() {
    }

    override fun onPlayerReady(state: Boolean) {
        // The qualified super call names IMediaStatus explicitly, so the call reaches the
        // interface's default body rather than a superclass.
        super<IMediaStatus>.onPlayerReady(state)
    }

    /**
     * Returns whatever the interface default returns. A null result therefore comes from that
     * default, not from this class.
     */
    override fun getAuthToken(mediaConfig: MediaConfig?): Pair<Boolean, HashMap<String, String>>? {
        return super<IMediaStatus>.getAuthToken(mediaConfig)
    }

    override fun getMsgForID(mid: Int): String? {
        return super<IMediaStatus>.getMsgForID(mid)
    }

    override fun onAdFor(config: MediaConfig?, position: Int, endPoint: Long): AdObject? {
        return super<IMediaStatus>.onAdFor(config, position, endPoint)
    }

    override fun onAdStatus(status: AdsStatus?) {
        super<IMediaStatus>.onAdStatus(status)
    }

    /**
     * Passes on the default's answer about whether a container view is supplied, and which one.
     */
    override fun onContainerRequired(): Pair<Boolean, ViewGroup>? {
        return super<IMediaStatus>.onContainerRequired()
    }

    override fun onCues(o: Any?) {
        super<IMediaStatus>.onCues(o)
    }

    override fun onError(saException: SAException?) {
        super<IMediaStatus>.onError(saException)
    }

    override fun onMute(isMuted: Boolean) {
        super<IMediaStatus>.onMute(isMuted)
    }

    override fun onPendingIntent(mediaConfig: MediaConfig?): PendingIntent? {
        return super<IMediaStatus>.onPendingIntent(mediaConfig)
    }

    override fun onPolicyConfig(mediaConfig: MediaConfig?): PolicyConfig? {
        return super<IMediaStatus>.onPolicyConfig(mediaConfig)
    }

    override fun onPromptScreenShow() {
        super<IMediaStatus>.onPromptScreenShow()
    }

    override fun onStatus(type: Int, mediaConfig: Status?) {
        // The Status argument is passed on unchanged, despite being named mediaConfig.
        super<IMediaStatus>.onStatus(type, mediaConfig)
    }

    override fun onVideoSizeChanged(
        width: Int,
        height: Int,
        unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float
    ) {
        // All four size values are forwarded in the same order they were received.
        super<IMediaStatus>.onVideoSizeChanged(
            width,
            height,
            unappliedRotationDegrees,
            pixelWidthHeightRatio
        )
    }

    override fun onVolumeChanged(volume: Float) {
        super<IMediaStatus>.onVolumeChanged(volume)
    }

    override fun recommendData(list: ArrayList<Any>?) {
        super<IMediaStatus>.recommendData(list)
    }
}

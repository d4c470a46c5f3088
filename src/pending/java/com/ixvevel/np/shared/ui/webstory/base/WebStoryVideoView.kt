/*
 * Plays a story item's video in a player view without controls and tells a StoryPageLoader once
 * when playback first becomes ready. loadVideo releases any previous player and records the page
 * index. It then builds, attaches and starts a new player for the item's URL, with this view
 * listening for state changes. A pageIndex of -1 marks no active player, and pause, resume and
 * mute are ignored in that state.
 */
package com.ixvevel.np.shared.ui.webstory.base

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.k_2
import com.google.android.exoplayer2.ui.c0_2
import pg.GlideHelper
import si.StoryItem
import yo.StoryPageLoader

class WebStoryVideoView(context: Context, attrs: AttributeSet?) :
    c0_2(context, attrs), Player.Listener {
    private var player: k_2? = null
    private var notified = false
    private var pageIndex: Int = 0
    var storyPageLoader: StoryPageLoader? = null

    init {
        resizeMode = 1
        useController = false
    }

    /**
     * Detaches the player from the view before releasing it, and resets notified so the next load
     * can report ready again.
     */
    private fun releasePlayer() {
        pageIndex = -1
        notified = false
        setPlayer(null)
        player?.release()
        player = null
    }

    private val isInvalidIndex: Boolean
        get() = run { pageIndex == -1 }

    private fun notifyReady() {
        if (notified) return
        notified = true
        storyPageLoader?.onPageLoaded(pageIndex)
    }

    @SuppressLint("CheckResult")
    fun loadVideo(item: StoryItem, muted: Boolean) {
        releasePlayer()
        // Set before setMuted below, which would be skipped while the index is still -1.
        pageIndex = item.pageIndex
        val mediaItem = MediaItem.fromUri(Uri.parse(item.playUrl))
        player = k_2.c_2(context).setVideoScalingMode(1).k().apply {
            k0(this@WebStoryVideoView)
            setPlayer(this)
            j()
            V(mediaItem)
            prepare()
            z(true)
            play()
        }
        T()
        setMuted(muted)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        // Only the ready state reports, and the notified flag stops repeated ready states from
        // notifying again.
        if (playbackState == Player.STATE_READY)
            notifyReady()
    }

    fun release() {
        releasePlayer()
        storyPageLoader = null
    }

    fun reset() {
        releasePlayer()
        GlideHelper.clear(this)
    }

    fun pausePlayback() {
        if (isInvalidIndex) return
        player?.pause()
    }

    fun resumePlayback() {
        if (isInvalidIndex) return
        player?.play()
    }

    fun setMuted(muted: Boolean) {
        if (isInvalidIndex) return
        player?.d(if (muted) 0f else 1f)
    }


}

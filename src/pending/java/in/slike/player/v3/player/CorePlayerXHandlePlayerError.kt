/*
 * Extension on CorePlayerX that reacts to a playback failure. A multi-source player first tries
 * another source. Otherwise it records the playback position and reports the error when
 * handleErrors returns true. If the error is not reported and the stream is live, it asks for the
 * stream status and pauses when that status is -1, 0 or 2.
 */
package `in`.slike.player.v3.player

import com.google.android.exoplayer2.PlaybackException
import `in`.slike.player.v3core.ConfigLoader
import `in`.slike.player.v3core.livehandling.LiveStatusMDO
import `in`.slike.player.v3core.utils.Pair

suspend fun CorePlayerX.handlePlayerError(error: PlaybackException) {
    // Returning here skips saving the position and reporting the error when the alternate-source
    // handler takes the error.
    if (willMultipleSources && error.message != null && handleErrorMediaSource(error.message!!)) {
        return
    }

    // remember the window index and position so playback can be restored
    restoreMedia = Pair.create(player!!.o0(), player!!.currentPosition)
    if (handleErrors(error) && eventManager != null) {
        eventManager?.sendNonHandledError(current, error, "")
    } else if (currentPlaying != null) {
        if (ConfigLoader.get().getStream(currentPlaying!!.id).isLive == 1) {
            eventManager?.apply {
                getStreamStatus(currentPlaying!!.id) { o, _ ->
                    if (o is LiveStatusMDO) {
                        if (o.evtstatus == -1
                            || o.evtstatus == 0
                            || o.evtstatus == 2
                        ) {
                            this@handlePlayerError.pause()
                        }
                    }
                }
            }
        }
    }
}

/*
 * Declares the ad operations a player drives: starting, pausing, resuming, muting and destroying
 * an ad, feeding it playback progress, and checking whether an ad is running or a deferred preroll
 * chance has passed. ImaAdHost holds one implementation and forwards each call to it.
 */
package `in`.slike.player.v3.ads

import `in`.slike.player.v3core.IAdStatus
import `in`.slike.player.v3core.IMediaStatus
import `in`.slike.player.v3core.configs.MediaConfig
import `in`.slike.player.v3core.ui.RenderingObjects

interface ImaAdEngine {

    fun destroyAdIfRunning()

    fun playAd()

    fun tryToPlayAd(config: MediaConfig, renderingObjects: RenderingObjects?, adObj: Int, position: Long, status: IMediaStatus?, AdStatus: IAdStatus)

    fun getNearestPoint(pos: Long, midRollArray: LongArray, midRoll: BooleanArray): Int

    fun playerProgress(config: MediaConfig?, renderingObjects: RenderingObjects?, progressType: Int, mediaStatus: IMediaStatus?, adKey: String?, position: Int, adStatus: IAdStatus?)

    fun pauseAd()

    fun resumeAd()

    fun mute(b: Boolean)

    fun isOpportunityMissed(position: Long, missedDeferredPrerollMs: Long, deferredMode: Int): Boolean

    fun isAdInProgress(): Boolean

}

/*
 * Wraps one ImaAdEngine, chosen at construction from the isNewAdPlayer flag, and forwards each ad
 * call to it. Every forward is null-safe, so after clearResources the calls do nothing and the
 * queries return -1, null or false.
 */
package `in`.slike.player.v3.ads

import android.content.Context
import `in`.slike.player.v3core.ConfigLoader
import `in`.slike.player.v3core.IAdStatus
import `in`.slike.player.v3core.IMediaStatus
import `in`.slike.player.v3core.configs.MediaConfig
import `in`.slike.player.v3core.ui.RenderingObjects

class ImaAdHost(val context: Context) {


    private val TAG: String = "ImaAdHost"

    private var isAdInProgress: Boolean = false
    var imaAdEngine: ImaAdEngine? = null

    init {
        imaAdEngine = imaAdEngine ?: getIMAAdEngine()
    }


    private fun getIMAAdEngine(): ImaAdEngine? {
        // The flag is read only here, at construction, so changing it later does not swap the
        // engine.
        if (ConfigLoader.get().isNewAdPlayer) imaAdEngine = ImaAdEngineImp(context) else imaAdEngine = AdWrapper.get()
        return imaAdEngine
    }

    /**
     * Destroys any running ad before dropping the engine. Nothing creates it again, so every later
     * call on this host does nothing.
     */
    fun clearResources() {
        destroyAdIfRunning()
        imaAdEngine = null
    }


    fun destroyAdIfRunning() {
        imaAdEngine?.destroyAdIfRunning()
    }

    fun getNearestPoint(pos: Long, midRollArray: LongArray, midRoll: BooleanArray): Int {
        return imaAdEngine?.getNearestPoint(pos,midRollArray,midRoll) ?: -1
    }

    fun playAd() {

    }
    fun pauseAd(){
        imaAdEngine?.pauseAd()
    }

    fun playerProgress(
        config: MediaConfig?, renderingObjects: RenderingObjects?, progressType: Int, mediaStatus: IMediaStatus?, adKey: String?, position: Int,adStatus: IAdStatus
    ) {
        imaAdEngine?.playerProgress(config,renderingObjects,progressType, mediaStatus, adKey, position, adStatus)
    }

    fun resumeAd(){
        imaAdEngine?.resumeAd()
    }

    fun tryToPlayAd(config: MediaConfig, renderingObjects: RenderingObjects, adObj: Int, position: Long,status: IMediaStatus?,AdStatus: IAdStatus){
        imaAdEngine?.tryToPlayAd(config,renderingObjects,adObj,position,status,AdStatus)
    }

    fun mute(mute:Boolean){
        imaAdEngine?.mute(mute)
    }
    /**
     * Returns null rather than false when there is no engine.
     */
    fun isOpportunityMissed(position: Long, missedDeferredPrerollMs: Long, deferredMode: Int): Boolean? {
        return imaAdEngine?.isOpportunityMissed(position, missedDeferredPrerollMs, deferredMode)
    }

    fun isAdInProgress(): Boolean {
        // Stores the latest answer in the field; it is false when there is no engine.
        isAdInProgress = imaAdEngine?.isAdInProgress() ?: false
        return isAdInProgress
    }


}

/*
 * Decides, once per shorts item, whether ads are skipped. It counts manageAds calls against a
 * start index at first and against a frequency afterwards, then writes the result to the shared
 * player config through skipAds.
 */
package `in`.slike.player.v3.ads

import `in`.slike.player.v3core.ConfigLoader

class AdShortsPlayer {

    private var adFrequencyCount: Int = 0
    private var adIndex = 0
    private var adRetryCount = 0
    private var firstTime = true

    private fun updateAdEligibility() {
        when {
            // Skip while the count has not reached the target and no retry is pending. For
            // example, a start index of 3 gives a target of 2, so the first two calls skip and the
            // third allows an ad, after which the count restarts.
            adFrequencyCount != adIndex && adRetryCount == 0 -> {
                ConfigLoader.get().playerConfig.skipAds(true)
            }
            else -> {
                ConfigLoader.get().playerConfig.skipAds(false)
                firstTime = false
                adFrequencyCount = 0
            }
        }
        adFrequencyCount++
    }

    fun manageAds() {
        if (firstTime) {
            adIndex = ConfigLoader.get().shortsConfig.getAdStartIndex() - 1
        }else {
            adIndex = ConfigLoader.get().shortsConfig.getAdFrequency()
        }
        updateAdEligibility()
    }

    fun resetRetryCount(){
       adRetryCount = 0
    }

    /**
     * A nonzero count forces the next manageAds call to allow an ad; the count wraps to 0 once it
     * reaches the configured retry limit.
     */
    fun updateAdErrorRetry() {
        adRetryCount++
        if (adRetryCount == ConfigLoader.get().shortsConfig.getAdRetry()) {
            adRetryCount = 0
        }
    }
}

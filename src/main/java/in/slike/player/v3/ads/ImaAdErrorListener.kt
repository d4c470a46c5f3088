/*
 * Receives IMA ad error events, split into ad load failures and creative load failures.
 */
package `in`.slike.player.v3.ads

import com.google.ads.interactivemedia.v3.api.AdErrorEvent

interface ImaAdErrorListener {
    fun onAdLoadError(event: AdErrorEvent?)
    fun onAdCreativeLoadError(event: AdErrorEvent?)
}

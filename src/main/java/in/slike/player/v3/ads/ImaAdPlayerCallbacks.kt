/*
 * Adds ad event delivery to the error listener, with each event paired with an AdObject; the two
 * error callbacks are only redeclared, unchanged.
 */
package `in`.slike.player.v3.ads

import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import `in`.slike.player.v3core.mdos.AdObject

interface ImaAdPlayerCallbacks : ImaAdErrorListener {
    override fun onAdCreativeLoadError(event: AdErrorEvent?)
    fun onAdEvent(event: AdEvent?, adObject: AdObject?)
    override fun onAdLoadError(event: AdErrorEvent?)
}

/*
 * Adapts PubMatic banner callbacks to an optional AdListener2. Each override calls the base method
 * first, then forwards to the listener if one is set, passing null as the ad source.
 */
package com.ixvevel.np.shared.ui.ads.nativeads

import com.pubmatic.sdk.common.f_2
import com.pubmatic.sdk.openwrap.b.a
import com.ixvevel.np.shared.ui.ads.AdListener2

class PubMaticListenerAdapter(private val listener: AdListener2?) : a.a_2() {
    override fun a(bannerAd: a) {
        super.a(bannerAd)
        listener?.onItemClicked(null)
    }

    /**
     * Both d and e report a failure, using the value of errorInfo.b() as the code.
     */
    override fun d(bannerAd: a, errorInfo: f_2) {
        super.d(bannerAd, errorInfo)
        listener?.onAdFailed(null, errorInfo.b())
    }

    override fun e(bannerAd: a, errorInfo: f_2) {
        super.e(bannerAd, errorInfo)
        listener?.onAdFailed(null, errorInfo.b())
    }

    override fun f(bannerAd: a) {
        super.f(bannerAd)
        listener?.onItemClicked(null)
    }

    override fun g(bannerAd: a) {
        super.g(bannerAd)
        listener?.onAdLoaded(null,bannerAd)
    }

}

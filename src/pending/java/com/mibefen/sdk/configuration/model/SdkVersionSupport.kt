/*
 * Keeps the span of adapter versions known for one ad network SDK and checks the integrated SDK
 * version against it. The constructor passes the first version to updateMinMaxVersions. Each later
 * call may lower minVersion or raise maxVersion, but only when its SDK version equals
 * mibeFenSdkVersion. Every accepted call then recomputes adapterStatus and adapterMismatchInfo, in
 * that order.
 */
package com.mibefen.sdk.configuration.model

import android.text.TextUtils
import com.mibefen.sdk.engine.AdSdk
import p.haeg.w.eh_2
import p.haeg.w.o1_2

class SdkVersionSupport(
    val adSdk: AdSdk,
    private val integratedAdNetworkSdkVersion: String,
    private val mibeFenSdkVersion: String,
    minAdapterVersion: String
) {

    var adapterStatus: AdapterStatus? = null
        private set

    var maxVersion = ""
        private set

    var adapterMismatchInfo: o1_2? = null
        private set

    var minVersion = ""
        private set

    /**
     * Numeric forms of minVersion and maxVersion from eh_2.d, used for every comparison.
     */
    private var minVersionNumber: Int = 0
    private var maxVersionNumber: Int = 0

    init {
        updateMinMaxVersions(mibeFenSdkVersion, minAdapterVersion)
    }

    /**
     * Clears first so that a COMPLETE status leaves no stale mismatch info.
     */
    private fun setAdapterMismatch() {
        adapterMismatchInfo = null
        if (adapterStatus == AdapterStatus.VERSION_MISMATCH) {
            adapterMismatchInfo = o1_2(
                adSdk,
                integratedAdNetworkSdkVersion,
                "2.13.2",
                "$minVersion - $maxVersion")
        }
    }

    private fun setAdapterStatus() {
        val adNetworkSdkVersionNumber = eh_2.d(integratedAdNetworkSdkVersion).toInt()
        // Inclusive check: with bounds 10 and 20, a value of 20 is COMPLETE and 21 is a mismatch.
        adapterStatus = if (adNetworkSdkVersionNumber <= maxVersionNumber && adNetworkSdkVersionNumber >= minVersionNumber) {
            AdapterStatus.COMPLETE
        } else {
            AdapterStatus.VERSION_MISMATCH
        }
    }

    fun updateMinMaxVersions(sdkVersion: String, adNetworkVersionNumber: String) {

        // An empty version is ignored, which leaves the bounds and status unchanged.
        if (TextUtils.isEmpty(adNetworkVersionNumber)) {
            return
        }
        if (sdkVersion != mibeFenSdkVersion) {
            return
        }
        // The first accepted version sets both bounds, so the span starts as that single version.
        if (TextUtils.isEmpty(minVersion)) {
            minVersion = adNetworkVersionNumber
            minVersionNumber = eh_2.d(minVersion).toInt()
        } else {
            val minAdNetworkVersionNumber = eh_2.d(adNetworkVersionNumber).toInt()
            if (minAdNetworkVersionNumber < minVersionNumber) {
                minVersion = adNetworkVersionNumber
                minVersionNumber = eh_2.d(minVersion).toInt()
            }
        }

        if (TextUtils.isEmpty(maxVersion)) {
            maxVersion = adNetworkVersionNumber
            maxVersionNumber = eh_2.d(maxVersion).toInt()
        } else {
            val maxAdNetworkVersionNumber = eh_2.d(adNetworkVersionNumber).toInt()
            if (maxAdNetworkVersionNumber > maxVersionNumber) {
                maxVersion = adNetworkVersionNumber
                maxVersionNumber = eh_2.d(maxVersion).toInt()
            }
        }

        setAdapterStatus()
        setAdapterMismatch()
    }
}

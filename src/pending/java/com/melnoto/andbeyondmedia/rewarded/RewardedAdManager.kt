/*
 * Loads a Google Mobile Ads rewarded ad for one ad unit, choosing the unit to request and the
 * fallbacks to try from the stored SDK config. load first waits for the "ConfigSetWorker" unique
 * work to finish. If the config switch is on, setConfig fills an InterstitialConfig with the unit
 * name, position and the new-unit, hijack and unfilled rules. loadAd may fetch Prebid demand
 * before loading. Failures go to adFailedToLoad, which reloads on the unfilled unit or steps
 * through the retry units after a delay. The flags firstLook, otherUnit and overridingUnit are
 * shared by these callbacks and persist between load calls.
 */
package com.melnoto.andbeyondmedia.rewarded

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AHIncident
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.gson.Gson
import com.melnoto.andbeyondmedia.common.AdRequest
import com.melnoto.andbeyondmedia.intersitial.InterstitialConfig
import com.melnoto.andbeyondmedia.sdk.AndBeyondMedia
import com.melnoto.andbeyondmedia.sdk.Logger
import com.melnoto.andbeyondmedia.sdk.SDKConfig
import com.melnoto.andbeyondmedia.sdk.log
import org.prebid.mobile.RewardedVideoAdUnit

class RewardedAdManager(private val context: Activity, private val adUnit: String) {
    /**
     * Stays true until a load succeeds or fails; adFailedToLoad reads it to choose between the
     * immediate unfilled reload and the counted retry path.
     */
    private var firstLook = true
    /**
     * Set by loadAd to whether the unit being loaded differs from adUnit; selects the Prebid flag,
     * the placement id and the geo-edge percentage.
     */
    private var otherUnit = false
    /**
     * When non-null, getAdUnitName returns it instead of a built name; it is set from the retry
     * list and cleared when retrying ends.
     */
    private var overridingUnit: String? = null
    private var shouldBeActive = true
    private var config = InterstitialConfig()
    private var sdkConfig: SDKConfig? = null
    private val storeService = AndBeyondMedia.getStoreService(context)

    init {
        sdkConfig = storeService.getConfig()
        // Only a switch value of exactly 1 activates the manager; a missing config gives false.
        shouldBeActive = sdkConfig?.switch == 1
    }

    private fun adFailedToLoad(
        firstLook: Boolean,
        callBack: (RewardedAd?) -> Unit
    ) {
        // Recovery happens only when the unfilled rule has status 1; any other status ends the
        // chain with a null ad.
        if (config.unFilled?.status == 1) {
            // The first failure reloads at once on the unfilled unit without using up a retry.
            if (firstLook) requestAd(callBack)
            else {
                // The count is decremented inside config.retryConfig itself, so it is shared
                // across failures until onAdLoaded reassigns retryConfig. For example, retries 2
                // with units [A, B] gives loads on A, then B, then a null callback.
                with(config.retryConfig?.retries ?: 0) {
                    if (this > 0) {
                        config.retryConfig?.retries = this - 1
                        // retryInterval is in seconds, so 3 waits 3000 ms; a null interval retries
                        // with no delay.
                        Handler(Looper.getMainLooper()).postDelayed(
                            {
                                val adUnit =
                                    config.retryConfig?.adUnits?.firstOrNull()
                                if (adUnit != null) {
                                    // Removing the head means the next retry takes the following
                                    // unit.
                                    config.retryConfig?.adUnits?.removeAt(0)
                                    overridingUnit = adUnit
                                    requestAd(callBack)
                                } else {
                                    overridingUnit = null
                                    // Retries remain but no units are left, so the chain ends
                                    // here.
                                    callBack(null)
                                }
                            },
                            (config.retryConfig?.retryInterval ?: 0) * 1000L
                        )
                    } else {
                        overridingUnit = null
                        callBack(null)
                    }
                }
            }
        } else callBack(null)
    }

    private fun addGeoEdge(ad: RewardedAd, other: Boolean) {
        try {
            // Draws 1..100 inclusive; a percentage of 30 applies to draws 1..30, 100 applies
            // always, and 0 or null gives the empty range 1..0, so it never applies.
            val random = (1..100).random()
            val shouldApply =
                if (!other) (random in 1..(sdkConfig?.geoEdge?.firstLook ?: 0)) else (random in 1..(sdkConfig?.geoEdge?.other
                    ?: 0))
            if (shouldApply) {
                // Both listener callbacks only log the reported reasons as JSON.
                MibeFen.addRewardedAd(AdSdk.GAM, ad, object : AHIncident {
                    override fun onAdBlocked(
                        data: Any?,
                        adPlacementId: String?,
                        adFormat: AdFormat,
                        reasons: Array<AdBlockReason>
                    ) {
                        log {
                            "Rewarded : onAdBlocked : ${
                                Gson().toJson(
                                    reasons.map {
                                        it.reason
                                    })
                            }"
                        }
                    }

                    override fun onAdIncident(
                        data: Any?,
                        adPlacementId: String?,
                        adSdk: AdSdk?,
                        offendingDomain: String?,
                        adFormat: AdFormat,
                        reasons: Array<AdBlockReason>,
                        reportReasons: Array<AdBlockReason>
                    ) {
                        log {
                            "Rewarded: onAdIncident : ${
                                Gson().toJson(
                                    reportReasons.map { it.reason })
                            }"
                        }
                    }
                })
            }
        } catch (ex: Throwable) {
            // Any error here is swallowed so that loadAd still hands the ad to the caller.
            ex.printStackTrace()
        }
    }

    private fun checkHijack(hijackConfig: SDKConfig.LoadConfig?): Boolean {
        // A missing rule or a status other than 1 disables hijacking.
        if (hijackConfig == null || hijackConfig.status != 1) return false
        // With per 25, draws 1..25 hijack; a null per counts as 100, so every draw hijacks.
        with((1..100).random()) {
            //allow all on equal
            return this in 1..(hijackConfig.per ?: 100)
        }
    }

    /**
     * Builds a new request rather than extending the caller's. It targets the original adUnit with
     * hb_format defaulting to "amp", and each enabled flag adds a "1" value.
     */
    private fun createRequest(unfilled: Boolean = false, hijacked: Boolean = false) = AdRequest()
        .Builder()
        .addCustomTargeting("adunit", adUnit)
        .addCustomTargeting("hb_format", sdkConfig?.hbFormat ?: "amp")
        .apply {
            if (unfilled) addCustomTargeting("retry", "1")
            if (hijacked) addCustomTargeting("hijack", "1")
        }
        .build()

    private fun requestAd(callBack: (RewardedAd?) -> Unit) {
        // The unit name is overridingUnit when a retry has set one, otherwise the unfilled-number
        // unit.
        createRequest(unfilled = true).adRequest?.let { request ->
            loadAd(getAdUnitName(unfilled = true), request, callBack)
        }
    }

    //fetch hb demand before loading
    private fun fetchDemand(
        request: AdManagerAdRequest,
        callback: () -> Unit
    ) {
        with(sdkConfig?.prebid) {
            // Demand is fetched only when the Prebid flag for the current kind of unit is 1;
            // otherwise the load starts at once.
            if ((!otherUnit && this?.firstLook == 1) || (otherUnit && this?.other == 1)) {
                // The Prebid config id is the placement number as text, "0" when missing.
                RewardedVideoAdUnit(
                    "${if (otherUnit) (config.placement?.other ?: 0) else (config.placement?.firstLook ?: 0)}"
                ).fetchDemand(request) {
                    // The load proceeds once the fetch completes, whatever demand came back.
                    callback()
                }
            } else callback()
        }
    }

    private fun getAdUnitName(unfilled: Boolean, hijacked: Boolean = false, newUnit: Boolean = false): String {
        // The suffix number is chosen in the order unfilled, new unit, position, hijack; for
        // example "/123/7-rv" with number 2 gives "/123/7-rv-2".
        return overridingUnit ?: with(
            String.format(
                "%s-%d", config.customUnitName,
                if (unfilled) config.unFilled?.number
                else if (newUnit) config.newUnit?.number
                else if (!hijacked) config.position else config.hijack?.number
            )
        ) { this }
    }

    private fun loadAd(
        unitName: String,
        request: AdManagerAdRequest,
        callBack: (RewardedAd?) -> Unit
    ) {
        // otherUnit is updated before fetchDemand and the load callbacks, so both see this load's
        // unit.
        with(unitName != adUnit) {
            otherUnit = this
            fetchDemand(request) {
                RewardedAd.load(context, unitName, request,
                    object : RewardedAdLoadCallback() {
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            Logger.ERROR.log(message = adError.message)
                            // The value is captured before clearing so that only the first failure
                            // takes the unfilled reload path.
                            val isFirstLook = firstLook
                            if (firstLook) firstLook = false
                            // Any exception during recovery ends the chain with a null ad.
                            try {
                                adFailedToLoad(isFirstLook, callBack)
                            } catch (ex: Throwable) {
                                ex.printStackTrace()
                                callBack(null)
                            }
                        }

                        override fun onAdLoaded(ad: RewardedAd) {
                            // A success restores the retry budget from sdkConfig for later
                            // failures.
                            config.retryConfig = sdkConfig?.retryConfig
                            addGeoEdge(ad, otherUnit)
                            callBack(ad)
                            firstLook = false
                        }
                    })
            }
        }
    }

    private fun setConfig() {
        if (!shouldBeActive) return
        // Block-listed units are switched off permanently for this manager.
        if (sdkConfig?.blockList?.contains(adUnit) == true) {
            shouldBeActive = false
            return
        }
        // Takes the first refresh entry that names adUnit case-insensitively or has type REWARDED
        // or "all"; if there is none, the manager is deactivated.
        with(sdkConfig?.refreshConfig?.firstOrNull {
            it.specific.equals(adUnit, true)
                    || (it.type == "REWARDED"
                    || it.type.equals(
                "all",
                true
            ))
        }) {
            if (this == null) {
                shouldBeActive = false
                return
            }
            // With networkId "123" and networkCode "456", the result is "123,456", so affiliatedId
            // 7 and nameType "rv" give "/123,456/7-rv".
            val networkId =
                if (sdkConfig?.networkCode.isNullOrEmpty()) sdkConfig?.networkId else String.format(
                    "%s,%s",
                    sdkConfig?.networkId,
                    sdkConfig?.networkCode
                )
            config.customUnitName = String.format(
                "/%s/%s-%s",
                networkId,
                sdkConfig?.affiliatedId?.toString(),
                nameType ?: ""
            )
            config.position = position ?: 0
            // Marks adUnit as a new unit when it contains the network id; load checks this flag
            // before trying a hijack.
            config.isNewUnit = adUnit.contains(sdkConfig?.networkId ?: "")
            config.placement = this.placement
            config.retryConfig = sdkConfig?.retryConfig
            config.newUnit = sdkConfig?.hijackConfig?.newUnit
            // Rewarded-video rules take precedence, with the "other" rules as the fallback.
            config.hijack = sdkConfig?.hijackConfig?.rewardVideos ?: sdkConfig?.hijackConfig?.other
            config.unFilled = sdkConfig?.unfilledConfig?.rewardVideos ?: sdkConfig?.unfilledConfig?.other
        }
    }

    private fun shouldSetConfig(callBack: (Boolean) -> Unit) {
        AndBeyondMedia.getWorkManager(context).apply {
            // get() blocks the calling thread until WorkManager returns the work list.
            val work = getWorkInfosForUniqueWork("ConfigSetWorker").get()
            // With no config worker, load falls back to the caller's request on adUnit.
            if (work.isNullOrEmpty()) {
                callBack(false)
            } else {
                try {
                    getWorkInfoByIdLiveData(work[0].id).apply {
                        // observeForever has no lifecycle owner, so the observer removes itself
                        // once the work stops running or waiting.
                        observeForever(object : Observer<WorkInfo> {
                            override fun onChanged(workInfo: WorkInfo?) {
                                if (workInfo?.state == WorkInfo.State.RUNNING
                                    || workInfo?.state == WorkInfo.State.ENQUEUED
                                ) {
                                    // Keeps waiting while the worker is still pending or running.
                                    return
                                }
                                removeObserver(this)
                                // The config is reread only after the worker has finished, so the
                                // switch reflects its result.
                                sdkConfig = storeService.getConfig()
                                shouldBeActive = sdkConfig?.switch == 1
                                callBack(shouldBeActive)
                            }
                        })
                    }
                } catch (th: Throwable) {
                    // If observing fails, load falls back to the plain load.
                    callBack(false)
                }
            }
        }
    }

    fun load(
        adRequest: AdRequest,
        callBack: (RewardedAd?) -> Unit
    ) {
        var request = adRequest.adRequest
        // Without a built request the caller gets a null ad and nothing is loaded.
        if (request == null) {
            callBack(null)
            return
        }
        shouldSetConfig {
            if (it) {
                setConfig()
                // The new-unit path takes precedence over hijacking and uses a fresh request.
                if (config.isNewUnit && config.newUnit?.status == 1) {
                    createRequest().adRequest?.let { request1 ->
                        request = request1
                        loadAd(getAdUnitName(unfilled = false, newUnit = true), request1, callBack)
                    }
                } else {
                    // A hijack replaces the caller's request with a new one carrying the hijack
                    // targeting.
                    if (checkHijack(config.hijack)) {
                        with(createRequest(hijacked = true).adRequest) {
                            if (this != null) {
                                request = this
                                loadAd(
                                    getAdUnitName(unfilled = false, hijacked = true),
                                    this,
                                    callBack
                                )
                            }
                        }
                    } else
                        loadAd(
                            adUnit,
                            request!!,
                            callBack
                        )
                }
            } else {
                // When inactive, setConfig is skipped and the caller's request is loaded on adUnit
                // as given.
                loadAd(adUnit, request!!, callBack)
            }
        }
    }

}

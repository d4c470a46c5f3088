/*
 * Works out ad consent through the Google consent SDK and records the result for the ad code.
 * checkConsent is the entry point: when the SDK is switched off in resources it applies the
 * no-consent state at once; otherwise it asks the SDK for the status of the configured publisher
 * id. ConsentInfoListener then routes the answer to applyConsentStatus, which either applies a
 * status or shows the consent form. applyConsent and applyNoConsent store 2, 1 or 0 in
 * preferences, set the Nimbus personalised flag and AdViewHelper.euroAdsAllowed, and then call the
 * listener.
 */
package com.ixvevel.np.shared.interstitial

import android.content.Context
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.ui.PrefsHelper
import com.ixvevel.np.shared.ui.ads.targeting.NimbusAdHelper
import com.ixvevel.np.shared.web.AdViewHelper
import java.net.URL

class ConsentManager(private val listener: ConsentChangeListener?) {

    interface ConsentChangeListener {
        fun onConsentChanged()
    }

    /**
     * Stored so that onConsentFormLoaded can show it; showConsentForm assigns it before calling
     * load.
     */
    private var consentForm: ConsentForm? = null

    fun checkConsent(context: Context) {
        if (!isConsentSdkEnabled(context)) {
            // With the SDK off, status 0 is saved, personalised ads and euro ads are both turned
            // off, and the listener is still told.
            applyNoConsent(context, "")
        } else {
            requestConsentUpdate(context)
        }
    }

    /**
     * A malformed URL is logged and null is returned, and that null is what the form builder
     * receives.
     */
    private fun getPrivacyPolicyUrl(context: Context): URL? {
        return try {
            URL(context.resources.getString(R.string.eula_url_privacy_policy))
        } catch (e: Exception) {
            AppLogger.printException(e)
            null
        }
    }

    private fun requestConsentUpdate(context: Context) {
        val consentInformation = ConsentInformation.getInstance(context)
        val publisherIds = arrayOf(
            context.resources.getString(R.string.dfp_adManager_id)
        )
        consentInformation.requestConsentInfoUpdate(publisherIds, ConsentInfoListener(consentInformation, this, context))
    }

    private class ConsentInfoListener(
        private val information: ConsentInformation,
        private val manager: ConsentManager,
        private val context: Context,
    ) : ConsentInfoUpdateListener {

        override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
            // Users inside the EEA, or whose location is unknown, get the status the SDK reported.
            if (information.isRequestLocationInEeaOrUnknown) {
                manager.applyConsentStatus(context, consentStatus)
            } else {
                // Outside the EEA personalised ads are used without asking.
                manager.applyConsent(context,true, 2)
            }
        }

        override fun onFailedToUpdateConsentInfo(errorDescription: String) {
            // An update failure is treated the same as no consent.
            manager.applyNoConsent(context, errorDescription)
        }
    }

    private fun applyConsentStatus(context: Context, consentStatus: ConsentStatus) {
        val information = ConsentInformation.getInstance(context)
        information.setConsentStatus(consentStatus)
        // The status is saved in the SDK first. UNKNOWN opens the form, and any other status not
        // listed changes nothing and does not notify the listener.
        when (consentStatus) {
            ConsentStatus.UNKNOWN -> {
                showConsentForm(context)
            }
            ConsentStatus.PERSONALIZED -> {
                applyConsent(context,true, 2)
            }
            ConsentStatus.NON_PERSONALIZED -> {
                applyConsent(context,false, 1)
            }
            else -> {}
        }
    }

    fun showConsentForm(context: Context) {
        val form = ConsentForm.Builder(
            context,
            getPrivacyPolicyUrl(context)
        )
            .withListener(object : ConsentFormListener() {
                override fun onConsentFormError(errorDescription: String) {
                    applyNoConsent(context, errorDescription)
                }

                override fun onConsentFormLoaded() {
                    consentForm?.show()
                }

                override fun onConsentFormOpened() {}

                override fun onConsentFormClosed(consentStatus: ConsentStatus, userPrefersAdFree: Boolean) {
                    // Closing the form feeds its status back through applyConsentStatus, so if it
                    // is still UNKNOWN the form is built and shown again.
                    applyConsentStatus(context, consentStatus)
                }
            })
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .build()
        consentForm = form
        form?.load()
    }

    /**
     * Callers pass 2 for personalised and 1 for non-personalised, while applyNoConsent stores 0.
     * Euro ads are allowed in both of these cases.
     */
    private fun applyConsent(context: Context,personalizedAds: Boolean, consent: Int) {
        saveConsentStatus(context, consent)
        NimbusAdHelper.personalizedAds = personalizedAds
        AdViewHelper.euroAdsAllowed = true
        notifyListener()
    }

    private fun applyNoConsent(context: Context, message: String) {
        saveConsentStatus(context, 0)
        NimbusAdHelper.personalizedAds = false
        AdViewHelper.euroAdsAllowed = false
        notifyListener()
    }

    private fun notifyListener() {
        listener?.onConsentChanged()
    }

    private fun saveConsentStatus(context: Context, consent: Int) {
        // Stored under keyEuroAdsDfpStatus, and apply writes it asynchronously.
        PrefsHelper.getPreferences(context)
            .edit().putInt("keyEuroAdsDfpStatus", consent).apply()
    }

    companion object {
        @JvmStatic
        fun isConsentEnabled(context: Context): Boolean = isConsentSdkEnabled(context)

        fun isConsentSdkEnabled(context: Context): Boolean =
            context.resources.getBoolean(R.bool.dfp_consentSdk_enabled)
    }
}

package com.ixvevel.np.shared.adcontrol

import android.content.Context
import com.comscore.analytics.comScore
import com.ixvevel.np.core.base.BaseComponent
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.utils.AppUtils

/**
 * Starts comScore once per instance and never inside the European Union.
 */
class ComScoreManager(context: Context) : BaseComponent(context) {
    private var initialized = false

    override fun getPriority(): Int {
        return 1
    }

    override fun onStartInternal() {
        super.onStartInternal()
        this.initOnce()
    }

    private fun initOnce() {
        if (initialized) {
            return
        }

        this.initIfNeeded()
        // Set even when the EU check skipped setup, so the check is not repeated on later starts.
        initialized = true
    }

    private fun initIfNeeded() {
        if (AppUtils.isInEuropeanUnion(context)) {
            return
        }
        this.initComScore()
    }

    private fun initComScore() {
        this.configureComScore()
    }

    private fun configureComScore() {
        try {
            comScore.setAppContext(context)
            comScore.setCustomerC2("YOUR_COMSCORE_CUSTOMER_C2")
            comScore.setPublisherSecret("YOUR_COMSCORE_PUBLISHER_SECRET")

            val applicationNameId = context.applicationInfo.labelRes
            comScore.setAppName(context.getString(applicationNameId))
        } catch (ex: Exception) {
            AppLogger.printException(ex)
        }

    }

    companion object {
        @JvmStatic
        fun onAppEnterForeground() {
            try {
                // Failures are ignored so lifecycle hooks never crash, including when setup was
                // skipped.
                comScore.onEnterForeground()
            } catch (ignored: Exception) {
            }
        }

        @JvmStatic
        fun onAppExitForeground() {
            try {
                comScore.onExitForeground()
            } catch (ignored: Exception) {
            }
        }
    }
}

package com.ixvevel.np.shared.adcontrol

import android.content.Context
import com.ixvevel.np.core.base.NetworkComponent
import com.ixvevel.np.networking.VolleyRequestManager
import com.ixvevel.np.shared.application.AnalyticsResponseDelivery

/**
 * Supplies AnalyticsResponseDelivery as the request manager for this network component.
 */
class AppNetworkProvider(context: Context) : NetworkComponent(context) {
    protected override fun createNetworkManager(pContext: Context): VolleyRequestManager {
        return AnalyticsResponseDelivery(pContext)
    }
}

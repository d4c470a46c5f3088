/*
 * Reads its values from string resources on every access, and reports no session id.
 */
package com.seldelix.gatewayimpl

import android.content.Context
import app.core.gateway.ResourceGateway
import app.gateway.SessionIdGateway
import com.ixvevel.np.shared.R
import com.seldelix.gatewayimpl.network.ModernNetworkTransport

/**
 * The SDK's settings from the app's resources: app key, events endpoint, share label.
 */
class ResourceGatewayImpl(private val context: Context) : SessionIdGateway, ResourceGateway {

    init {
        // Constructing this object writes the static endpoint that every ModernNetworkTransport
        // reads, so it must exist before the first send.
        ModernNetworkTransport.eventUrl = context.getString(R.string.seldelix_event_url)
    }

    override val sessionId: String? get() = null

    override val sessionKey: String get() = context.getString(R.string.seldelix_app_key)

    override fun getShareLabel(): String = context.getString(R.string.text_share)
}

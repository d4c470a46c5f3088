/*
 * Reads the deprecated activeNetworkInfo, hence the suppression, and maps only its legacy type
 * constant to a label.
 */
package com.seldelix.gatewayimpl

import android.content.Context
import android.net.ConnectivityManager
import app.gateway.NetworkInformationGateway

/**
 * Type of the active network: "wifi", "mobile", "other" or "none".
 */
class NetworkInformationGatewayImpl(private val context: Context) : NetworkInformationGateway {

    @Suppress("DEPRECATION")
    override fun getNetworkType(): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = manager?.activeNetworkInfo ?: return "none"
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> "wifi"
            ConnectivityManager.TYPE_MOBILE -> "mobile"
            else -> "other"
        }
    }
}
